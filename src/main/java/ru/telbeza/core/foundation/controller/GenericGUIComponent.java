/*
 * Concrete GUIComponent whose four factory hooks all return null or do nothing, so it only wraps
 * the parent, component and model the caller passes in.
 */
package ru.telbeza.core.foundation.controller;

import java.awt.Component;
import java.awt.Container;

import ru.telbeza.core.foundation.model.ModelI;

/**
 * Implementation generique d'un composant graphique, sans controleur, source ni modele par defaut.
 *
 */
public class GenericGUIComponent extends GUIComponent
{


    public GenericGUIComponent( Container parent, boolean doInit )
    {
        super( parent, doInit );
    }

    public GenericGUIComponent( Container parent, Component comp, boolean doInit )
    {
        // Passes a null model, so this component starts without any model attached.
        super( parent, comp, null, doInit );
    }

    public GenericGUIComponent( Container parent, Component comp, ModelI model, boolean doInit )
    {
        super( parent, comp, model, doInit );
    }

    //*************************************************************************
    // ABSTRACT METHODS IMPLEMENTATION
    //*************************************************************************
    protected ControllerI createDefaultController()
    {
        return null;
    }

    /**
     * Returning null means getGUI yields no component when none was given, and showView and
     * hideView then change no visibility.
     */
    protected Component createSource( Object parent )
    {
        return null;
    }

    protected void createSubComponent()
    {
    }

    protected ModelI createModel()
    {
        return null;
    }
}
