package ru.telbeza.core.foundation.controller;

import java.awt.Component;

/**
 * This abstract class define a controller base class for all controllers, which assigned to control GUI Component.
 *
 */
public abstract class GUIController extends Controller
{
    //*************************************************************************
    // Constructors & init
    //*************************************************************************
    public GUIController()
    {
    }

    /**
     * The view becomes the controller's view through the Controller constructor.
     */
    public GUIController(GUIComponent view)
    {
        super(view);
    }

    //*************************************************************************
    // Methods
    //*************************************************************************
    /**
     * Gets the basic GUI component.
     * @return the basic GUI component
     */
    public Component getGUI()
    {
        Component compo = null;
        if (getView() != null)
        {
            // Returns the view source as is without creating it, unlike GUIComponent.getGUI().
            compo = (Component) getView().getSource();
        }
        return compo;
    }

    /**
     * Hides the basic GUI component.
     *
     */
    public void hideGUI()
    {
        // Throws NullPointerException when no view is set.
        getView().hideView();
    }

    /**
     * Gets the parent GUI component.
     * @return the parent GUI component
     */
    public Component getParentGUI()
    {
        // Assumes the view is a GUIComponent.
        return getView() == null ? null : ((GUIComponent) getView()).getParentGUI();
    }
}
