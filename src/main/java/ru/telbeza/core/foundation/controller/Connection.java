package ru.telbeza.core.foundation.controller;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.model.event.SignalEvent;

/**
 * A Connection represents a signal / slot connection between a series of nodes. <br>
 * 
 */
public class Connection {

	// -----------------------------------------------------------------------------------
	// Section - Members
	// -----------------------------------------------------------------------------------
	private static final Logger LOGGER= Logger.getLogger(Connection.class);

	/**
	 * Receiver of a call.
	 */
	private Object receiver_;

	/**
	 * slot name
	 */
	private String slotName_;

	/**
	 * signal name
	 */
	private String signalName_;
	
	/**
	 * Class of event object to exchange on this connection.
	 */
	private Class eventClass_;

	// -----------------------------------------------------------------------------------
	// Section - Constructor
	// -----------------------------------------------------------------------------------
	/**
	 * Constructor. <br>
	 * 
	 * @param receiver - receiver of a signal call <br>
	 * @param slotName - name of a slot called after receiving a signal on a receiver <br>
	 * @param signalName - name of a signal called <br>
	 * @param eventClass - class of a signal object to transfer between a sender and a receiver <br>
	 */
	public Connection(Object receiver, String slotName, String signalName, Class eventClass) {

		receiver_ = receiver;
		slotName_ = slotName;
		signalName_ = signalName;
		eventClass_=eventClass;		
	}

	// -----------------------------------------------------------------------------------
	// Section - Methods
	// -----------------------------------------------------------------------------------
	/**
	 * Transmits a signal from a sender and calls given slot on a given reciver. <br>
	 * 
	 * @param signalName - a signal name <br>
	 * @param source - object that initiates a signal <br>
	 * @param content - a content provided by a signal <br>
	 */
	public void transmit(String signalName, Object source, Object content) {

		// Connections ignore signals with another name; a null signalName throws here.
		if (receiver_ == null || !signalName.equals(signalName_)) {
			return;
		}
			
		SignalEvent s=null;
		try {

			Class[] classes = {Object.class};
			
			try {
				// The event class needs a public constructor taking one Object, which receives the
				// sender.
				Constructor cclass = eventClass_.getConstructor(classes);
				Object[] objs={source};

				try {
					s=(SignalEvent)cclass.newInstance(objs);
				} catch (IllegalArgumentException e) {
					LOGGER.error("Illegal argument for signal '" + signalName + "'",e);
				} catch (InvocationTargetException e) {
					LOGGER.error("Invocation target error for signal '" + signalName +"'",e);
				}								
				
				
			} catch (SecurityException e) {
				LOGGER.error("Security error for signal '" + signalName + "'",e);
			} catch (NoSuchMethodException e) {
				LOGGER.error("Missing method for signal '" + signalName + "'",e);
			}
				
			
			// If construction failed above, only a log entry is made and s stays null, so this
			// line throws NullPointerException.
			s.setContent(content);
			s.setName(signalName);
		} catch (IllegalAccessException e) {
			LOGGER.error("Illegal access",e);
			throw new RuntimeException(e);			
		} catch (InstantiationException e) {
			   LOGGER.error("Cannot instantiate Signal Class", e);
			   throw new RuntimeException("Cannot instantiate Signal Class");			
		}
		
		// Slot lookup uses the event class as the single parameter type; if no slot matches, the
		// signal is silently dropped.
		Method m = GenericEventAdapter
				.lookupAssignableMethod(receiver_.getClass(),slotName_, new Class[] {eventClass_});

		if (m != null) {
			try { 
				m.invoke(receiver_, s);
			} catch (IllegalAccessException e) { 
				LOGGER.error("Illegal access",e);			
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) { 
				// The slot's own exception is logged as the cause, then rethrown unchecked.
				LOGGER.error("The invoked method threw an exception. Method: " + m + " Signal: '" +signalName + "'",e.getTargetException());			
				throw new RuntimeException(e);
			} 
		} 		

	}

}
