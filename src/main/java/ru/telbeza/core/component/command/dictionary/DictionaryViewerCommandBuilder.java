/*
 * Supplies a "Documentation" command that opens the dictionary viewer in a dialog over the window
 * found in the command context. `isApplicableTo` and `buildCommand` both look up a `Window` input,
 * and the built command keeps that window as its dialog owner.
 */
package ru.telbeza.core.component.command.dictionary;

import java.awt.Container;
import java.awt.Window;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Commande visualisation du dictionnaire.
 *
 */
public class DictionaryViewerCommandBuilder extends CommandBuilder{

	/**
	 * Default constructor
	 */
	public DictionaryViewerCommandBuilder() {
		// Sets the translated label and description, the icon and the command class used for this
		// entry.
		init();
	}

	@Override
	public boolean isApplicableTo(ContextI interfaceContext) {

		// test de la présence d'une fenetre
		Window window = interfaceContext.getInput(Window.class);
		// The command applies only when the context can supply a `Window`.
		return (window!=null);
	}

	/**
	 * Lors de la creation de la commande, fournir la fenetre a utiliser
	 */
	@Override
	public CommandI buildCommand(ContextI interfaceContext) {
		Window window = interfaceContext.getInput(Window.class);
		// Returns null when there is no window, which matches the `isApplicableTo` test.
		return (window==null)? null:new DictionaryViewerCommand(window);
	}

	private void init() {
		setLabel(Translator.translate("XPS_DICTIONARY"));
		setImage(ImageIconService.getGaiaIcon("db_dict.png").getImage());
		setDescription(Translator.translate("VIEW_THE_ATTRIBUTES_DEFINITIONS_OF_XPS_DICTIONARY"));
		setCommandClass("Documentation");
	}

	/**
	 * Holds the owner window captured at build time, and reports it as its only input.
	 */
	private class DictionaryViewerCommand implements CommandI {
		private Window window_;

		public DictionaryViewerCommand(Window window) {
			window_ = window;
		}

		@Override
		public Status execute(){

			// construction du composant
			SimpleDialog dialog = new SimpleDialog(window_, true, false);
			dialog.setTitle(Translator.translate("XPS_DICTIONARY"));
			DictionaryViewer dicoVCompo = new DictionaryViewer((Container)dialog.getGUI(), true);
			dialog.setContent(dicoVCompo.getGUI());
			dialog.setVisibleActions("Ok");
			((GenericDialog)dialog.getGUI()).setSize(800,700);
			((GenericDialog)dialog.getGUI()).setIconImage(ImageIconService.getGaiaIcon("xps_dict.png").getImage());

			dicoVCompo.setVisible(true);
			dialog.setVisible(true);
			return Status.fromSuccess();
		}

		@Override
		public boolean isUndoable() {
			// Opening a viewer changes nothing, so the command is not undoable and `undo` returns
			// null.
			return false;
		}

		@Override
		public Status undo() {
			return null;
		}

		@Override
		public Object[] getInput() {
			return new Object[]{window_};
		}

		@Override
		public Object getOutput() {
			return null;
		}
	}

	@Override
	public KeyStroke getKeyStroke() {
		// No keyboard shortcut is bound to this command.
		return null;
	}
}
