package ru.telbeza.core.foundation.component.menumanager;

import java.awt.Component;
import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Builds a {@link javax.swing.JCheckBoxMenuItem} with a given initial
 * selection state.
 * 
 * The menu item is configured through a {@link CommandBuilder} and a
 * {@link ContextI} at build time. It takes most values (label, icon, keystroke
 * and description) from from the builder; label and description are
 * translated.
 * 
 * The {@link javax.swing.JCheckBoxMenuItem} is enabled only if
 * {@link CommandBuilder#isApplicableTo(ContextI)} returns true
 * 
 */
public class CommandCheckBoxMenuItemBuilder implements MenuEntryBuilderI {

	/** The command (builder) used to build this widget */
	private CommandBuilder cmdBuilder_;
	/**
	 * Initial check state only; the item built from it is not tied back to this field afterwards.
	 */
	private boolean selected_;

	/**
	 * As for other {@link MenuEntryBuilderI}, this builder should be constructed
	 * from one of the {@link #make} methods.
	 */
	private CommandCheckBoxMenuItemBuilder() {
	}

	/**
	 * Builds and returns a CommandCheckBoxMenuItemBuilder for the given command
	 * builder and initial selection state. The menu item configuration is taken
	 * from the given {@link CommandBuilder#getLabel() label},
	 * {@link CommandBuilder#getImage() icon image},
	 * {@link CommandBuilder#getKeyStroke() key stroke} and
	 * {@link CommandBuilder#getDescription() description}. The menu item will be
	 * disabled if the command builder is not
	 * {@link CommandBuilder#isApplicableTo(ContextI) applicable to the context}.
	 */
	public static CommandCheckBoxMenuItemBuilder make(CommandBuilder cmdBuilder, boolean isSelected) {
		// Each call returns a new builder, so one command builder can back several check box
		// entries with different initial states.
		CommandCheckBoxMenuItemBuilder b = new CommandCheckBoxMenuItemBuilder();
		b.setCommandBuilder(cmdBuilder);
		b.setKeyAction();
		b.setSelected(isSelected);
		return b;
	}

	private void setCommandBuilder(CommandBuilder cmdBuilder) {
		cmdBuilder_ = cmdBuilder;
	}

	private void setKeyAction() {
	}

	private void setSelected(boolean selected) {
		selected_ = selected;
	}

	/** {@inheritDoc} */
	@Override
	public Component buildMenuEntry(ContextI context) {
		// Label and tooltip are translated here, unlike CommandMenuItemBuilder which uses the
		// builder texts as they are.
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(Translator.translate(cmdBuilder_.getLabel()));
		// A null keystroke leaves the item without an accelerator.
		item.setAccelerator(cmdBuilder_.getKeyStroke());
		item.setSelected(selected_);

		String desc = cmdBuilder_.getDescription();
		// An empty description is treated like null so no blank tooltip is shown.
		if (desc != null && desc.length() > 0) {
			item.setToolTipText(Translator.translate(desc));
		}

		Image image = cmdBuilder_.getImage();
		if (image != null) {
			item.setIcon(ImageIconService.getScaled(image, MenuBuilder.ICON_SIZE, MenuBuilder.ICON_SIZE));
		}

		// Applicability is checked once, in the calling thread, when the entry is built; the item
		// is never re-enabled later. The command itself is built only when the item fires.
		if (cmdBuilder_.isApplicableTo(context)) {
			item.addActionListener(new LateCommandActionListener(cmdBuilder_, context));
		} else {
			item.setEnabled(false);
		}

		return item;
	}

	/** {@inheritDoc} */
	@Override
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
		KeyStroke keyS = cmdBuilder_.getKeyStroke();
		// Always returns a map, empty when there is no keystroke, so callers can merge results
		// without null checks.
		Map<KeyStroke, Action> keyActionMap = new HashMap<KeyStroke, Action>(1);
		if (keyS != null) {
			Action action = new KeyCommandAction(cmdBuilder_, context);
			keyActionMap.put(keyS, action);
		}
		return keyActionMap;
	}
}
