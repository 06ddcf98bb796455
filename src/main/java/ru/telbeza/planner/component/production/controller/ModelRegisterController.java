/*
 * Shows the registers of one model file from a production board and can push a selection back to
 * the board's jobs table. start stores the given register list under the model's name and,
 * depending on the outcome, shows an error, an information message or the ModelRegisterView, which
 * receives the stored map and the missing registers. exportSelection maps the rows selected in the
 * view's spreadsheet to cells of the jobs table. It reaches that table through the
 * ProductionBoardController that launched this controller.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.component.production.view.ModelRegisterView;
import ru.telbeza.planner.component.production.view.ProductionBoardTableModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.GDController;
import ru.telbeza.toolkit.gui.sortfiltertable.SortFilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortTable;
import ru.telbeza.utils.Translator;

public class ModelRegisterController extends GDController {

	private static final Logger LOGGER = Logger.getLogger(ModelRegisterController.class);
    
	/**
	 * Created on the first load and keyed by model file name.
	 */
	private HashMap<String, List<Object>>	_modelsData = null;
	
	private ProductionBoardModel			_model;
	private ProductionBoardController		_prCont;
	private ModelRegisterView				_view;
	private List<Object>					regsFromModel = null;
	private Node							_elementFile= null;
	private List<Object>					_missingRegs = null;
	
	public ModelRegisterController(
			final GDContext GDCONTEXT,			
			ProductionBoardController prCont,
			ProductionBoardModel model,
			Node elementFile,
			List<Object> regsInTable,
			List<Object> missingRegs)
	{
		super(GDCONTEXT);
		_prCont = prCont;
		_model = model;
		regsFromModel = regsInTable;
		_elementFile = elementFile;
		_missingRegs = missingRegs;
	}	

	/**
	 * Returns 0 after storing the list, 1 for an empty list with nothing stored, or -1 when any
	 * exception is thrown, such as for a null list.
	 */
	private int loadRegistersForModel(List<Object> regsFromModel,
			String modelName) 
	{
		try {
			if (_modelsData == null)
				_modelsData = new HashMap<String, List<Object>>();
			if(regsFromModel.size() == 0) return 1;
			_modelsData.put(modelName, regsFromModel);
		} catch (Exception e) {
			LOGGER.error("Cannot load the registers", e);
			return -1;
		}
		return 0;
	}
	
	@Override
	public boolean start() {
		
		// On -1 or 1 the controller is passivated after the message and no view is created, which
		// is why stop checks the view for null.
		int stat = loadRegistersForModel(regsFromModel, _elementFile.getName());
		if (stat == -1) {
			JOptionPane.showMessageDialog(
					(Component) _prCont.getMask().getRootComponent(),
					Translator.translate("CANNOT_FIND_REGISTERS_VALUES_FROM_ORACLE"),
					Translator.translate("ERROR"),
					JOptionPane.ERROR_MESSAGE
			);
			passivate();
		} else
		if (stat == 1) {
			JOptionPane.showMessageDialog(
					(Component) _prCont.getMask().getRootComponent(),
					Translator.translate("THERE_A_NOT_REGISTERS_IN_THIS_MODEL"),
					Translator.translate("INFORMATION"),
					JOptionPane.INFORMATION_MESSAGE
			);			
			passivate();
		} else {
			_view = new ModelRegisterView(
					_model, 
					_modelsData,
					_elementFile.getName(),
					_missingRegs,
					_prCont);		
			
			_view.init();
			_view.showView();
			
			String maskName = _view.getMask().getName();
			// The export action can only be bound once the view exists, because its mask name is
			// needed.
			addTargetAction(maskName, "EXPORT_SELECTION", ActionListener.class, "exportSelection");
		}			
		return true;
	}
	
	@Override
	public boolean stop() {
		if (_view != null) _view.hideView();
		return true;
	}
	/**
	 * Clears the selection in the jobs table and in the sort table of the currently selected tab.
	 * It then selects, in this model's column of the jobs table, the rows that match the
	 * spreadsheet selection.
	 */
	public void exportSelection(Message message) {
		try {
			SpreadSheet sps = _view.getSps();
			
			JTable jobsTable =(JTable) _prCont.getMask().getComponent("JOBS_TABLE");
			// Returns quietly when the jobs table is absent or the model file is not found in the
			// board model.
			if (jobsTable == null) return ;
			int indexModel = _model.getIndexOfModel(_elementFile);
			if (indexModel == -1) return ;
			jobsTable.clearSelection();
			JTabbedPane allViews = _prCont.getPrView().getPrViewView().getAllViews();
			int select = allViews.getSelectedIndex();
			SortFilterTable sortFilterTab = (SortFilterTable)allViews.getComponentAt(select);
			SortTable sortTab = sortFilterTab.getSortTable();
			sortTab.clearSelection();
			
			// The model index is shifted by two and then converted to a view column, so a column
			// moved by the user is still found.
			int indexTabCol = jobsTable.convertColumnIndexToView(indexModel+2);
				
			// The selections above are already cleared even when no spreadsheet is present.
			if (sps == null) return;
			int[] indexSelection = sps.getAccessor().getSelectedRows();
			
			if (indexSelection.length != 0) {
				
				ProductionBoardTableModel model = (ProductionBoardTableModel)jobsTable.getModel();
				
				// Each spreadsheet row is translated to a jobs table row. changeSelection with
				// toggle true and extend false toggles that cell, so after the clear each distinct
				// row is added to the selection.
				for (int indModel : indexSelection) {
						int ind = model.getIndexOfTable(indModel);	
						jobsTable.changeSelection(ind, indexTabCol, true, false);
				}
			} else {
				JOptionPane.showMessageDialog(
						(Component) _prCont.getMask().getRootComponent(),
						Translator.translate("PLEASE_SELECT_SOME_PROFILES"),
						Translator.translate("INFORMATION"),
						JOptionPane.INFORMATION_MESSAGE
				);
				return;
			}		
		} catch (Exception e) {
			LOGGER.error("exportSelection ", e);
		}
	}
}
