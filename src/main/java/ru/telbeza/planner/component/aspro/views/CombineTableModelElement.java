/*
 * Adapts either a table Node or a Profil to the element-viewer model. It carries an order value
 * that the COMBINE_TABLE provider uses to find the next table in the model's order, and a
 * parent-table id set on SELECT_TABLE profile elements. Most display hooks return null, and
 * setName does nothing.
 */
package ru.telbeza.planner.component.aspro.views;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.Icon;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * Element of the combine trees, wrapping either a table node or a profile.
 */
public class CombineTableModelElement implements ElementModelI {

	private Profil _profil = null;

	private Node _node = null;

	/**
	 * Captured once at construction and used only by compareTo; getName reads the wrapped object
	 * each time, so a later rename shows in getName but not in sorting.
	 */
	private String _name;

	/**
	 * Defaults to 0; the child provider reads it and starts from the table at order + 1.
	 */
	private int order = 0;

	/**
	 * Defaults to 0; the SELECT_TABLE provider sets it to the profile's table id.
	 */
	private int id_parent;

	/**
	 * @param node
	 */
	public CombineTableModelElement(Node node) {

		_node = node;
		_name = node.getName();
	}

	/**
	 * @param profil
	 */
	public CombineTableModelElement(Profil profil) {

		_profil = profil;
		_name = profil.getName();
	}

	@Override
	public Icon getIcon() {

		return null;
	}

	@Override
	public String getName() {

		// The node wins when both are set, which happens after setNode on a profile element.
		return _node != null ? _node.getName() : _profil.getName();
	}

	@Override
	public <T> List<T> getProperty(String elementID, Class<T> clazz) {

		return null;
	}

	@Override
	public String getTooltip(ContextI context) {

		return null;
	}

	@Override
	public Icon getTreeIcon() {

		return null;
	}

	@Override
	public boolean isSelectable(ContextI context) {

		return true;
	}

	@Override
	public void setName(String name) {

	}

	@Override
	public int compareTo(ElementModelI o) {

		return this._name.compareTo(o.getName());
	}

	public Node getNode() {

		return _node != null ? _node : null;
	}

	public Profil getProfil() {

		return _profil != null ? _profil : null;
	}

	/**
	 * @param node
	 *            the node to set
	 */
	public void setNode(Node node) {

		// The cached name is not refreshed, so compareTo keeps the name from construction.
		this._node = node;
	}

	/**
	 * @return the order
	 */
	public int getOrder() {

		return order;
	}

	/**
	 * @param order
	 *            the order to set
	 */
	public void setOrder(int order) {

		this.order = order;
	}

	/**
	 * @return the id_parent
	 */
	public int getId_parent() {

		return id_parent;
	}

	/**
	 * @param id_parent
	 *            the id_parent to set
	 */
	public void setId_parent(int id_parent) {

		this.id_parent = id_parent;
	}

	@Override
	public Font getFont() {

		return null;
	}

	@Override
	public Color getForegroundColor() {

		return null;
	}

}
