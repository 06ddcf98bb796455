package ru.telbeza.core.foundation.controller;

import java.awt.Component;

/**
 * Default structure of a plugin. Defines the behaviour and services expected for a plugin within
 * the application.
 *
 */

public interface PluginI
{
    /**
     * Returns the nom commercial of this plugin
     * @return the nom commercial of this plugin
     */
    public String getPluginName();

    /**
     * Sets the visibility of this plugin to <code>visible</code>
     * @param visible the new visibility of this plugin
     */
    public void setPluginVisible( boolean visible );


    /**
     * Returns the component to be displayed for this plugin GUI.
     * @return the component to be displayed for this plugin GUI.
     */
    public Component getPluginGUI();

    /**
     * Returns the priority of the plugin.
     * @return the plugin level
     */
    public int getPriority();

    /** getProcessing returns the code to be processed either by double click or by a button click
     * @return processing code to be invoked
     */
    public ProcessingPluginI getProcessing();
}
