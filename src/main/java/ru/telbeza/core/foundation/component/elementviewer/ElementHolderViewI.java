package ru.telbeza.core.foundation.component.elementviewer;

import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * <code>ElementHolderViewI</code> define methods for a view. A ElementHolderViewI show Elements according to business rules (normal style, LookAndFeel,
 * model,...).
 * 
 */
public interface ElementHolderViewI {

	/** Signal name associated to a select all. */
	public static final String SELECT_ALL_SIGNAL = "SELECT_ALL_SIGNAL";

	/** Signal name associated to a deselect all. */
	public static final String DESELECT_ALL_SIGNAL = "DESELECT_ALL_SIGNAL";

	/** Signal name associated to a change selection. */
	public static final String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL";

	/** Signal name associated to a double click in GUI. */
	public static final String DOUBLE_CLICK_SIGNAL = "DOUBLE_CLICK_SIGNAL";

	/** Signal name associated to a right click in GUI. */
	public static final String RIGHT_CLICK_SIGNAL = "RIGHT_CLICK_SIGNAL";

	/** Signal name associated to a ctrl double click in GUI. */
	public static final String CTRL_DOUBLE_CLICK_SIGNAL = "CTRL_DOUBLE_CLICK_SIGNAL";

	/** Signal name associated to a middle click on an object in GUI. */
	public static final String MIDDLE_CLICK_SIGNAL = "MIDDLE_CLICK_SIGNAL";

	/**
	 * set the content of the holder.
	 * 
	 * @param content
	 *            the content of the holder
	 */
	public void setContent(List<ElementModelI> content);

	/**
	 * Return the selection of elements.
	 * 
	 * @return the list of element selected
	 */
	public List<ElementModelI> getSelection();

	/**
	 * Clear the selection.
	 */
	public void clearSelection();

	/**
	 * Select all elements of the element holder.
	 */
	public void setSelectAll();

	/**
	 * add a list of elements to the selection.
	 * 
	 * @param elements
	 *            the given list of elements.
	 */
	public void setSelection(List<ElementModelI> elements);

	/**
	 * return the root component of the view.
	 * 
	 * @return the gui component
	 */
	public JComponent getComponent();

	/**
	 * Highlight a pattern.
	 * 
	 * @param pattern
	 *            the pattern
	 */
	public void highlightSearchPattern(Pattern pattern);

	/**
	 * Go to the next occurrence for highlighted pattern.
	 */
	public void hightlightNextOccurrence();

	/**
	 * Set the context.
	 * 
	 * @param context
	 *            the context
	 */
	public void setContext(ContextI context);

	/**
	 * Dispose the view.
	 */
	public void dispose();

	/**
	 * Connect a listener on selection changed.
	 * 
	 * @param signalTypeEvent
	 *            SELECT_ALL_SIGNAL for a select All
	 *            DESELECT_ALL_SIGNAL for a deselect all
	 *            CHANGE_SELECTION_SIGNAL for change selection.
	 *            all<SignalEvent.content> ElementHolder only
	 * @param listener
	 *            the given <code>listener</code>
	 * @return the connection
	 */
	public Connection connectSelectionChanged(String signalTypeEvent, SignalListener listener);

	/**
	 * Connect a listener on DOUBLE CLICK.
	 * 
	 * @param listener
	 *            the given <code>listener</code>
	 * @return the connection
	 */
	public Connection connectDoubleClick(SignalListener listener);

	/**
	 * Connect a listener on RIGHT CLICK.
	 * 
	 * @param listener
	 *            the given <code>listener</code>
	 * @return the connection
	 */
	public Connection connectRightClick(SignalListener listener);

	/**
	 * Connect a listener on MIDDLE CLICK.
	 * 
	 * @param listener
	 *            the given <code>listener</code>
	 * @return the connection
	 */
	public Connection connectMiddleClick(SignalListener listener);

	/**
	 * Connect a listener on CTRL_DOUBLE CLICK.
	 * 
	 * @param listener
	 *            the given <code>listener</code>
	 * @return the connection
	 */
	public Connection connectCtrlDoubleClick(SignalListener listener);

	/**
	 * Return the number of elements in the content.
	 * 
	 * @return the element count
	 */
	public int getElementCount();

	/**
	 * Return the number of selected elements.
	 * 
	 * @return the selection count
	 */
	public int getSelectionCount();

}
