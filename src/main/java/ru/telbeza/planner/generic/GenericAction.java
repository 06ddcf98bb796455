/*
 * Binds a controller callback to a UI event source. The source is either a Component passed in or
 * a component looked up by name in a mask from MaskManager at the moment of subscribing.
 * Subscribing and unsubscribing both go through openClose, which hands the component, event type,
 * controller and callback name to Toolkit to add or remove a listener.
 */
package ru.telbeza.planner.generic;

import java.awt.Component;

import ru.telbeza.core.foundation.controller.ActionI;
import ru.telbeza.core.foundation.controller.ControllerI;

/**
 * This class permits to create an interactor with mask, component and parameter
 *
 *
 */
public class GenericAction implements ActionI {

    private String _mask;
    private String _componentName;
    private ControllerI _controler;
    /** event like GActionListener **/
    private Class _controlerEventType;
    /**
     * method to execute in the controler
     **/
    private String _callback = null;
    /**
     * state of the link between controler and component
     **/
    private boolean _subscribed = false;

    private Component _component;

    public GenericAction(String maskName, String componentName, ControllerI controler, Class controlerEventType, String callBack) {
        _controlerEventType = controlerEventType;

        _mask = maskName;
        _componentName = componentName;
        _controler = controler;
        _callback = callBack;
    }

    /**
     * With a component given directly, the mask and component names stay null, and openClose never
     * consults MaskManager.
     */
    public GenericAction(Component component, ControllerI controler, Class controlerEventType, String callBack) {
        _controlerEventType = controlerEventType;
        _component = component;
        _controler = controler;
        _callback = callBack;
    }

    @Override
    public void setEnabled(boolean enable) {
    }

    public Class getControlerEventType() {
        return _controlerEventType;
    }

    public String getCallback() {
        return _callback;
    }

    public String getMaskName() {
        return _mask;
    }

    public String getComponentName() {
        return _componentName;
    }

    public ControllerI getControler() {
        return _controler;
    }

    /**
     * Link the controler with a component
     */
    @Override
    public void subscribe() {
        // The flag makes repeated calls harmless, so a second subscribe adds no second listener.
        if (!_subscribed) {
            _subscribed = true;
            openClose(true);
        }
    }

    @Override
    public void unsuscribe() {
        // Unlike subscribe, this always calls removeListener, even if the action was never
        // subscribed; unsubscribe below behaves the same way.
        _subscribed = false;
        openClose(false);
    }

    public void unsubscribe() {
        _subscribed = false;
        openClose(false);
    }

    private void openClose(boolean open) {

        Object c = null;
        if (_component != null) {
            c = _component;
        } else {
            // The mask is looked up on each call rather than stored; if it is not registered, c
            // stays null and only a message is printed, with no change to any listener.
            Mask mask = MaskManager.instance().get(_mask);
            if (mask != null) {
                c = mask.getComponent(_componentName);
            } else {
                System.out.println("cannot handle mask " + _mask);
            }
        }
        if (c != null) {
            Toolkit toolkit = Toolkit.getToolkit();
            if (open) {
                toolkit.addListener(c, _controlerEventType, _controler, _callback);
            } else {
                toolkit.removeListener(c, _controlerEventType, _controler, _callback);
            }
        } else {
            System.out.println("cannot handle component " + _componentName + " in mask " + _mask);
        }
    }

	/**
	 * Changing the names affects only later subscribe or unsubscribe calls, because the component
	 * is looked up at that time.
	 */
	public void setComponentName( String _component ) 
	{
		_componentName = _component;
	}

	public String getMask() 
	{
		return _mask;
	}

	public void setMask( String _mask ) 
	{
		this._mask = _mask;
	}

	@Override
	public boolean isActivable() {
		return true;
	}

	public void setEnable() {
	}

}
