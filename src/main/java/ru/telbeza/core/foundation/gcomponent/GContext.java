/*
 * Context bound to one GComponent: it takes its parent context either directly or from the
 * component's parent, binds any registered provider back to itself, and passes command failures up
 * the context chain until a context with no parent logs them.
 */
package ru.telbeza.core.foundation.gcomponent;

import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;

public class GContext extends CascadedContext implements GContextI, Observer
{
    private static final Logger LOG = Logger.getLogger(GContext.class);

    private GComponent component_;
	
    public GContext(ContextI parent, GComponent cp)
    {
        super(parent);
        parentContext_ = parent;
        component_ = cp;
    }
	
    public GContext(GComponent cp)
    {
        // A null component, or one without a parent, yields a root context with no parent.
        super(cp != null && cp.getParent() != null ? cp.getParent().getContext() : null);
        component_ = cp;
    }

    public void setComponent(GComponent component)
    {
        component_ = component;
    }

    public GComponent getComponent()
    {
        return component_;
    }

    @Override
    public void registerInput(Class<?> _class, Object instance)
    {
        super.registerInput(_class, instance);

        // Providers registered as inputs are pointed at this context so they can reach it later
        // through getContext.
        if (instance instanceof GProviderI) {
            ((GProviderI)instance).setContext(this);
        }
    }

    @Override
    public void handleException(CommandI command, Throwable e)
    {
        ContextI parent = getParentContext();

        // Each level hands the failure to its own parent, so it climbs to the topmost context,
        // which logs it.
        if(parent != null) {
            parent.handleException(command, e);
        } else {
            LOG.error("An error occurred which top-level context does not know how to handle", e);
        }
    }

    @Override
    public void update(Observable o, Object arg)
    {
    }
}
