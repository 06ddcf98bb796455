/*
 * Named wrapper around a Swing root container, built either from a class that build instantiates
 * or from an existing Container. build picks a constructor that matches the top-level window of
 * the parent mask, which is named through setParent and found in MaskManager. show, hide and
 * component lookup then act on that root.
 */
package ru.telbeza.planner.generic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * This class represents all the Swing Mask of GD
 *
 */
public class Mask
{
    private String _name;
    private Class<?> _maskClass;
    private static final Logger log = Logger.getLogger(Mask.class.getName());
    private Object _root;
    private String _parent;

    public Mask(String name, Class<?> maskClass)
    {
        _name = name;
        _maskClass = maskClass;
    }

    public Mask(String name, Container comp){
        _name = name;
        _root = comp;
    }
    
    /**
     * build discards any previous root first, so a failed construction leaves getRootComponent
     * returning null.
     */
    public Object build(){
    	Class<?> rclass = null;
        Constructor<Class<?>> constructor = null;
        _root = null;
		Mask parentmask = MaskManager.instance().get(_parent);
        Object parent = parentmask == null ? null : parentmask.getRootComponent();
        // A JComponent parent is replaced by its top-level ancestor. The checks run Frame, then
        // Dialog, then Window, so the most specific window type picks the constructor; e.g. a
        // JDialog parent selects Dialog.class.
        if (parent instanceof JComponent)
            parent = ((JComponent)parent).getTopLevelAncestor();
        if (parent instanceof Frame) 
            rclass = Frame.class;
        else if (parent instanceof Dialog) 
            rclass = Dialog.class;
        else if (parent instanceof Window)
        		rclass = Window.class;
        if (rclass != null)
            try 
            {
            	constructor = (Constructor<Class<?>>) _maskClass.getConstructor(rclass);
            } catch (Exception e)
            {
                log.debug("Cannot find a constructor of " + _maskClass.getName() + " that takes a " + rclass, e);
            }
        // When there is no parent window, or the class has no constructor taking that type, the
        // no-argument constructor is used.
        if (constructor != null)
            try {
                _root = constructor.newInstance(new Object[] {parent});
            } catch (Exception e) {
                log.error("Cannot invoke the constructor of " + rclass + " that takes a " + rclass + "\nConstructor: " + constructor, e);
            }
        else
            try {
            	_root = _maskClass.newInstance();
            } catch (Exception e) {
                log.error("Cannot invoke default constructor of " + _maskClass, e);
            }
        
        return _root;

    }
    public void setParent(String parent)
    {
        this._parent = parent;
    }    
    public String getName()
    {
        return _name;
    }

    public void show()
    {
        try {
            Mask parentmask = MaskManager.instance().get(_parent);
            Component parent = parentmask == null ? null : (Component) parentmask.getRootComponent();
            // Only a Window root is positioned relative to the parent's root; any other root is
            // just made visible, and any failure is logged.
            if (_root instanceof Window && parent != null) {
                ((Window)_root).setLocationRelativeTo(parent);
            }
             ((Container)_root).setVisible(true);
        } catch (Exception e) {
            log.error("Cannot show the mask", e);
        }
    }
    public void hide()
    {
       ((Container)_root).setVisible(false);
    }
    public Object getRootComponent()
    {
        return _root;
    }

    public Object getComponent(String name)
    {
        // Asking for the mask's own name returns the root itself; any other name is searched
        // through Toolkit, and a lookup error gives null.
        return name.equals(this.getName()) ? _root : getComponent(_root, name);
    }
    
    private Object getComponent(Object parent, String name)
    {
        Object o = null;
        try {
            o = Toolkit.getToolkit().getComponent(parent, name);
        } catch (Exception e) {
            log.error("Cannot get the component",e);
        }
        return o;
    }

}
