package ru.telbeza.core.foundation.gcomponent;

import ru.telbeza.core.foundation.command.ContextI;

/**
 * Interface used to manage the GComponent containers
 * 
 */
public interface GContextI extends ContextI
{
    /**
     * Binds the context to the component it serves.
     */
    public void setComponent(GComponent component);

    public GComponent getComponent();
}
