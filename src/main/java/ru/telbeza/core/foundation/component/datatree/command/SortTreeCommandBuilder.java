/*
 * Offers a command that opens a DataTreeCustomSort dialog for changing the levels used to sort the
 * DataTree supplied by a command context. The builder resolves a DataTree through formalParam,
 * both to test whether it applies and to build the command. Building the command creates the
 * dialog from the tree's parent GUI and model, and execute only shows it. Label, icon and
 * description come from Translator and a classpath image.
 */
package ru.telbeza.core.foundation.component.datatree.command;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.datatree.DataTree;
import ru.telbeza.core.foundation.component.datatree.DataTreeCustomSort;
import ru.telbeza.utils.Translator;

public class SortTreeCommandBuilder extends CommandBuilder {


	@SuppressWarnings("unchecked")
	private static Class[] formalParam = 
	{
			DataTree.class
	};
	
	/**
	 * Constructor.
	 */
	public SortTreeCommandBuilder() {
		init();
	}


	public boolean isApplicableTo(ContextI context) {
		Object[] actualParameters = context.getInput(formalParam);
		// Null input means the context has no DataTree, so the command is not offered.
		return (actualParameters != null);
	}

	public CommandI buildCommand(ContextI context) {
		Object[] actualParameters = context.getInput(formalParam);
		return actualParameters == null ? null : new SortTreeCommand((DataTree)actualParameters[0]);
	}

	/**
	 * Initialize the command.
	 */
	private void init()	{
		setLabel(Translator.translate("CUSTOMIZE_TREE_DISPLAY"));
		setImage(new ImageIcon(this.getClass().getResource("/ru/telbeza/core/foundation/component/datatree/images/edit_tree.png")).getImage());
		setDescription(Translator.translate("CHANGE_THE_LEVELS_OF_TREE_TO_SORT_DATA"));		
	}

	
	/**
	 * Sort Tree command.
	 */
	private static class SortTreeCommand implements CommandI {

		private DataTree datatree_;
		private DataTreeCustomSort customSort_;

		public SortTreeCommand(DataTree dataTree) {
			datatree_ = dataTree;
			// The dialog is created when the command is built, not when it runs, so each built
			// command has its own dialog tied to the model the tree had at that moment.
			customSort_ = new DataTreeCustomSort(datatree_.getParentGUI(),datatree_.getModel());
		}

		public Status execute() {
			// The status is success once the dialog is shown; the level changes themselves are
			// made through the dialog.
			customSort_.setVisible(true);
			return Status.DEFAULT_SUCCESS;
		}

		public boolean isUndoable() {
			// Reported as not undoable, and undo returns null.
			return false;
		}

		public Status undo() {
			return null;
		}

		public Object[] getInput() {
			return new Object[] {datatree_};
		}

		public Object getOutput() {
			return null;
		}
	}


	public KeyStroke getKeyStroke() {
		return null;
	}
}
