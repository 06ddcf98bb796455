package ru.telbeza.core.foundation.component.menumanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;

/**
 * A listener that builds and execute a {@link CommandI} when a menu item
 * is selected.
 * This listener is an alternative to {@link CommandActionListener} in
 * that it builds the command only when it is fired.
 * 
 */
public class LateCommandActionListener implements ActionListener {

	/** Builder for the command attached to this action listener. */
	private CommandBuilder builder_;

	/** The context used to build the command and handle its failures. */
	private ContextI context_;

	/**
	 * Builds an action listener that builds a command only when it is fired.
	 * 
	 * @param builder the command builder
	 * @param context the context used to build the command
	 */
	public LateCommandActionListener(CommandBuilder builder, ContextI context) {
		builder_ = builder;
		context_ = context;
	}

	/**
	 * {@inheritDoc} Executes what was triggered by the menu item.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The command is built anew on every firing, from the context held since the listener was
		// created.
		CommandI command = builder_.buildCommand(context_);
		// A null command makes the firing do nothing.
		if (command != null) {
			Status s = command.execute();
			if (s.hasFailed()) {
				Throwable t = s.getSourceException();
				if (t == null) {
					// Reached only when the source exception is null, so the cause passed here is
					// always null.
					t = new Exception(s.getShortMsg(), s.getSourceException());
				}
				context_.handleException(command, t);
			}
		}
	}
}
