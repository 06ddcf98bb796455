package ru.telbeza.core.foundation.gcomponent;

import java.awt.Container;

import javax.swing.JComponent;

import ru.telbeza.core.foundation.common.GraphicalComponentI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.controller.ControllerI;

/**
 * A GuiComponent is a GenericComponent with a graphical interface.
 * 
 */
public abstract class GuiComponent extends GenericComponent implements GraphicalComponentI
{
    /* Information about the graphical interface. These info handles the
     * position of the interface.
     */
    public static final String COMPONENT_X = "COMPONENT_X";

    public static final String COMPONENT_Y = "COMPONENT_Y";

    /* Constructor */
    public GuiComponent(String name, GComponent parent)
    {
        super(name, parent);
    }

    /**
     * Assumes the view exists and that its source is a JComponent.
     */
    public JComponent getGUI()
    {
        return (JComponent)getView().getSource();
    }
    /**
     * Starts the component if status is true, else stops it
     */

    public void setVisible(boolean status)
    {
        if(status){
            start();
        }else{
            stop();
        }
    }

    protected ControllerI createController()
    {
        return null;
    }

    /**
     * Stores the position of the graphical container in the given gbean
     * 
     * @param gbean the gbean that receives the container information
     */
    @Override
    public void updateGBeanFromContextualProperties(GBeanI gbean)
    {
        super.updateGBeanFromContextualProperties(gbean);

        // The position is stored only when the source is an AWT Container.
        if(getView().getSource() instanceof Container) {
            Container container = (Container)getView().getSource();

            gbean.setInt(COMPONENT_X, container.getX());
            gbean.setInt(COMPONENT_Y, container.getY());
        }
    }

    @Override
    public void updateContextualPropertiesFromGBean(GBeanI gbean)
    {
        super.updateContextualPropertiesFromGBean(gbean);

        // COMPONENT_Y is read whenever COMPONENT_X is present, so the two must be saved together.
        if(gbean.getProperty(COMPONENT_X) != null) {
            int x = gbean.getInt(COMPONENT_X);
            int y = gbean.getInt(COMPONENT_Y);

            // The view is initialised here so that a source exists to place at the position.
            if(getView().getSource() == null){
                getView().init();
            }
            if (getView().getSource() instanceof Container) {
                Container container = (Container)getView().getSource();
      
    
                container.setLocation(x, y);
            }
        }
    }

    @Override
    protected void updateInteractionContext()
    {
        //nothing to do
    }
}
