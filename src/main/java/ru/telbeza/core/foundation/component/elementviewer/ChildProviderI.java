package ru.telbeza.core.foundation.component.elementviewer;

import java.util.List;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.datatree.StringTreeNode;

/**
 * Interface to add children on PATHELEMENT
 * 
 */
public interface ChildProviderI {

	/**
	 * Enumeration for selection mode.
	 */
	public enum TreeSelectionMode {

		/** Selection behaves as in the file explorer */
		CLASSIC_SELECTION_MODE,

		/** if a node has sub nodes, selecting its parent selects all children */
		PARENT_SELECTION_MODE;

	}

	/**
	 * Checks for child.
	 * 
	 * @param e
	 *            the element.
	 * @return true, if successful
	 */
	public boolean hasChild(ElementModelI e);

	/**
	 * Gets the children nodes.
	 * 
	 * @param e
	 *            the element
	 * @return the list node
	 */
	public List<StringTreeNode> getChildrenNode(ElementModelI e);

	/**
	 * Sets the context.
	 * 
	 * @param context
	 *            the new context
	 */
	public void setContext(ContextI context);

	/**
	 * Gets the context.
	 * 
	 * @return the context
	 */
	public ContextI getContext();

	/**
	 * Checks if is visible for the <code>element</code>.
	 * 
	 * @param element
	 *            the element
	 * @return true, if is visible
	 */
	public boolean isVisible(ElementModelI element);

	/**
	 * Sets the selection mode.
	 * 
	 * @param mode
	 *            the mode
	 */
	public void setSelectionMode(TreeSelectionMode mode);

	/**
	 * Gets the selection mode.
	 * 
	 * @return the selection mode
	 */
	public TreeSelectionMode getSelectionMode();

}
