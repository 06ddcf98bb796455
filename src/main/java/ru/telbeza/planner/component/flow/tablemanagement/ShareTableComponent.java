/*
 * Shows a list of the given table nodes beside a read-only property editor, in a split pane.
 * createSource builds the panel with the list on the left. createSubComponent then puts the editor
 * on the right, so it needs split_ to exist already. The controller listens for list selection
 * changes and feeds the chosen node to the editor, or swaps in an empty panel when nothing is
 * selected. updateView selects the first entry, which drives that same handler.
 */
package ru.telbeza.planner.component.flow.tablemanagement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;

import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.component.flow.command.NodePropertyEditor;
import ru.telbeza.planner.data.Node;

public class ShareTableComponent extends GUIComponent {

    private List<Node> tableNodeList_;

    private NodePropertyEditor propertyEditor_;
    private JList tableList_;
    private JSplitPane split_;
    /**
     * Set to false once a cleared selection has replaced the editor with an empty panel, which
     * tells the handler to put the editor back on the next selection.
     */
    private boolean propertiesVisible_ = true;

    // ------------------------------------------------------------------------

    public ShareTableComponent(GComponent gparent, List<Node> tableNodeList) {
        super("ShareTableComponent", gparent, null, null, false);

        this.tableNodeList_ = tableNodeList;
        this.initView();
    }

    // ------------------------------------------------------------------------

    @Override
    protected ControllerI createDefaultController() {
        return new ShareTableComponentCtrl();
    }

    @Override
    protected ModelI createModel() {
        return null;
    }

    @Override
    protected Component createSource(Object parent) {

        JPanel panel = new JPanel(new BorderLayout());

        // The list model wraps tableNodeList_, so that field has to be set before the view is
        // built, as the constructor does before initView.
        GaiaListModel<Node> listModel = new GaiaListModel<Node>(this.tableNodeList_);
        this.tableList_ = new JList<Node>(listModel);

        this.split_ = new JSplitPane();
        this.split_.setLeftComponent(new JScrollPane(this.tableList_));

        panel.add(this.split_, BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected void createSubComponent() {
        
        this.propertyEditor_ = new NodePropertyEditor("ShareTableNodePropertyEditor", this);
        this.propertyEditor_.setVisible(true);
        // Editing is turned off, so the editor only displays the selected node.
        this.propertyEditor_.allowEdition(false);
        this.split_.setRightComponent(new JScrollPane(this.propertyEditor_.getGUI()));
    }

    JList getTableList(){
        return this.tableList_;
    }

    // ------------------------------------------------------------------------

    @Override
    protected void updateView() {
        
        // With an empty list nothing gets selected, and the right pane keeps whatever it already
        // holds.
        if(this.tableNodeList_.size() > 0){
            this.tableList_.setSelectedIndex(0);
        }
    }

    // ------------------------------------------------------------------------
    // Controllers 
    // ------------------------------------------------------------------------

    public class ShareTableComponentCtrl extends GUIController{

        @Override
        protected void initActions() {

            // The handler is bound by its name as a string, so renaming doChangeSelection breaks
            // the link without any compile error.
            this.addTargetAction(this, "doChangeSelection", tableList_, ListSelectionEvent.class, "valueChanged");
        }

        public void doChangeSelection(ListSelectionEvent e){

            // getSelectedIndex returns -1 when the selection is empty, which leads to the clearing
            // branch below.
            int index = ((JList)e.getSource()).getSelectedIndex();

            Node element = null;
            if(index >= 0){
                if(!propertiesVisible_){
                    split_.setRightComponent(propertyEditor_.getGUI());
                }
                // The cast relies on createSource having given the list a GaiaListModel.
                element = ((GaiaListModel<Node>)tableList_.getModel()).getElementAt(index);
                propertyEditor_.setNode(element);
            }
            else{//Clear properties
                propertiesVisible_ = false;
                split_.setRightComponent(new JPanel());
            }
        }
    }

    // ------------------------------------------------------------------------

}
