/*
 * Wraps a CommandBuilder as a toolbar entry: the builder's label, description and image supply the
 * name, tooltip and icon, and a click builds a command from the given context and executes it.
 * When the resulting status reports failure, an error dialog opens over the stored window.
 * Persistence goes through a GBean that holds the builder under one property key, which init reads
 * back. With the no-argument constructor, the builder stays null until init runs.
 */
package ru.telbeza.core.component.toolbar;

import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandBuilderGBeanFactory;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanPersistency;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * класс описывающий утилиту запущенную из тулбара
 * 
 */
@GBeanPersistency("ToolbarItem")
public class CommandItem implements ToolbarItemI {

    static {
        // Runs once when the class is first initialized, before any instance exists.
        CommandBuilderGBeanFactory.register();
    }

    private CommandBuilder commandBuilder_;
    /**
     * Only used as the parent of the failure dialog; init does not set it, so items restored from
     * a gbean keep it null.
     */
    private Window window_;

    /**
     * Builds an item from a command builder.
     * 
     * @param cmd
     *            command builder
     * @param window
     *            related window (may be null)
     */
    public CommandItem(CommandBuilder cmd, Window window) {
        commandBuilder_ = cmd;
        window_ = window;
    }

    public CommandItem() {
    }

    
    @Override
    public String getName() {
        // Null while no builder is set, for instance after the no-argument constructor and before
        // init.
        return commandBuilder_ != null ? commandBuilder_.getLabel() : null;
    }

    @Override
    public String getTooltip() {
        return commandBuilder_.getDescription();
    }

    @Override
    public Icon getIcon(final int size) {
        return (commandBuilder_.getImage() == null) ? null : ImageIconService.getScaled(commandBuilder_.getImage(),
            size, size);
    }

    @Override
    public void doClick(ContextI context) {
        CommandI cmd = commandBuilder_.buildCommand(context);
        // Starts as a failure status, so a null command from buildCommand still reaches the error
        // dialog.
        Status st = Status.fromErrorType("Failed to initialize command", Status.UNSPECIFIED_ERROR);
        if (cmd != null) {
            st = cmd.execute();
        }

        if (st.hasFailed()) {

            // The dialog title is the translated prefix, a space, then this item's label.
            JOptionPane.showMessageDialog(window_, st.getShortMsg(),
                Translator.translate("FAILED_TO_LAUNCH") + " " + getName(), JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void doConfigure() {

    }

    @Override
    public GBeanI getGbean() {
        GBeanI b = new GBean("ToolbarItem");
        // The key must match the one read in init for a saved item to restore its builder.
        b.setProperty("Command Builder Item", commandBuilder_);
        return b;
    }

    @Override
    public void init(GBeanI gbean) {
        commandBuilder_ = (CommandBuilder) gbean.getProperty("Command Builder Item");

    }

    @Override
    public void updateFromContext(ContextI context) {
        if (commandBuilder_ != null) {
            commandBuilder_.updateFromContext(context);
        }

    }
}
