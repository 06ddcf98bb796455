package ru.telbeza.core.foundation.gcomponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.controller.GUIComponent;

/**
 * Object used to keep some configuration information. For example,
 * a session can be introduced to re-construct the graphical configuration
 * 
 */

public class GSession
{
    private static final Logger LOGGER = Logger.getLogger(GSession.class);
    //The name of the session
    private String name_;
    //The GBeanI's key to open a component
    public static String COMPONENT_NAME_PROP = "ComponentName";
    //The collection of children parameters, i.e.gComponents.
    public static String COMPONENT_PARAMS_PROP = "ComponentParams";
    /**
     * Public constructor
     * 
     * @param name the name of the session
     */
    public GSession(String name)
    {
        super();
        name_ = name;
    }
    /**
     * Return the session name
     * 
     * @return the name of the session
     */
    public String getName()
    {
        return name_;
    }

    
    /**
     * Configures pt from the gbean first, then recurses into each child gbean whose COMPONENT_NAME
     * matches a sub-component of pt.
     */
    public void updateComponentFromGbean(GBeanI parent, GComponent pt)
    {
        // Initialisation must come before the contextual properties are applied, because those
        // properties may need the view to exist.
        pt.init();
        //create the component using the gbean's contextual properties
        pt.updateContextualPropertiesFromGBean(parent);
        //initialize the properties to set the props & config
        pt.loadProperties();
        //Look for the children gbeans:
        List<GBeanI> gbeanList = parent.getList(COMPONENT_PARAMS_PROP);
        if (gbeanList != null) {
            for (GBeanI gbean: gbeanList) {
                String cp_key = gbean.getString("COMPONENT_NAME");
                //retrieve the child
                GComponent cp = pt.getSubComponent(cp_key);
                // Child gbeans with no matching sub-component are silently skipped.
                if (cp != null) {
                    //configure him
                    updateComponentFromGbean(gbean, cp);
                    //if the children status is visible, open it
                    if (cp.toStart()) {
                        // GUI components are started through setVisible, which also shows their
                        // container.
                        if (cp instanceof GUIComponent) {
                            ((GUIComponent)cp).setVisible(true);
                        } else {
                            cp.start();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns null if the class named by COMPONENT_CLASS cannot be found or cannot be
     * instantiated; the cause is only logged.
     */
    public GComponent createComponentFromGbean(GBeanI gbean)
    {
        String key = gbean.getString("COMPONENT_CLASS");
        GComponent component  = null;
        try {
            Class cl = getClass().getClassLoader().loadClass(key);
            try {
                component = (GComponent)cl.newInstance();
            } catch (InstantiationException e) {
                LOGGER.error("Cannot instanciate the class: " + cl.getCanonicalName(), e);
            } catch (IllegalAccessException e) {
              LOGGER.error("Cannot instanciate the class: " + cl.getCanonicalName(), e);
            }
        } catch (ClassNotFoundException e) {
           LOGGER.error("Cannot find the class: " + key, e);
        }
        return component;
    }
    
    /**
     * Only started children are saved, recursively; each child's toStart flag records whether it
     * was running, so the later restore can reopen it.
     */
    public GBeanI updateGbeanFromComponent(GComponent component)
    {
        int paramCount = component.getSubComponents().size();
        Collection<GComponent> subServices  = component.getSubComponents();
        // Sized to the number of children, but stopped children leave the list shorter than that.
        List<GBeanI> gbeanList = new ArrayList<GBeanI>(paramCount);
        for (GComponent cp : subServices) {
            if (cp != null) {
                if (cp.isStarted()) {
                    GBeanI gbean = updateGbeanFromComponent(cp);
                    gbeanList.add(gbean);
                    cp.toStart(true);
                } else {
                    cp.toStart(false);
                }
            }
        }
        GBeanI gbean = createGbeanFromComponent(component);
        gbean.setList(COMPONENT_PARAMS_PROP, gbeanList);
        component.dumpProperties();
        return gbean;
    }
    
    public GBeanI createGbeanFromComponent(GComponent component)
    {
        GBeanI gbean = new GBean();
        component.updateGBeanFromContextualProperties(gbean);
        return gbean;
    }
}
