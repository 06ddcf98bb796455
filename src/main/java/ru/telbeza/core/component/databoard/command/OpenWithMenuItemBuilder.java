/*
 * Builds an "open with" menu from the command builders associated with the selection's protocol
 * and data format. getCommandBuilders returns builders only when every selected URI, taken in its
 * public form, shares the first URI's protocol and format. getKeyActionMap reuses that result to
 * bind each builder's keystroke to an action.
 */
package ru.telbeza.core.component.databoard.command;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.KeyCommandAction;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.SelectionI;

/**
 * The Class OpenWithMenuItemBuilder.
 *
 * Menu to open file using a given program.
 */
public class OpenWithMenuItemBuilder extends MultiCommandMenuItemBuilder {

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder#getCommandBuilders(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public CommandBuilder[] getCommandBuilders(ContextI context) {

        SelectionI<URI> selection = (SelectionI<URI>)context.getInput(SelectionI.class);

        CommandAssociationConfig commandAssConfig = context.getInput(CommandAssociationConfig.class);
        // A missing association config or an empty selection yields null rather than an empty
        // array; getKeyActionMap treats null as having no builders.
        if ((commandAssConfig == null) || 
                (selection == null) || (selection.getMultipleSelection().size() <= 0)) return null;   

        // all uris must have same scheme and same file type
        List<URI> uris = selection.getMultipleSelection();
        URI uri = IOBuilder.instance().getPublicURI(uris.get(0));
        IOProtocol protocol = IOBuilder.instance().getProtocol(uri.getScheme());    

        // The first public URI's data format is the reference every URI is compared against.
        IOFormat format = IOBuilder.instance().getURIEncoder(uri).getDataFormat(uri);

        // The loop also covers the first URI, so a null reference format fails the check on the
        // first pass and the method returns null.
        for (URI ur : uris) {
            ur = IOBuilder.instance().getPublicURI(ur);
            IOProtocol protocol2 = IOBuilder.instance().getProtocol(ur.getScheme());
            if (!protocol2.equals(protocol)) return null;

            IOFormat format2 = IOBuilder.instance().getURIEncoder(ur).getDataFormat(ur);

            // assure we have the same file type
            if (!((format != null) && format.equals(format2))) return null;
        }

        // Returns the builders associated with the shared protocol and format, as an array sized
        // to the list.
        List<CommandBuilder> builderList = commandAssConfig.getCommandListAssociation(protocol, format);
        return builderList.toArray(new CommandBuilder[builderList.size()]);
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder#getKeyActionMap(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
        Map<KeyStroke, Action> keyActionMap = new HashMap<KeyStroke, Action>();

        // add keystrokes for each cmd
        CommandBuilder[] cmdBuilderArray = getCommandBuilders(context);
        if (cmdBuilderArray != null) {
            for (CommandBuilder cmdBuilder : cmdBuilderArray) {
                KeyStroke keyS = cmdBuilder.getKeyStroke();
                Action action = new KeyCommandAction(cmdBuilder, context);
                // The map is a HashMap keyed by keystroke, so when two builders report the same
                // keystroke, the later one replaces the earlier.
                keyActionMap.put(keyS, action);

            }
        }
        return keyActionMap;
    }
}
