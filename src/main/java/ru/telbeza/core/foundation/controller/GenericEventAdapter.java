/*
 * Bridges any event source object to one abstract callback, eventNotified, without writing a
 * listener class per command. The constructor derives the listener interface from the event class
 * name when none is given. It resolves the source's public add and remove listener methods by
 * reflection and builds a dynamic proxy of that interface with this adapter as handler. subscribe
 * and unsubscribe hand that same proxy to the source, so they need a finished constructor and pair
 * up on one adapter. Calls on the proxy come back through invoke, which filters them and forwards
 * matching events.
 */
package ru.telbeza.core.foundation.controller;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.EventObject;

import org.apache.log4j.Logger;

public abstract class GenericEventAdapter implements InvocationHandler
{
	/**
	 * Takes the text between the last dot and the last "Event", so "java.awt.event.MouseEvent"
	 * gives "Mouse"; a name without "Event" makes substring throw.
	 */
	static String extractEventType(String eventQualifiedName)
    {
        return eventQualifiedName.substring(eventQualifiedName.lastIndexOf('.') + 1, eventQualifiedName.lastIndexOf("Event"));
    }

    /**
     * Replaces everything from the last "Event" onward with "Listener" and keeps the package, so
     * "java.awt.event.ActionEvent" becomes "java.awt.event.ActionListener".
     */
    public static final String extractListenerClassName(String qualifiedName)
    {
        return qualifiedName.substring(0, qualifiedName.lastIndexOf("Event")) + "Listener";
    }

    /**
     * Inverse mapping, so "javax.swing.event.MenuListener" becomes "javax.swing.event.MenuEvent".
     */
    static String extractEventClassName(String qualifiedName)
    {
        return qualifiedName.substring(0, qualifiedName.lastIndexOf("Listener")) + "Event";
    }

    /**
     * Strips the package, so "java.awt.event.ActionListener" gives "ActionListener", which the
     * constructor prefixes with add and remove.
     */
    static String extractBaseClassName(String qualifiedName)
    {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }

    /**
     * Works only by naming convention: the listener must sit in the same package as the event and
     * follow the XxxEvent/XxxListener pattern; otherwise the ClassNotFoundException surfaces as an
     * IllegalArgumentException.
     */
    public static Class lookupListenerClass(Class eventClass)
    {
        try
        {
            return Class.forName(extractListenerClassName(eventClass.getName()));
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalArgumentException("no such class " + extractListenerClassName(eventClass.getName()) + " found");
        }
    }

    public static Method lookupAssignableMethod(Class sourceClass, String methodName, Class[] parameters)
    {
        Class originalSourceClass = sourceClass;
        // Only interfaces declared directly by the class are tried, in declaration order, and the
        // first one declaring a matching method wins; a method found this way can be called even
        // when the class itself is not public.
        Class interfaces[] = sourceClass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
        {
            try
            {
                return interfaces[i].getMethod(methodName, parameters);
            }
            catch (Exception e)
            {
                // not declared by this interface, try the next one
            }
        }

        // climb up to the first public class to get an accessible method
        while (!Modifier.isPublic(sourceClass.getModifiers()))
        {
            sourceClass = sourceClass.getSuperclass();
        }
        Method m = null;
        try
        {
            m = sourceClass.getMethod(methodName, parameters);
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalArgumentException("Failed to find a public class among " + originalSourceClass.getName() + " and superclasses, with such method: " + methodName + "(" + Arrays.asList(parameters) + ")");
        }
        if (!Modifier.isPublic(m.getModifiers()))
        {
            throw new IllegalArgumentException("method is not public : " + m.toString());
        }
        return m;
    }

    private Object  source;

    private Class   eventClass;

    private Class   listenerClass;

    /**
     * Null means every listener method forwards events; otherwise only this one does, as filtered
     * in invoke.
     */
    private Method  listenerMethod;

    private Method  addListenerMethod;

    private Method  removeListenerMethod;

    /**
     * The single proxy given to both add and remove, so the source can match it again on removal.
     */
    private Object  listenerProxy;

    private static final Logger LOGGER = Logger.getLogger(GenericEventAdapter.class);
    
    public GenericEventAdapter(Object source, Class eventClass)
    {
        this(source, eventClass, lookupListenerClass(eventClass), null);
    }

    public GenericEventAdapter(Object source, Class eventClass, String methodName)
    {
        this(source, eventClass, lookupListenerClass(eventClass), methodName);
    }

    public GenericEventAdapter(Object source, Class eventClass, Class listenerClass, String methodName)
    {
        if (source == null)
        {
            throw new NullPointerException("event source cannot be null");
        }
        this.source = source;
        if (eventClass == null)
        {
            throw new NullPointerException("event class cannot be null");
        }
        this.eventClass = eventClass;
        if (listenerClass == null)
        {
            listenerClass = lookupListenerClass(eventClass);
            if (listenerClass == null)
            {
                throw new NullPointerException("listener class cannot be null");
            }
        }
        this.listenerClass = listenerClass;
        String baseClassName = extractBaseClassName(listenerClass.getName());

        // For ActionListener this finds addActionListener(ActionListener) and
        // removeActionListener(ActionListener) on the source; a source lacking them fails here
        // before any proxy is built.
        addListenerMethod = lookupAssignableMethod(this.source.getClass(), "add" + baseClassName, new Class[]
            { listenerClass });
        removeListenerMethod = lookupAssignableMethod(this.source.getClass(), "remove" + baseClassName, new Class[]
            { listenerClass });
        if (methodName != null)
        {
            // The named method must take exactly the event class, e.g. "mouseClicked" with
            // MouseEvent on MouseListener.
            listenerMethod = lookupAssignableMethod(this.listenerClass, methodName, new Class[]
                { this.eventClass });
        }
        // The proxy uses this class's loader, which must be able to see the listener interface.
        listenerProxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]
            { this.listenerClass }, this);
    }

    public void subscribe()
    {
        try
        {
            // Errors thrown inside the source's add method are rethrown as RuntimeException
            // carrying only the cause's message.
            addListenerMethod.invoke(source, new Object[]
            { listenerProxy });
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException("Exception occurs obviously : " + e);
        }
        catch (InvocationTargetException e)
        {
            LOGGER.error("Invocation error during subscribe()", e);
            throw new RuntimeException(e.getTargetException().getMessage());
        }
    }

    public void unsubscribe()
    {
        try
        {
            removeListenerMethod.invoke(source, new Object[]
            { listenerProxy });
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException("Exception occurs obviously : " + e);
        }
        catch (InvocationTargetException e)
        {
            LOGGER.error("Invocation error during unsubscribe()", e);
            throw new RuntimeException(e.getTargetException().getMessage());
        }
    }

    public abstract void eventNotified(EventObject e);

    /**
     * @return the event source
     */
    public Object getSource()
    {
        return source;
    }

    /**
     * @return the event type
     */
    public Class getEventClass()
    {
        return eventClass;
    }

    /**
     * @return the listener type
     */
    public Class getListenerClass()
    {
        return listenerClass;
    }

    /**
     * @return the listener method
     */
    public Method getListenerMethod()
    {
        return listenerMethod;
    }

    /**
     * Returns null for every forwarded call, which fits listener methods declared void.
     */
    public Object invoke(Object target, Method method, Object[] params) throws Throwable
    {
        // Calls to other listener methods are ignored; they return null.
        if (this.listenerMethod != null && !this.listenerMethod.equals(method) && method.getDeclaringClass() != Object.class)
        {
            return null; // do nothing
        }

        // Equality is identity against the proxy, so a source comparing listeners with equals
        // matches only the same proxy that subscribe added.
        if (method.getName().equals("equals"))
        {
            Object o = params[0];
            LOGGER.debug("'equals' method invocation in GEA [" + (o == target) + "] " + o);
            return o == target ? Boolean.TRUE : Boolean.FALSE;
        }
        else if (method.getName().equals("toString"))
        {
            return this.toString();
        }
        else if (method.getName().equals("hashCode") && params == null)
        {
            // Uses the proxy's identity hash, consistent with the identity equals above.
            return Integer.valueOf(System.identityHashCode(target));
        }
        // Any other call reaching here must carry the event as its first argument, e.g.
        // actionPerformed(ActionEvent).
        if (params == null || params.length < 1)
        {
            LOGGER.error("Cannot find the single parameter of class java.util.EventObject in the method calls");
            throw new IllegalArgumentException("cannot find the single parameter of class java.util.EventObject in the method calls");
        }
        Object o = params[0];
        // A null argument, or one that is not an eventClass instance, is dropped silently; with
        // eventClass MouseEvent, a MouseEvent subclass still passes.
        if (eventClass == null || eventClass.isInstance(o))
        {
            eventNotified((EventObject) o);
        }
        return null;
    }
}
