/*
 * Lists the tables of a project folder and manages them through buttons and menu entries. The
 * constructor builds a TableManagementModel from the project model and the displayProjectTable
 * flag, then hands its list model to the panel. It then sets which buttons are visible: create and
 * delete in project-table mode, or share, unshare and production board in the other mode.
 * updateView clears the selection, reinitialises the model and asks the controller to recheck
 * which actions are enabled. Listeners subscribe to selection changes through
 * connectSelectionChange, and TableListRenderer picks each cell's icon and tooltip from the model.
 */
package ru.telbeza.planner.component.flow.tablemanagement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

public class TableManagementComponent extends GUIComponent {

    // signals
    public static String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL";
    public static String SHARE_MODE_SIGNAL = "SHARE_MODE_SIGNAL";
    public static String UPDATE_SHARED_NODE_SIGNAL = "UPDATE_SHARED_NODE_SIGNAL";

    // other fields
    private FolderAccessorI folderAccessor_;

    // ------------------------------------------------------------------------

    public TableManagementComponent(
            GComponent gparent, 
            Container parent, 
            ProjectModel projectModel,
            FolderAccessorI folderAccessor,
            boolean displayProjectTable) {
        
        // createModel returns null, so the component has no model after this call until the
        // constructor sets one below.
        super("TableManagement", gparent, null, null, true);

        this.folderAccessor_ = folderAccessor;

        this.setContext(gparent.getContext());
        this.setParentGUI(parent);

        // create the model
        TableManagementModel model = new TableManagementModel(projectModel, displayProjectTable);
        this.setModel(model);

        // set underlying model for list
        TableManagementPanel gui = (TableManagementPanel) this.getGUI();
        // The panel and its list are both given the same list model object owned by the
        // TableManagementModel.
        gui.setModel(model.getListModel());

        // set list model
        gui.getList().setModel(((TableManagementModel) this.getModel()).getListModel());

        // init devices
        this.initDeviceFromData();
    }

    // ------------------------------------------------------------------------
    // Signals
    // ------------------------------------------------------------------------

    public Connection connectSelectionChange(SignalListener listener){
        // The listener is wired by the method name signalPerformed and the SignalEvent type, for
        // CHANGE_SELECTION_SIGNAL only; the returned Connection stands for this one subscription.
        return ((TableManagementCtrl) this.getController()).addConnection(listener, "signalPerformed", CHANGE_SELECTION_SIGNAL, SignalEvent.class);
    }

    // ------------------------------------------------------------------------

    @Override
    protected ControllerI createDefaultController() {
        return new TableManagementCtrl();
    }

    @Override
    protected ModelI createModel() {
        return null;
    }

    @Override
    protected Component createSource(Object parent) {

        // The renderer is installed before any model exists; it reads the model only when a cell
        // is drawn.
        TableManagementPanel gui = new TableManagementPanel();
        
        // set cell renderer
        gui.getList().setCellRenderer(new TableListRenderer());

        return gui;
    }

    @Override
    protected void createSubComponent() {
    }

    // ------------------------------------------------------------------------

    public void setParentNode(Node node){
        ((TableManagementModel) this.getModel()).setParentNode(node);
    }

    public Node getParentNode(){
        // The parent getter and setter only forward to the model; setting the parent does not
        // refresh the view by itself.
        return ((TableManagementModel) this.getModel()).getParentNode();
    }

    // ------------------------------------------------------------------------

    @Override
    public void initDeviceFromData() {
        // update the buttons based on the model
        TableManagementModel model = (TableManagementModel) this.getModel();

        // Guards the case where no model has been set yet, since createModel returns null.
        if(model != null){
            TableManagementPanel gui = (TableManagementPanel) this.getGUI();
            // A true displayProjectTable shows create and delete, and a false one shows share,
            // unshare and production board, so each button belongs to one mode only.
            gui.getCreateTableButton().setVisible(model.isDisplayProjectTable());
            gui.getDeleteTableButton().setVisible(model.isDisplayProjectTable());
            gui.getShareTableButton().setVisible(!model.isDisplayProjectTable());
            gui.getUnshareTableButton().setVisible(!model.isDisplayProjectTable());
            gui.getProductionBoardButton().setVisible(!model.isDisplayProjectTable());
        }
    }

    @Override
    protected void updateView() {

        // update the view based on the model
        TableManagementModel model = (TableManagementModel) this.getModel();
        TableManagementPanel gui = (TableManagementPanel)this.getGUI();
        
        // The selection is cleared before the model is reinitialised, so no selected index points
        // at an entry that may have changed.
        gui.getList().clearSelection();
        model.init();
        gui.getList().revalidate();
        
        // Enable states are recomputed last, once the model holds its new data.
        this.getController().checkEnable();
    }

    protected FolderAccessorI getFolderAccessor(){
        return this.folderAccessor_;
    }

    public void refreshView(){
        // Public entry point to the protected updateView.
        this.updateView();
    }

    public void addCommandBuilderAt(MenuEntryBuilderI menuEntry, int position){
        // Inserts the entry into the controller's menu builder at the given position; the cast
        // needs the controller to be a TableManagementCtrl.
        MenuBuilder menuBuilder = ((TableManagementCtrl)this.getController()).getMenuBuilder();
        menuBuilder.addMenuEntryBuilderAt(menuEntry, position);
    }

    // ------------------------------------------------------------------------

    public void deselectAll(){
        // reset the local selection
        TableManagementPanel gui = (TableManagementPanel) this.getGUI();
        // Only the list's selection is reset; the model and the buttons stay as they are.
        gui.getList().clearSelection();
    }

    // ------------------------------------------------------------------------
    // Table list rendering
    // ------------------------------------------------------------------------

    private class TableListRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list,
                                            Object value,
                                            int index,
                                            boolean isSelected,
                                            boolean cellHasFocus) {
            // The superclass call sets colours and selection state; the text, font, icon and
            // tooltip are then overwritten below.
            super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);
            
            // getModel here is the enclosing component's method, since this renderer is an inner
            // class.
            TableManagementModel model = (TableManagementModel) getModel();

            // The empty border leaves 1 pixel on the left and 2 on the right.
            setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 2));
            Node n = (Node) value;

			if (n != null) {

                // set the name of the table as text
                this.setFont(this.getFont().deriveFont(Font.PLAIN));
                this.setText(n.getName());

                // A tables-map entry of TRUE marks a combined table, while a missing or false
                // entry falls through to the subtype check; icons are scaled to 24 by 24 pixels
                // each time a cell is drawn.
                if(model.getTablesMap().get(n.getId()) == Boolean.TRUE){
                    // this is a combined table
                    this.setIcon(new ImageIcon(TableManagementModel.COMBINE_TABLE_ICON.getImage().getScaledInstance(24, 24, Image.SCALE_SMOOTH)));

                    // add a tooltip that stores details of the parent tables
                    List<Node> parentTables = model.getProjectModel().getProjectData().getParentTablesInCache(n);
                    // With parent tables known, the tooltip is an HTML table that numbers them, so
                    // two parents named Alpha and Beta give the rows "T1: Alpha" and "T2: Beta".
                    if(parentTables != null){
                        StringBuffer html = new StringBuffer("<html><table cellpadding=\"3\">");
                        int i = 1;
                        for(Node pTable : parentTables){
                            html.append("<tr><td>");
                            html.append("T" + i + ": " + pTable.getName());
                            i++;
                            html.append("</td></tr>");
                        }
                        html.append("</table></html>");
                        this.setToolTipText(html.toString());
                    }
                    else
                        this.setToolTipText(null);
                }
                else{
                    // A "subtype" of exactly "tapes" picks the tapes icon; null or any other value
                    // picks the profiles icon.
                    String subtype = model.getProjectModel().getPropertyValue(n, "subtype");
                    if(subtype != null && subtype.equals("tapes"))
                        this.setIcon(new ImageIcon(TableManagementModel.TAPES_TABLE_ICON.getImage().getScaledInstance(24, 24, Image.SCALE_SMOOTH)));
                    else
                        this.setIcon(new ImageIcon(TableManagementModel.PROFILES_TABLE_ICON.getImage().getScaledInstance(24, 24, Image.SCALE_SMOOTH)));
                    this.setToolTipText(null);//Remove the tooltip possibly added to the item during the last use
                }
            }
			return this;
		}
    }

    // ------------------------------------------------------------------------

}
