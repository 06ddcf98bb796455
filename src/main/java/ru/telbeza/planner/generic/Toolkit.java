package ru.telbeza.planner.generic;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.controller.ControllerI;

/**
 * A factory to get Component from model components, add listener on component,
 * remove listeners. The toolkit is a singleton. There is only one factory
 * registered in the system.
 */
public class Toolkit {
	/*
	 * Standard logger for the class
	 */
	private static final Logger LOGGER = Logger.getLogger(Toolkit.class);

	/**
	 * The single instance of the toolkit class.
	 */
	private static Toolkit _toolkit = null;

	/**
	 * Hash table to store proxy linked to a key
	 * (componentHashcode#controller#listenerName). It help simplify the removal
	 * of listener.
	 */
	private HashMap _proxies;

	/**
	 * Protected constructor for the singleton initialization.
	 */
	protected Toolkit() {

		_proxies = new HashMap();
	}

	/**
	 * Instanciator.
	 * 
	 * @return the unique instance of the toolkit.
	 */
	public static Toolkit getToolkit() {
		// Unlike MaskManager, this lazy creation is not synchronized, so concurrent first calls
		// may create separate instances.
		if (_toolkit == null) {
			_toolkit = new Toolkit();
		}

		return _toolkit;
	}

	/**
	 * Search into the root component for a component of name componentName. The
	 * search is depth first: each child is checked, then searched recursively.
	 * When a component of name componentName is found, the component is
	 * returned. If nothing is found, null is returned.
	 * 
	 * @param parent
	 *            the root component to search component by name.
	 * @param componentName
	 *            the name of the wanted component.
	 * @return the first component that matching componentName or null.
	 */
	public Object getComponent(Object parent, String componentName) {
		// Non-container input, including null, yields null rather than an exception.
		if (!(parent instanceof Container))
			return null;

		Container container = (Container) parent;

		/* Specific management cases */
		if (parent instanceof JMenu) {
			JMenu menu = (JMenu) parent;
			int nbMenu = menu.getItemCount();

			JMenuItem item;
			String itemName;
			for (int j = 0; j < nbMenu; j++) {
				item = menu.getItem(j);
				// getItem returns null for separators, hence the check.
				if (item != null) {
					itemName = item.getName();

					if (itemName != null && itemName.equals(componentName)) {
						return item;
					}

					Object go = getComponent(item, componentName);

					if (go != null) {
						return go;
					}
				}
			}
		} else if (parent instanceof JInternalFrame) {
			Component c;

			// Only the content pane is searched, so components in the menu bar or glass pane of
			// the internal frame are not found.
			container = ((JInternalFrame) parent).getContentPane();

			int nbComponents = container.getComponentCount();

			for (int i = 0; i < nbComponents; i++) {
				c = container.getComponent(i);
				if (c != null && c.getName() != null
						&& c.getName().equals(componentName)) {
					return c;
				}

				if (c instanceof Container) {
					Object child = getComponent(c, componentName);

					if (child != null) {
						return child;
					}
				}
			}
		} else if (parent instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) parent;
			String itemName = item.getName();

			if (itemName != null && itemName.equals(componentName)) {
				return item;
			}
		} else {

			/* Final Components management */
			int nbComponents = container.getComponentCount();
			Component c;

			for (int i = 0; i < nbComponents; i++) {
				c = container.getComponent(i);
				if (c != null && c.getName() != null
						&& c.getName().equals(componentName)) {
					return c;
				}

				if (c instanceof Container) {
					Object child = getComponent(c, componentName);

					if (child != null) {
						return child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Add a listener of class listenerClass, to component c targeting a callback
	 * of name callback in the controller controler. The listener is
	 * addded using a java proxy.
	 * 
	 * @param c
	 *            the component to add dynamic listener using reflection
	 * @param listenerClass
	 *            the reference to the listener class that the java proxy will
	 *            implements.
	 * @param controler
	 *            the target of the listener
	 * @param callbackMethodName
	 *            the callback function to call on events
	 */
	public void addListener(Object c, Class listenerClass,
			ControllerI controler, String callbackMethodName) {
		addRemoveListener(c, listenerClass, controler, callbackMethodName, "add");
	}

	/**
	 * Removes a listener to a component.
	 * 
	 * @param c
	 *            the component to remove the listener.
	 * @param listenerClass
	 *            the reference to the listener class that the java proxy will
	 *            implements.
	 * @param controler
	 *            the target of the listener
	 * @param callbackMethodName
	 *            the callback function given to addListener
	 */
	public void removeListener(Object c, Class listenerClass,
			ControllerI controler, String callbackMethodName) {
		addRemoveListener(c, listenerClass, controler, callbackMethodName,
				"remove");
	}

	/**
	 * that private method is the technical invariant code for the add-removeListener method.
	 * @param c The swing component the listener is attached to.
	 * @param listenerClass the interface the listener has to implement
	 * @param controler is the objet to dispatch action to
	 * @param callbackMethodName the method to call the controler
	 * @param todo is a string, add to add a listener <todo>Listener to c.
	 */
	private void addRemoveListener(Object c, Class listenerClass,
			ControllerI controler, String callbackMethodName, String todo) {
		try {
			/* Get the model component if necessary */
			Object target = c;
			// A non-Component argument makes this cast throw ClassCastException, which is caught
			// below and logged as a failed removal.
			Component component = (Component) c;
			/*
			 * Keep hash table of proxies per componentHashcode
			 */
			String key = component.hashCode() + "#" + controler.toString()
					+ "#" + listenerClass.getName();

			// These listeners belong on the document or model, not on the component itself, so the
			// call is redirected to that object.
			if (c instanceof JTextField
					&& listenerClass.equals(DocumentListener.class)) {
				target = ((JTextField) c).getDocument();
			} else if (c instanceof JTable
					&& listenerClass.equals(TableModelListener.class)) {
				target = ((JTable) c).getModel();
			} else if (c instanceof JTable
					&& listenerClass.equals(ListSelectionListener.class)) {
				target = ((JTable) c).getSelectionModel();
			} else if (c instanceof JTable
					&& listenerClass.equals(TableColumnModelListener.class)) {
				target = ((JTable) c).getColumnModel();
			}

			Object proxy = null;
			Class[] listenerClasses = { listenerClass };

			// Create the proxy when adding
			if (todo.equals("add")) {
				InteractionHandler handler = new InteractionHandler(controler,
						callbackMethodName);
				proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
						listenerClasses, handler);

				_proxies.put(key, proxy);
			} else { // the case is for "remove"
				// Removal needs the exact proxy instance created by the add; without an earlier
				// add the lookup returns null and only an error is logged. The map entry is kept
				// after removal.
				proxy = _proxies.get(key);
			}
			if (proxy != null) {
				Object[] args = { proxy };

				if (c instanceof JTable
						&& listenerClass.equals(TableColumnModelListener.class)) {
					// Invoke add/removeColumnModelListener on the column model
					ReflectUtilities.invoke(target, todo
							+ "ColumnModelListener", listenerClasses, args);
				} else {
					// For example, add and ActionListener give addActionListener on the target. A
					// failed call is only logged inside ReflectUtilities.invoke.
					ReflectUtilities.invoke(target, todo
							+ listenerClass.getSimpleName(), listenerClasses,
							args);
				}
			} else {
				LOGGER.error("cannot handle action for component "
						+ component.getName() + " in controller "
						+ controler.getClass().getName());
			}
		} catch (Exception e) {
			LOGGER.error("Cannot remove the listener", e);
		}
	}
}
