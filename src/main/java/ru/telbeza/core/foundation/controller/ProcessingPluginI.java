package ru.telbeza.core.foundation.controller;

/**
 * Processing run by a plugin.
 *
 */
public interface ProcessingPluginI
{
    /**
     * Default processing
     */
    public void processing();
}
