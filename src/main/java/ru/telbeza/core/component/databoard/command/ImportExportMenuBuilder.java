package ru.telbeza.core.component.databoard.command;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.component.command.ImportAndSaveExcelCommandBuilder;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.KeyCommandAction;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;

/**
 * Menu builder grouping the import and export commands of a data-board.
 */

public class ImportExportMenuBuilder extends MultiCommandMenuItemBuilder {

    /**
     * Gets the command builders of the menu.
     *
     * @param context
     *            provides input parameters to the command builder.
     * @see ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder#getCommandBuilders(ContextI)
     * @return an array of command builders to be displayed when importing and exporting data objects.
     */
    @Override
    public CommandBuilder[] getCommandBuilders(ContextI context) {
        // New builder instances are created on every call, so each call returns a fresh array of
        // builders.
        return new CommandBuilder[] {new ImportCommandBuilder(), new ExportCommandBuilder(), new ImportAndSaveExcelCommandBuilder(true, null)};
    }

     /**
     * Gets a keystroke action map for later use with an actionMap.
     *
     * @param context
     *            provides input parameters to the key action map builder.
     * @see ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder#getKeyActionMap(ContextI)
     * @return the internal parameters consisting of keystroke and action.
     */
    
    @Override
    public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
        // HashMap keys on KeyStroke. The import and export builders both return a null keystroke,
        // so their entries share the null key and only the later one is kept.
        Map<KeyStroke, Action> keyActionMap = new HashMap<KeyStroke, Action>();
        CommandBuilder[] cmdBuilderArray = getCommandBuilders(context);
        for (CommandBuilder cmdBuilder : cmdBuilderArray) {
            KeyStroke keyS = cmdBuilder.getKeyStroke();
            Action action = new KeyCommandAction(cmdBuilder, context);
            keyActionMap.put(keyS, action);
        }
        return keyActionMap;
    }

}
