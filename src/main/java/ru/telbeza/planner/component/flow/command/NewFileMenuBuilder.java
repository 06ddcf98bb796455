package ru.telbeza.planner.component.flow.command;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.utils.Translator;

/**
 * Creates a Command to create a new FILE Node.<br>
 */
public class NewFileMenuBuilder extends MultiCommandMenuItemBuilder
{
	/**
	 * Generates a message to present in the popup menu for a new file - the 
	 * file is the element to be created.
	 */
	private static String MESS1 = Translator.translate("CREATE_A_NEW");
	/**
	 * MESS1 and MESS2 are translated once at class load, so a later change of language does not
	 * affect them.
	 */
	private static String MESS2 = " "+Translator.translate("ELEMENT").toLowerCase();
	/*
     * @see ru.telbeza.core.foundation.component.menumanager.
     *                                      MultiCommandMenuItemBuilder#getCommandBuilders(ContextI)
     */
	@Override
	public CommandBuilder[] getCommandBuilders(ContextI context)
	{
		// Only Selection and Creation appear in the menu; Drop is reached through drag and drop.
		CommandBuilder[] commandBuilder = new CommandBuilder[2];
		NewFileCommandBuilder fileSelCmdBuilder = new NewFileCommandBuilder(NewFileCommandBuilder.CreationType.Selection);
		fileSelCmdBuilder.setLabel(Translator.translate("BY_SELECTION"));
		fileSelCmdBuilder.setDescription(
				MESS1 + MESS2 +": "+
				Translator.translate("FILE").toLowerCase()+" "+
				Translator.translate("BY_SELECTION").toLowerCase());
		commandBuilder[0] = fileSelCmdBuilder;

		NewFileCommandBuilder fileCreaCmdBuilder = new NewFileCommandBuilder(NewFileCommandBuilder.CreationType.Creation);
		fileCreaCmdBuilder.setLabel(Translator.translate("BY_CREATION"));
		fileCreaCmdBuilder.setDescription(
				MESS1 + MESS2 +": "+
				Translator.translate("FILE").toLowerCase()+" "+
				Translator.translate("BY_CREATION").toLowerCase());
		commandBuilder[1] = fileCreaCmdBuilder;

		return commandBuilder;
	}

	/**
	 * Defines to which key the command should be linked.
	 * @param context the context to build the action.
	 * @return key-action tupels to be attached. 
	 */
	@Override
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context)
	{
		// An empty map: no key bindings are attached to these menu commands.
		return new HashMap<KeyStroke, Action>();
	}
}
