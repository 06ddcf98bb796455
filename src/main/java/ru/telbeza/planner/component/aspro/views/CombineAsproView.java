/*
 * Builds and drives the dialog for combining profile tables. The constructor registers a mask
 * named after the model's table id under the parent mask. initView fills three of the mask's
 * panels with element viewers: one for every table from the model, one for the chosen parent
 * tables and one for the combined result, each tied to a CombineTableChildProvider of a different
 * type. updateView then reacts to model messages about nodes of type "profiles" by adding,
 * replacing or removing entries in the first two viewers. initView must run before any message
 * arrives, because the viewer fields stay null until then.
 */
package ru.telbeza.planner.component.aspro.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewer;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerPanel;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.controllers.CombineAsproController;
import ru.telbeza.planner.component.aspro.gui.CombineAsproGUI;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * View of the dialog used to combine profile tables.
 */
public class CombineAsproView extends GDComponent {

	private static final Logger LOG = Logger.getLogger(CombineAsproView.class);

	/**
	 * Same object as the one passed to setModel, kept with its AsproModel type so its calls need
	 * no cast.
	 */
	private AsproModel model_ = null;

	/**
	 * Mask registered by the constructor; its named components supply the panels and text field
	 * used by initView, and showView and hideView show and hide it.
	 */
	private Mask _mask = null;

	/**
	 * Viewer of every table; null until initView, and edited by addNode, deleteNode and
	 * updateNode.
	 */
	private ElementViewer elementViewerAllTables_;

	/**
	 * Viewer of the chosen parent tables, starting empty; deleteNode and updateNode edit it,
	 * addNode does not.
	 */
	private ElementViewer elementViewerSelTables_;

	/**
	 * Viewer of the combined table, starting empty; its children come from the COMBINE_TABLE
	 * provider.
	 */
	private ElementViewer elementViewerCombTable_;

	/**
	 * @param ctx
	 * @param model
	 * @param parentMaskName
	 */
	public CombineAsproView(GDContext ctx, AsproModel model, String parentMaskName) {

		super(ctx);

		// setModel runs first because createModel returns getModel() and each child provider built
		// in initView reads getModel() in its constructor.
		setModel(model);
		model_ = model;
		// Appending the table id gives each table its own mask, e.g. table 42 yields
		// COMBINE_ASPRO_DIALOG42, so the mask fetched next belongs to this table.
		String _maskName = "COMBINE_ASPRO_DIALOG" + model.getNodeTable().getId();
		MaskManager.instance().register(_maskName, parentMaskName, CombineAsproGUI.class);
		_mask = MaskManager.instance().get(_maskName);

	}

	@Override
	public void initView() {

		JPanel allTablePanel_ = (JPanel) _mask.getComponent("ALL_TABLE_PANEL");

		Map<String, ElementModelI> allTablesModel_ = model_.getAllTables();

		elementViewerAllTables_ = new ElementViewer(allTablePanel_, true, allTablesModel_,
				Translator.translate("ASPRO_COMBINE_ALL_TABLES"), new CombineTableChildProvider(this, "ALL_TABLE"));

		// Emptying the panel before the viewer's GUI is added to its centre leaves only this
		// viewer in it, even if initView runs again.
		allTablePanel_.removeAll();
		elementViewerAllTables_.setContext(getContext());
		elementViewerAllTables_.setStyle(ElementViewerModel.ELEMENT_TREE_STYLE);
		((ElementViewerPanel) elementViewerAllTables_.getGUI()).getStyleButton().setVisible(false);
		elementViewerAllTables_.setVisible(true);
		allTablePanel_.add((JComponent) elementViewerAllTables_.getGUI(), BorderLayout.CENTER);
		allTablePanel_.validate();

		JPanel selectedTablePanel_ = (JPanel) _mask.getComponent("SELECTED_TABLE_PANEL");
		// A fresh empty map is passed on each call, so the parent-table viewer starts with no
		// entries.
		Map<String, ElementModelI> selectedElement = new HashMap<String, ElementModelI>();
		selectedTablePanel_.removeAll();
		elementViewerSelTables_ = new ElementViewer(selectedTablePanel_, true, selectedElement,
				Translator.translate("ASPRO_COMBINE_PARENT_TABLES"), new CombineTableChildProvider(this,
						"SELECT_TABLE"));
		elementViewerSelTables_.setContext(getContext());
		elementViewerSelTables_.setStyle(ElementViewerModel.ELEMENT_TREE_STYLE);
		((ElementViewerPanel) elementViewerSelTables_.getGUI()).getStyleButton().setVisible(true);
		elementViewerSelTables_.setVisible(true);
		selectedTablePanel_.add((JComponent) elementViewerSelTables_.getGUI(), BorderLayout.CENTER);
		selectedTablePanel_.validate();

		JPanel combineTablePanel_ = (JPanel) _mask.getComponent("COMBINE_TABLE_PANEL");
		JTextField nameTable_ = (JTextField) _mask.getComponent("TABLE_NAME");
		nameTable_.setText(model_.getTableName());
		HashMap<String, ElementModelI> combineTable = new HashMap<String, ElementModelI>();
		// Only the child at index 1 is removed, and index 0 stays in place; with fewer than two
		// children getComponent throws, which is logged and does not stop the set-up.
		try {
			JComponent comp = (JComponent) combineTablePanel_.getComponent(1);
			if (comp != null) {
				combineTablePanel_.remove(1);
			}
		} catch (Exception e) {
			LOG.error("Failed to remove component in panel for combined table", e);
		}
		elementViewerCombTable_ = new ElementViewer(combineTablePanel_, true, combineTable, Translator
				.translate("ASPRO_COMBINE_TABLE"), new CombineTableChildProvider(this, "COMBINE_TABLE"));
		elementViewerCombTable_.setContext(getContext());
		elementViewerCombTable_.setStyle(ElementViewerModel.ELEMENT_TREE_STYLE);
		((ElementViewerPanel) elementViewerCombTable_.getGUI()).getStyleButton().setVisible(true);
		elementViewerCombTable_.setVisible(true);
		combineTablePanel_.add((JComponent) elementViewerCombTable_.getGUI(), BorderLayout.CENTER);
		combineTablePanel_.validate();

	}

	@Override
	public void updateView() {

		// Only the first element of the user-data list is read, and it is acted on only when it is
		// a Node of type "profiles"; any other message type is ignored.
		Message message = getModelMessage();

		if (message != null && message.getType().equals("UPDATE_DATA")) {

			List data = (List) message.getUserData();
			Object o = data.get(0);
			if (o instanceof Node) {

				Node nodeRef = (Node) o;

				if (nodeRef.getType().equals("profiles")) {

					updateNode(nodeRef);

				}

			}

		} else

		if (message != null && message.getType().equals("INSERT_DATA")) {

			List data = (List) message.getUserData();
			Object o = data.get(0);
			if (o instanceof Node) {

				Node nodeRef = (Node) o;

				if (nodeRef.getType().equals("profiles")) {

					addNode(nodeRef);

				}

			}

		}

		else

		if (message != null && message.getType().equals("DELETE_DATA")) {

			List data = (List) message.getUserData();
			Object o = data.get(0);
			if (o instanceof Node) {

				Node nodeRef = (Node) o;

				if (nodeRef.getType().equals("profiles")) {

					deleteNode(nodeRef);

				}

			}

		}

	}

	/**
	 * Wraps the node in a new element, appends it to the all-tables content and passes the list
	 * back through setContent so the viewer shows it; the parent-tables viewer is not touched.
	 */
	public void addNode(Node nodeRef) {

		// ajout dans la pogressiontree des tables profil (liste de tous les node table profil affichee
		// dans le jtree
		CombineTableModelElement elNew = new CombineTableModelElement(nodeRef);
		// mettre a jour l'elementViewerAllTables
		ElementViewerModel modelAllTable = (ElementViewerModel) elementViewerAllTables_.getModel();
		List<ElementModelI> dataAllTable = modelAllTable.getContent();
		dataAllTable.add(elNew);
		elementViewerAllTables_.setContent(dataAllTable, "All Tables");

	}

	/**
	 * Removes the first element whose node id matches from the parent-tables list, then from the
	 * all-tables list, and passes each list back with setContent; a list without a match is left
	 * as it was. Every element in both lists must be a CombineTableModelElement, or the cast
	 * fails.
	 */
	public void deleteNode(Node nodeRef) {

		// mettre a jour l'elementViewerSelTables si la node etait une table parent
		ElementViewerModel modelSelectedTable = (ElementViewerModel) elementViewerSelTables_.getModel();
		List<ElementModelI> dataSelectedTable = modelSelectedTable.getContent();
		for (int i = 0; i < dataSelectedTable.size(); i++) {

			CombineTableModelElement el = (CombineTableModelElement) dataSelectedTable.get(i);
			Node node = el.getNode();
			if (node.getId() == nodeRef.getId()) {
				dataSelectedTable.remove(i);
				// Stopping after the first match also avoids the index shift that remove(i) causes
				// for the following element.
				break;
			}
		}
		elementViewerSelTables_.setContent(dataSelectedTable, "Selected Tables");

		// mettre a jour l'elementViewerAllTables
		ElementViewerModel modelAllTable = (ElementViewerModel) elementViewerAllTables_.getModel();
		List<ElementModelI> dataAllTable = modelAllTable.getContent();
		for (int i = 0; i < dataAllTable.size(); i++) {

			CombineTableModelElement el = (CombineTableModelElement) dataAllTable.get(i);
			Node node = el.getNode();
			if (node.getId() == nodeRef.getId()) {
				dataAllTable.remove(i);
				break;
			}
		}
		elementViewerAllTables_.setContent(dataAllTable, "All Tables");

	}

	/**
	 * Replaces the element with the matching node id in each list by a wrapper around the new
	 * node, so it reads its name from the new node. The same new element object ends up in both
	 * lists.
	 */
	public void updateNode(Node nodeRef) {

		// mettre a jour l'elementViewer si la node etait une table parent
		ElementViewerModel modelSelectedTable = (ElementViewerModel) elementViewerSelTables_.getModel();
		List<ElementModelI> dataSelectedTable = modelSelectedTable.getContent();
		CombineTableModelElement elNew = new CombineTableModelElement(nodeRef);
		for (int i = 0; i < dataSelectedTable.size(); i++) {

			CombineTableModelElement el = (CombineTableModelElement) dataSelectedTable.get(i);
			Node node = el.getNode();
			if (node.getId() == nodeRef.getId()) {
				dataSelectedTable.set(i, elNew);
				break;
			}
		}

		// mettre a jour l'elementViewerAllTables
		ElementViewerModel modelAllTable = (ElementViewerModel) elementViewerAllTables_.getModel();
		List<ElementModelI> dataAllTable = modelAllTable.getContent();
		for (int i = 0; i < dataAllTable.size(); i++) {

			CombineTableModelElement el = (CombineTableModelElement) dataAllTable.get(i);
			Node node = el.getNode();
			if (node.getId() == nodeRef.getId()) {
				dataAllTable.set(i, elNew);
				break;
			}
		}

	}

	/**
	 * @return the mask of the dialog
	 */
	public Mask getMask() {

		return _mask;
	}

	@Override
	public void hideView() {

		_mask.hide();
	}

	@Override
	public void showView() {

		_mask.show();

	}

	@Override
	public boolean initSource() {

		return true;
	}

	@Override
	protected ControllerI createDefaultController() {

		// The controller receives this table's mask name, and setView links it back to this view.
		CombineAsproController _controller = new CombineAsproController((GDContext) getContext(), model_, _mask.getName());

		_controller.setView(this);

		return _controller;
	}

	@Override
	protected ModelI createModel() {

		// Returns the model already set in the constructor rather than building a new one.
		return getModel();
	}

	@Override
	protected Component createSource(Object parent) {

		// No source component is built here; the dialog's components come from the mask.
		return null;
	}

	@Override
	protected void createSubComponent() {

	}

	/**
	 * @return the elementViewerAllTab
	 */
	public ElementViewer getElementViewerAllTab() {

		return elementViewerAllTables_;
	}

	/**
	 * @param elementViewerAllTab
	 *            the elementViewerAllTab to set
	 */
	public void setElementViewerAllTab(ElementViewer elementViewerAllTab) {

		// Replacing a viewer changes which one addNode, deleteNode and updateNode edit.
		this.elementViewerAllTables_ = elementViewerAllTab;
	}

	/**
	 * @return the elementViewerSelTab
	 */
	public ElementViewer getElementViewerSelTab() {

		return elementViewerSelTables_;
	}

	/**
	 * @param elementViewerSelTab
	 *            the elementViewerSelTab to set
	 */
	public void setElementViewerSelTab(ElementViewer elementViewerSelTab) {

		this.elementViewerSelTables_ = elementViewerSelTab;
	}

	/**
	 * @return the elementViewerCombTab
	 */
	public ElementViewer getElementViewerCombTab() {

		return elementViewerCombTable_;
	}

	/**
	 * @param elementViewerCombTab
	 *            the elementViewerCombTab to set
	 */
	public void setElementViewerCombTab(ElementViewer elementViewerCombTab) {

		this.elementViewerCombTable_ = elementViewerCombTab;
	}

}
