package ru.telbeza.core.component.databoard.command;

import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.List;

import javax.swing.KeyStroke;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.component.databoard.implementations.PublicURISelection;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.utils.Translator;

/**
 * Command that perform the action assigned to an open operation, according to Command association configuration.
 * After to have assigned the URIs or the prefix to the IO-format couple,
 * assign one ore more commands thanks to the {@link CommandAssociationConfig} object.
 *
 */

public class DefaultOpenCommandBuilder extends CommandBuilder {

    public DefaultOpenCommandBuilder() {
        init();
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        CommandBuilder delegate = getDelegate(context);
        return (delegate != null) ? delegate.isApplicableTo(context) : false;
    }

    private CommandBuilder getDelegate(ContextI context) {
        CommandAssociationConfig commandAssConfig =
                context.getInput(CommandAssociationConfig.class);
        SelectionI<URI> selection = (SelectionI<URI>) context.getInput(SelectionI.class);

        if ((commandAssConfig == null) || (selection == null))
            return null;

        // The selection is wrapped before its URIs are read, and the delegate choice is based on
        // the wrapped URIs.
        selection = new PublicURISelection(selection);
        List<URI> uris = selection.getMultipleSelection();
        if (uris.isEmpty())
            return null;

        // Found the protocol and IO format of the first URI
        IOProtocol protocol = IOBuilder.instance().getProtocol(uris.get(0).getScheme());
        if (protocol == null)
            return null;
        IOFormat format = IOBuilder.instance().getURIEncoder(uris.get(0)).getDataFormat(uris.get(0));
        IOProtocol uriProtocol;
        IOFormat uriFormat;
        // For every URI, check that it has the same protocol and IO Format.
        for (URI ur : uris) {
            uriProtocol = IOBuilder.instance().getProtocol(ur.getScheme());
            // A scheme with no registered protocol means the command does not apply.
            if ((uriProtocol == null) || (!uriProtocol.equals(protocol)))
                return null;

            uriFormat = IOBuilder.instance().getURIEncoder(ur).getDataFormat(ur);
            // A null format for the first URI rejects the whole selection, since no association
            // can be looked up for it.
            if ((format == null) || (!format.equals(uriFormat)))
                return null;
        }

        List<CommandBuilder> commands = commandAssConfig.getCommandListAssociation(protocol, format);
        // Only the first associated builder is used; a missing or empty list means the command
        // does not apply.
        return ((commands != null) && (commands.size() > 0)) ? commands.get(0) : null;
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        CommandBuilder delegate = getDelegate(context);
        return (delegate != null) ? (delegate.buildCommand(context)) : null;
    }

    private void init() {
        setLabel(Translator.translate("OPEN"));
        setDescription(Translator.translate("OPENS_THE_SELECTED_DATA_WITH_THE_DEFAULT_COMMAND"));
    }

    @Override
    public KeyStroke getKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK);
    }
}
