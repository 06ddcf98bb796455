package ru.telbeza.core.foundation.component.datatree;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import ru.telbeza.core.foundation.common.StringIconData;

/**
 * Tree node shown as a name with an icon (a StringIconData); the node's user object is the name,
 * and the data it stands for is kept apart as its user information.
 */
public class StringTreeNode extends DefaultMutableTreeNode {

	private StringIconData data_;
	private Object userInformation_;

	/**
	 * Root-style node with no data, so getIcon returns null.
	 */
	public StringTreeNode() {
		super();
	}

	public StringTreeNode(StringIconData data, Object userInformation) {
		// The name becomes the user object, so the default tree rendering shows it. Null data
		// gives a node with a null user object.
		super(data == null ? null : data.getName());
		data_ = data;
		userInformation_ = userInformation;
	}

	public StringTreeNode(String name, Object userInformation) {
		// Wraps the name in data without an icon, so getIcon returns null.
		this(new StringIconData(name, null), userInformation);
	}

	public StringIconData getData() {
		return data_;
	}

	public Icon getIcon() {
		return data_ == null ? null : data_.getIcon();
	}

	public Object getUserInformation() {
		return userInformation_;
	}

	public void setUserInformation(Object userInformation) {
		userInformation_ = userInformation;
	}

	/**
	 * Raw, so that callers may take the children as an Enumeration of StringTreeNode.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Enumeration children() {
		return super.children();
	}
}
