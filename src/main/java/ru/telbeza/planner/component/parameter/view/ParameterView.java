/*
 * Shows a node's parameters (Common objects) in a sortable six-column JTable placed inside a mask
 * that each instance registers with MaskManager. The constructor registers the mask. createTable
 * builds the headers, the table model, the renderers and the header sort listeners inside it.
 * updateView refreshes the frame title and the cached _commons list from the ParameterModel when a
 * model message arrives. Cell reads go through getData, which maps column numbers to Common
 * fields, while writes go straight to the model's setData; the selection helpers turn selected row
 * indices into Common objects.
 */
package ru.telbeza.planner.component.parameter.view;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.views.ColumnComparator;
import ru.telbeza.planner.component.common.SortTableView;
import ru.telbeza.planner.component.parameter.controller.ParameterController;
import ru.telbeza.planner.component.parameter.gui.ParameterHeaderListener;
import ru.telbeza.planner.component.parameter.gui.ParameterHeaderRenderer;
import ru.telbeza.planner.component.parameter.gui.ParameterHeaderSortButton;
import ru.telbeza.planner.component.parameter.gui.ParameterPanel;
import ru.telbeza.planner.component.parameter.gui.ParameterRenderer;
import ru.telbeza.planner.component.parameter.model.ParameterColumnComparator;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class ParameterView extends SortTableView {
	private String _header[] = null;
	private ParameterModel _model;
	private ProjectModel _pmodel;
	private List<Common> _commons;
	private String _maskName;
	/**
	 * Shared by all instances and incremented by every constructor, so two views of the same node
	 * still register masks under different names.
	 */
	private static int _maskCount=1;
	private Container _parent;

	public ParameterView(GDContext ctx, ProjectModel pmodel, ParameterModel model) {
		super(ctx);
		// Combines the node id with the counter; for example, node 7 in the third view created
		// gives PARAMETER_PANEL_7_3.
		_maskName = "PARAMETER_PANEL_" + model.getNode().getId() + "_" + _maskCount;
		_model = model;
		_pmodel = pmodel;
		setModel(_model);
		MaskManager.instance().register(_maskName, "MAINFRAME", ParameterPanel.class);
		_maskCount++;
	}

	protected ControllerI createDefaultController() {
		ParameterController ctrl = new ParameterController((GDContext)getContext(), _pmodel, (ParameterModel)getModel(), _maskName);
		ctrl.setView(this);
		return ctrl;
	}


	protected Component createSource(Object parent) {
		// The source component is the FLOWCHART_PANEL inside the mask, so the mask must already be
		// registered, which the constructor does.
		return (Component)MaskManager.instance().get(_maskName).getComponent("FLOWCHART_PANEL");
	}

	protected void createSubComponent() {
	}

	protected ModelI createModel() {
		return getModel();
	}

	public void initView() {
		super.initView();
	}


	/**
	 * Returns "" instead of null for an empty list, a null entry or a null field, and also for any
	 * column number outside 0 to 5. Row i indexes _commons directly, so callers pass a data index,
	 * not a displayed row.
	 */
	public Object getData(int i, int j) {
		if(_commons.isEmpty())
			return "";
		Common c = _commons.get(i);
		if(c == null)
			return "";
		Object value = null;
		if(j == 0)
			value = _model.getCommonLock(c);
		else if(j == 1)
			value = c.getName();
		else if(j == 2)
			value = c.getDescription();
		else if(j == 3)
			value = c.getValue();
		else if(j == 4)
			value = c.getCategory();
		else if(j == 5)
			value = _model.getCommonOrigin(c);
		return (value == null ? "" : value);
	}

	public int getNbData() {
		return (_commons == null? 0 : _commons.size());
	}
	
	public void setData(int i, int j,Object o) {
		_model.setData(i, j, o);
	}
	//sort column
	protected void sort(Vector index, int column, boolean isAscent) {

		// Column 1 (the names) is sorted with ParameterColumnComparator over the table model;
		// every other column uses the generic ColumnComparator over this view.
		if (column == 1)
			Collections.sort(index, new ParameterColumnComparator(column, isAscent, _sortTableModel));
		else
			Collections.sort(index, new ColumnComparator(column, isAscent, (SortTableView) this));
	}

	public void resetSort()
	{
		// Restores the default order: ascending on column 1.
		_lastSort=1;
		_isAscent=true;
	}


	public void updateView() {
		// A model without a node hides the view instead of refreshing it.
		if(((ParameterModel)getModel()).getNode() == null)
			setVisible(false);
		else {
			((JFrame)MaskManager.instance().get(_maskName).getRootComponent()).setTitle(Translator.translate("PARAMETERS") + ": " + _pmodel.getFullPath(_model.getNode()));
			_commons = _model.getCommons();
			// Only inserts and deletes change the row count, so only they rebuild the table
			// structure, the row index map and the column widths. Other messages just reread
			// _commons and repaint.
			if(getModelMessage().getType().equals("INSERT_DATA")
			|| getModelMessage().getType().equals("DELETE_DATA")) {
				if(_model.getNode() == null) {
					setVisible(false);
					((JFrame)_parent).dispose();
					return;
				}
				_sortTableModel.fireTableStructureChanged();
				_sortTableModel.fireTableDataChanged();
				super.updateRVIndices();
				super.updateView();
				// Widths are applied only when the model reports columns; with no data
				// getColumnCount is 0, and getColumn(0) on the empty column model would throw.
				if (_sortTableModel.getColumnCount() > 0)
					updateColumnWidthForTable();
			}
			_table.repaint();
		}
	}
	
	public void hideView() {
		Mask tablePanel = MaskManager.instance().get(_maskName);
		tablePanel.hide();
		MaskManager.instance().removeMask(_maskName);
	}

	public void showView() {
		Mask tablePanel = MaskManager.instance().get(_maskName);
		tablePanel.show();
	}

	// cree le composant swing JTable qui represente la vue dans le gestionnaire de parametre
	protected void createTable() {
		_commons = _model.getCommons();
		// The mask's root component is treated as a JFrame; a null root only skips setting the
		// title.
		_parent = (JFrame)MaskManager.instance().get(_maskName).getRootComponent();
		if(_parent != null)
			((JFrame)_parent).setTitle(Translator.translate("PARAMETERS") + ": " + _pmodel.getFullPath(_model.getNode()));

		int ncol = 6;
		_header = new String[ncol];

		_header[0] = Translator.translate("ASPRO_LOCK_UNLOCK");
		_header[1] = Translator.translate("MNEMO");
		_header[2] = Translator.translate("TITLE");
		_header[3] = Translator.translate("VALUE");
		_header[4] = Translator.translate("CATEGORY");
		_header[5] = Translator.translate("ORIGIN");

		// ParameterTableModel keeps its column count at 0 until the view holds data.
		_sortTableModel = new ParameterTableModel(this, _header);	// creation d'un modele de table
		
		Mask tablePanel = MaskManager.instance().get(_maskName);
		_table = (JTable) tablePanel.getComponent("PARAMETER_TABLE");
		_table.setModel(_sortTableModel);
		_table.setDefaultRenderer(Object.class, new ParameterRenderer(_sortTableModel));
		//set sizes of columns in the table
		if (_sortTableModel.getColumnCount() > 0)
			updateColumnWidthForTable();
		//make listener of header
		JTableHeader header = _table.getTableHeader();
		// One sort button object is shared by the header renderer and the header listener, so the
		// drawn sort state and the click handling use the same object.
		ParameterHeaderRenderer renderer = new ParameterHeaderRenderer();
		ParameterHeaderSortButton sorter = new ParameterHeaderSortButton(_table, renderer);
		renderer.setCellRenderer(sorter);
		header.setDefaultRenderer(renderer);
		ParameterHeaderListener hl = new ParameterHeaderListener(header, sorter, this);
		header.addMouseListener(hl);
		header.addMouseMotionListener(hl);
	}
	
	public void updateColumnWidthForTable() {
		_table.getColumnModel().getColumn(0).setPreferredWidth(100);
		_table.getColumnModel().getColumn(1).setPreferredWidth(100);
		_table.getColumnModel().getColumn(2).setPreferredWidth(150);
		_table.getColumnModel().getColumn(3).setPreferredWidth(100);
		_table.getColumnModel().getColumn(4).setPreferredWidth(100);
		_table.getColumnModel().getColumn(5).setPreferredWidth(150);
	}

	public String getColumnName(int column) {
		return _header[column];
	}

	public List<Common> getSelection() {
		ArrayList<Common> commons = new ArrayList<Common>();
		// Selected indices index _commons directly; a null selection gives an empty list.
		int selection[] = getDataSelection();
		if(selection != null) {
			for(int i = 0; i < selection.length; i++)
				commons.add(_commons.get(selection[i]));
		}
		return commons;
	}
	
	/**
	 * An idDatabase of 0 keeps every selected common; any other value keeps only those whose
	 * getIdent_table equals it.
	 */
	public ArrayList<Common> getThisLevelSelected(int idDatabase){
		ArrayList<Common> selected_profiles = new ArrayList<Common>();
		List<Common> commons = getSelection();
		for(int j = 0; j < commons.size(); j++){
			Common common = commons.get(j);
			if(idDatabase==0 || idDatabase == common.getIdent_table() )
				selected_profiles.add(common);
		}	
		return selected_profiles;
	}
	
}
