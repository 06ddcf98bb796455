package ru.telbeza.core.foundation.component.menumanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;

/**
 * Binds an already built command to a menu item, unlike LateCommandActionListener which builds it
 * on each firing. A null command makes the listener do nothing.
 */
class CommandActionListener implements ActionListener {
	CommandI command_;

	/** The context that handles failures of the command. */
	ContextI context_;

	/**
	 * Binds a command to an action listener.
	 * 
	 * @param command the command to execute
	 * @param context the context that handles failures of the command
	 */
	public CommandActionListener(CommandI command, ContextI context) {
		command_ = command;
		context_ = context;
	}

	/**
	 * Executes what was triggered by the menu item.
	 * 
	 * @param event the original action event (unused)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (command_ != null) {
			Status st = command_.execute();
			// A failure without a source exception is wrapped in a new exception carrying the
			// short message, so the context always receives a non-null throwable.
			if (st.hasFailed()) {
				Throwable x = st.getSourceException();
				if (x == null) {
					x = new Exception(st.getShortMsg());
				}
				context_.handleException(command_, x);
			}
		}
	}
}
