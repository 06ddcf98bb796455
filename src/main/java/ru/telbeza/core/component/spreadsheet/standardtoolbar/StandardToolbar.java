/*
 * Provides the spreadsheet's standard toolbar as a plugin. It owns go-to-line, find/replace and
 * expression sub-components and shows or hides its buttons from a StandardToolbarConfig. One
 * shared SignalListener handles signals from the go-to-line and find/replace components and
 * selection changes from the UI accessor, and turns them into selection changes or a cell
 * replacement on the table model. updateModel passes a new table model down to the sub-components,
 * and dispose removes the selection connection before it disposes them.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

import ru.telbeza.core.component.spreadsheet.GaiaCell;
import ru.telbeza.core.component.spreadsheet.SpreadSheetContext;
import ru.telbeza.core.component.spreadsheet.SpreadSheetPluginI;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.expression.ExpressionOption;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.common.typemanager.TypeCodecI;
import ru.telbeza.core.foundation.common.typemanager.TypeManager;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.ProcessingPluginI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

public class StandardToolbar 
	extends GUIComponent
	implements SpreadSheetPluginI {
	
	private SpreadSheetUIAccessorI uiAccessor_;
	private GoToLine       goToLineComponent_;
	private FindReplace    findReplaceComponent_;
	private ExpressionOption expressionComponent_;
	private StandardToolbarConfig standardToolbarConfig_;
	private Connection connection_;
	
	/**
	 * Dispatches on the signal name; signals with any other name are ignored.
	 */
	private SignalListener signalListener = new SignalListener() {
		
		@Override
		public void signalPerformed(SignalEvent ev) {
			if(ev.getName().equals("GO_TO_LINE_SIGNAL")){
				// The go-to-line content is an Integer row index, and it becomes a selection of
				// exactly that one row.
				int[] lines= {((Integer)ev.getContent()).intValue()};
				uiAccessor_.setSelectedRows(lines);
			}else if(ev.getName().equals("SELECT_CELL_SIGNAL")){
				GaiaCell cell = (GaiaCell)ev.getContent();
				uiAccessor_.setSelectedCell(cell);
			}else if(ev.getName().equals("REPLACE_CELL_SIGNAL")){
				String replace = (String) ev.getContent();
				// The replacement always goes into the currently selected cell, which the
				// find/replace flow selects beforehand through SELECT_CELL_SIGNAL.
				GaiaCell selectedCell = uiAccessor_.getSelectedCell();
				SpreadSheetTableModel tableModel = (SpreadSheetTableModel)getModel();
				// The replacement text is decoded with the codec for the selected cell's column
				// class. Text the codec cannot decode leaves the cell as it is.
				Class classe = tableModel.getDataColumnClass(selectedCell.getColumn());
				TypeCodecI codec = TypeManager.getInstance().getTypeCodec(classe);
				Object obj;
				try {
					obj = codec.decode(replace); 
				} catch (Exception e) {
					return;
				}
				tableModel.setValueAt(obj, selectedCell.getRow(), selectedCell.getColumn());
				// Notifies table listeners of a whole-table change after the one cell is written.
				tableModel.fireTableDataChanged();
			}else if(ev.getName().equals("CHANGE_SELECTION_SIGNAL")){
				// Re-checks which toolbar actions are enabled for the new selection.
				getController().checkEnable();
			}
			
		}
	};
		
	/**
	 * Registers the shared listener for selection changes and keeps the returned connection so
	 * that dispose can remove it. The config starts with every button enabled.
	 */
	public StandardToolbar(Container parent, SpreadSheetTableModel tableModel, final SpreadSheetUIAccessorI uiAccessor) {
		super(parent, null, tableModel, false);
		uiAccessor_ = uiAccessor;
		connection_ = uiAccessor_.connectChangeSelectionListerner(signalListener);
		standardToolbarConfig_ = new StandardToolbarConfig();
	}

	public String getPluginName() {
		return "Standard toolbar";
	}

	public void setPluginVisible(boolean visible) {
		setVisible(visible);
	}

	public Component getPluginGUI() {
		return getGUI();
	}

	public int  getPriority()
	{
		return 5;
	}

	/**
	 * The toolbar has no processing part, so callers get null.
	 */
	public ProcessingPluginI getProcessing() {
		return null;
	}

	/**
	 * Must run while the sub-components exist, that is after createSubComponent and before
	 * dispose. The enablement checks come last so the buttons reflect the new model.
	 */
	public void updateModel(SpreadSheetTableModel tableModel)
	{
		setModel(tableModel);
		findReplaceComponent_.setTableModel(tableModel);
		expressionComponent_.setTableModel(tableModel);
		goToLineComponent_.getController().checkEnable();
		findReplaceComponent_.getController().checkEnable();
		getController().checkEnable();
	}
	
	
	public void insertJComponentAt(JComponent compo,int position){
		// The cast holds because createSource always builds a StandardToolbarPanel.
		StandardToolbarPanel gui = (StandardToolbarPanel)getGUI();
		gui.insertJComponentAt(compo, position);
	}
	
	public void insertSeparatorAt(int position){
		StandardToolbarPanel gui = (StandardToolbarPanel)getGUI();
		gui.insertSeparatorAt(position);
		
	}
	
	public  StandardToolbarConfig getConfig(){
		return standardToolbarConfig_;
	}
	
	@Override
	protected void updateView() {
		StandardToolbarPanel gui = ((StandardToolbarPanel)getGUI());
		gui.getPrintButton().setVisible(standardToolbarConfig_.isPrintOption());
		gui.getCutButton().setVisible(standardToolbarConfig_.isCutOption());
		gui.getCopyButton().setVisible(standardToolbarConfig_.isCopyOption());
		gui.getPasteButton().setVisible(standardToolbarConfig_.isPasteOption());
		gui.getFindReplaceButton().setVisible(standardToolbarConfig_.isFindReplaceOption());
		gui.getGoToLineButton().setVisible(standardToolbarConfig_.isGoToLineOption());
		gui.getRowColorButton().setVisible(standardToolbarConfig_.isRowColorOption());
		gui.getExpressionButton().setVisible(standardToolbarConfig_.isExpressionOption());
	}

	@Override
	protected ControllerI createDefaultController() {
		return new StandardToolbarCtrl();
	}

	@Override
	protected Component createSource(Object parent) {
		return new StandardToolbarPanel();
	}

	@Override
	protected void createSubComponent() {
		goToLineComponent_  = new GoToLine(getParentGUI());
		goToLineComponent_.connectListener(signalListener);
		findReplaceComponent_ = new FindReplace(getParentGUI(), (SpreadSheetTableModel)getModel(), uiAccessor_);
		findReplaceComponent_.connectListener(signalListener);
		expressionComponent_ = new ExpressionOption(getParentGUI(), (SpreadSheetTableModel)getModel(), uiAccessor_);
		
	}

	
	


	protected int getNbLines() {
		return ((SpreadSheetTableModel)getModel()).getRowCount();
	}

	protected GoToLine getGotToLineComponent() {
		return goToLineComponent_;
	}

	protected FindReplace getfindReplaceComponent() {
		return findReplaceComponent_;
	}

	protected ExpressionOption getExpressionComponent() {
		return expressionComponent_;
	}

	protected SpreadSheetUIAccessorI getUIAccessor() {
		return uiAccessor_;
	}

	@Override
	protected ModelI createModel() {
		return null;
	}
	
	@Override
	public void dispose()
	{
		uiAccessor_.removeConnection(connection_);
		expressionComponent_.dispose();
		expressionComponent_=null;
		findReplaceComponent_.dispose();
		findReplaceComponent_=null;
		goToLineComponent_.dispose();
		goToLineComponent_=null;
		super.dispose();
	}

	@Override
	public void updateSpreadSheetContextContext(SpreadSheetContext context) {
		context.updateContext(
			StandardToolbar.class,
			new CascadedContext.ParameterRetriever<StandardToolbar>() {

				@Override
				public StandardToolbar getParameter() throws CascadedContext.RetrievalException 
				{
					return StandardToolbar.this;
				}
				
			});
	}
	
}
