package ru.telbeza.planner.generic;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.controller.ControllerI;

public class InteractionHandler implements InvocationHandler
{
    private static final Logger LOGGER = Logger.getLogger( InteractionHandler.class);

    private ControllerI _controler;
    private String _callback;

    /**
     * Associate the controler and the callback with this InteractionHandler
     *
     * @param controler controlr to use
     * @param callback name of the controler method to call
     */
    InteractionHandler(ControllerI controler,String callback)
    {
	_controler = controler;
	_callback  = callback;
    }
    /**
     * @param o the proxy instance
     * @param method
     * @param args
     */
    public Object invoke(Object o, Method method, Object[] args)
    {
	// the methods of Object (hashCode, toString) come with no argument
	if( method.getName().equals("hashCode") && args == null )
	    return System.identityHashCode(o);
	if( method.getName().equals("toString") && args == null )
	    return "InteractionHandler:" + _callback;
	Object arg    = args[0];
	if( method.getName().equals("equals") )
	    return o == arg;

	/**
	 * Execute the controler action specified by _callback
	 */
	Object status = null;
	// Each event is wrapped in a Message with an empty name and passed to the callback, which must
	// take exactly one Message parameter.
	Object [] calbackArgs = {new Message("",arg)};
	    Class [] classes = {Message.class};
	try {
	    // Failures in the callback are logged and the proxy call returns null.
	    status       = ReflectUtilities.invoke(_controler,_callback,classes, calbackArgs);
	}catch(Exception e){
	    LOGGER.error("Cannot invode the controller",e);
	}
	return status;
    }

}
