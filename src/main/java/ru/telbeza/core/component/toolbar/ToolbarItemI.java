package ru.telbeza.core.component.toolbar;

import javax.swing.Icon;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.config.GBeanI;

/**
 * One entry on the toolbar. Implementations must be rebuildable from their bean through a
 * no-argument constructor followed by init.
 */
public interface ToolbarItemI {

    /** Bean key value to retrieve the class name of the ToolbarItem. */
    public static final String TOOLBAR_ITEM_CLASS = "Toolbar Item class";

    /** Bean key value to retrieve the bean name of the CommandBuilder. */
    public static final String COMMAND_BUILDER_ITEM = "Command Builder Item";

    /** Gets the name of the command.
     * @return the name of the command
     */
    public String getName();

    /** Gets an Icon representing the command at the given size.
     */
    public Icon getIcon(int size);

    /** Returns the displayable tooltip of this Command.
     * @return the tooltip of this command
     */
    public String getTooltip();

    /** Executes the command.
     * @param context the system context providing information about the environment where to run
     */
    public void doClick(ContextI context);

    /** Configures the Command.
     */
    public void doConfigure();

    /**
     * Gets the GBeanI representing this ToolbarItem.
     * @return the configuration bean of this item
     */
    public GBeanI getGbean();

    /** Initializes the item from the bean representing this ToolbarItem.
     * @param bean the bean to get the attributes from.
     */
    public void init(GBeanI bean);


    /** Updates the ToolbarItem from the command context specified.
     * @param context the command context
     */
    public void updateFromContext(ContextI context);
}
