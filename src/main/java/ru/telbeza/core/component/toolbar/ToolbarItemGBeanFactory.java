package ru.telbeza.core.component.toolbar;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

/**
 * Turns ToolbarItemI objects into config beans and back, using the implementing class name stored
 * in the bean.
 */
public class ToolbarItemGBeanFactory implements GBeanFactoryI<ToolbarItemI>{
    public static final String TOOLBAR_ITEM_FACTORY_KEY = "ToolbarItem";
    public static final String COMMAND_FACTORY_KEY = "Command";

    private static final Logger LOGGER = Logger.getLogger(ToolbarItemGBeanFactory.class);

    /** Registers this factory to the application.
     */
    public static void register() {
        GBeanFactoriesManager.registerFactory(TOOLBAR_ITEM_FACTORY_KEY,
            ToolbarItemI.class, new ToolbarItemGBeanFactory());
    }

    public GBeanI buildGBean(ToolbarItemI o) {
        GBeanI gbean = o.getGbean();
        // The class name is written into the item's own bean so that buildObject can create it
        // again. The returned object is the same bean that getGbean() returns.
        gbean.setString(ToolbarItemI.TOOLBAR_ITEM_CLASS, o.getClass().getName());

        return gbean;
    }

    /** Builds a ToolbarItem from a configuration bean.
     * The class name stored under ToolbarItemI.TOOLBAR_ITEM_CLASS is
     * instantiated and then initialized with ToolbarItemI.init(bean).
     * @param bean the definition of the ToolbarItem to build.
     * @return the item, or null if no class name is set or the build fails
     */
    public ToolbarItemI buildObject(GBeanI bean) {
        String bClassName =
            (String)bean.getProperty(ToolbarItemI.TOOLBAR_ITEM_CLASS);

        if(bClassName == null){
            return null;
        }

        try {
            // The named class needs a public no-argument constructor, and it must implement
            // ToolbarItemI or the cast will throw ClassCastException, which is not caught here.
            Class bClass = Class.forName(bClassName);

            ToolbarItemI toolbarItem = (ToolbarItemI) bClass.newInstance();
            toolbarItem.init(bean);

            return toolbarItem;
        } catch (ClassNotFoundException ex) {
            LOGGER.error("Failed to find toolbar item builder class", ex);
        } catch (InstantiationException ex) {
            LOGGER.error("Failed to instanciate toolbar item", ex);
        } catch (IllegalAccessException ex) {
            LOGGER.error("Failed to access toolbar item class", ex);
        }

        return null;
    }
}
