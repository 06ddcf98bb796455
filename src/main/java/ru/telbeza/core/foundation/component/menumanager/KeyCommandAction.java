package ru.telbeza.core.foundation.component.menumanager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;

/**
 * Action bound to the key stroke of a command builder: when the key is typed, the command is
 * built and executed like from its menu item, provided that the builder applies to the context.
 */
public class KeyCommandAction extends AbstractAction {

	private final CommandBuilder builder_;
	private final ContextI context_;

	public KeyCommandAction(CommandBuilder builder, ContextI context) {
		// The label is read once here, so a later change of the builder's label does not rename
		// the action.
		super(builder.getLabel());
		builder_ = builder;
		context_ = context;
	}

	/**
	 * Builds and executes the command (see {@link LateCommandActionListener}) when the builder
	 * applies to the context; otherwise the key does nothing, as its menu item is disabled.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Checked at each key press rather than once, so the key follows the current
		// applicability.
		if (builder_.isApplicableTo(context_)) {
			new LateCommandActionListener(builder_, context_).actionPerformed(e);
		}
	}
}
