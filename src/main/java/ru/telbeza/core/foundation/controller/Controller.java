package ru.telbeza.core.foundation.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import ru.telbeza.core.foundation.view.ViewI;

/**
 * base Controller class. <br>
 * 
 */
public abstract class Controller extends GController implements Observer {
	// -----------------------------------------------------------------------------------
	// Section - Members
	// -----------------------------------------------------------------------------------
	private List<Connection> connections_;
	
	// -----------------------------------------------------------------------------------
	// Section - Constructors
	// -----------------------------------------------------------------------------------
	/**
	 * Constructor. <br>
	 */
	public Controller() {
		super("Controller", null);
		initialize(null);
	}
	
	/**
	 * Constructor. <br>
	 * @param view - View ref <br>
	 */
	public Controller(ViewI view) {
		super("Controller", view);
		initialize(null);
	}

	// -----------------------------------------------------------------------------------
	// Section - Methods
	// -----------------------------------------------------------------------------------
	/**
	 * Subscribes Controller on a view. <br>
	 */
	public void setView(ViewI view) {
		super.setView(view);
		// Registers this controller with the view too; a null view only clears the reference.
		if(view!=null)
			view.addController(this);		
	}

	/**
	 * connects Controller to an Observer (view, controller). <br>
	 * 
	 * @param observer - observer to update <br>
	 */
	public void connect(Observer observer) {
		addObserver(observer);
	}

	
	/**
	 * send a signal through all registered connections. <br>
	 * 
	 * @param signalName - signal name <br>
	 * @param content - a content to transfer along the signal <br>
	 */
	public void send(String signalName, Object content) {
		// connections_ is set in initialize; the check covers subclasses that skip it.
		if (connections_==null)
			connections_=new ArrayList<Connection> ();
		
		isActiv(true);
		// Connections fire in the order they were added; each one filters by signal name itself.
		for (int i = 0; i < connections_.size(); i++) {
			Connection connection = connections_.get(i);
			connection.transmit( signalName, this,content);
		}
	}
	
	/**
	 * creates a Connection object and adds it to the collection of connections. <br>
	 * 
	 * @param receiver - receiver of a signal call <br>
	 * @param methodName - name of a slot called on a receiver <br>
	 * @param signalName - name of a signal <br>
	 * @param eventClass - class of a signal object <br>
	 * @return created connection <br>
	 */
	public Connection addConnection(Object receiver, String methodName, String signalName, Class eventClass) {
		if (connections_==null)
			connections_=new ArrayList<Connection> ();	
		Connection connection=new Connection(receiver, methodName, signalName, eventClass);
		connections_.add(connection);	
		return connection;
	}

	/**
	 * removes a connection. <br>
	 * 
	 * @param connection <br>
	 */
	public boolean removeConnection(Connection connection) {
		// Throws if connections_ was never initialised; returns false when the connection is
		// absent.
		return connections_.remove(connection);
	}

	/**
	 * removes all connections. <br>
	 */
	public void removeAll() {
		connections_.clear();
	}
	
	/**
	 * Inits a Controller object with a synchronization object key. <br>
	 * 
	 * @param synchronizationKey - synchronization object key <br>
	 */
	protected void initialize(String synchronizationKey) {
		super.initialize(synchronizationKey);
		// Any connections held before re-initialising are discarded.
		connections_ = new ArrayList<Connection> ();
	}
	

}
