/*
 * Builds a "new" menu with three entries: create a directory, create an empty file, and create an
 * Xps data set. It also maps each builder's key stroke to an action running that builder in the
 * given context.
 */
package ru.telbeza.core.component.databoard.command;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.KeyCommandAction;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.utils.Translator;

public class NewMenuBuilder extends MultiCommandMenuItemBuilder {

    @Override
    public CommandBuilder[] getCommandBuilders(ContextI context) {
        // New builders are made on every call, so the menu and the key map each get their own
        // instances.
        return new CommandBuilder[]{
                new NewFileCommandBuilder(
                        Translator.translate("DIRECTORY") + "...",
                        Translator.translate("CREATE_A_NEW_DIRECTORY"),
                        NewMenuBuilder.class.getResource("images/folder.png"),
                        new FileFactories.DirectoryFactory()),
                new NewFileCommandBuilder(Translator.translate("EMPTY_FILE") + "...",
                        Translator.translate("CREATE_A_NEW_EMPTY_FILE"),
                        NewMenuBuilder.class.getResource("images/new_empty.png"),
                        new FileFactories.EmptyFileFactory()),
                new NewDataCommandBuilder()};
    }

    @Override
    public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
        Map<KeyStroke, Action> keyActionMap = new HashMap<KeyStroke, Action>();
        CommandBuilder[] cmdBuilderArray = getCommandBuilders(context);
        for (CommandBuilder cmdBuilder : cmdBuilderArray) {
            KeyStroke keyS = cmdBuilder.getKeyStroke();
            Action action = new KeyCommandAction(cmdBuilder, context);
            // Keys come from getKeyStroke: both file builders return null, so the empty-file
            // action replaces the directory one under the null key, and Ctrl+M maps to the data
            // builder.
            keyActionMap.put(keyS, action);
        }
        return keyActionMap;
    }
}
