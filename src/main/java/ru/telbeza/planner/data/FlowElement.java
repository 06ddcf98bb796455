package ru.telbeza.planner.data;

/**
 * Common part of the flow chart elements (Node, Link, Property): the element identifier
 * and the identifier of its parent element.
 */
public class FlowElement {

	/** Element identifier. */
	protected int id;

	/** Identifier of the parent element. */
	protected int parentId;

	public FlowElement() {
		super();
	}

	/**
	 * Copy constructor: copies the identifiers of the source element.
	 * @param source element to copy.
	 */
	public FlowElement(FlowElement source) {
		// Copies only id and parentId. The source must not be null.
		id = source.id;
		parentId = source.parentId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}
