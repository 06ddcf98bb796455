package ru.telbeza.planner.component.flow.tablemanagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.Node;

/**
 * Model behind the table management view: keeps the displayed tables in listModel_ and, per table
 * id, whether it is linked to an association set.
 */
public class TableManagementModel extends Model
{
	/*********************************************************************** fields */
	/** Pictograms for the table kinds. */
	public static ImageIcon  PROFILES_TABLE_ICON = ImageIconService.getGaiaIcon("table.png");
	public static ImageIcon  TAPES_TABLE_ICON    = ImageIconService.getGaiaIcon("table_tapes.png");
	public static ImageIcon  COMBINE_TABLE_ICON  = ImageIconService.getGaiaIcon("table_column.png");

    /**
     * Insertion-ordered map, so iteration follows the order tables were added in init, which is
     * sorted by name.
     */
    private Map<Integer, Boolean> tablesMap_; /// mapping table Ident and Boolean value if table is linked to an association set
    private Node parentNode_; /// Parent node in the app

    private boolean displayProjectTable_; /// test if we display the linked table to the project

    private ProjectModel projectModel_; /// Linked model to the project

    private GaiaListModel<Node> listModel_; /// Contain every current displayed table

	public TableManagementModel(ProjectModel projectModel, boolean displayProjectTable)
	{
		projectModel_ = projectModel;
        tablesMap_ = new LinkedHashMap<Integer, Boolean>();
        listModel_ = new GaiaListModel<Node>(new ArrayList<Node>(0));
        displayProjectTable_ = displayProjectTable;
	}

    public void setParentNode(Node node)
    {
        parentNode_ = node;
    }

    protected Node getParentNode() { return parentNode_; }

    protected Map<Integer, Boolean> getTablesMap() { return tablesMap_; }

    protected GaiaListModel<Node> getListModel() { return listModel_; }

    protected ProjectModel getProjectModel() { return projectModel_; }

    /** Methods used to synchronize model with view
     *  TODO :: transfer this logic to controller (allows implementing another view without duplication if needed)
     */
    protected void removeNode(Node node)
    {
        // The id is dropped from the map first; the list is then scanned fully, so every list
        // entry with the same id is removed, not just the first.
        tablesMap_.remove(node.getId());

        Iterator<Node> it = listModel_.iterator();

        while(it.hasNext())
        {
            Node n = it.next();
            // Ids are compared as int values, so this matches a node with the same id even when it
            // is a different object.
            if(n.getId() == node.getId())
                it.remove();
        }
    }

    protected void addNode(Node node)
    {
        // A newly added table always starts as not linked to any association set.
        tablesMap_.put(node.getId(), false);
        listModel_.add(node);
    }

    /**
     * Stores the link flag and copies the name from the given node onto the matching entry already
     * in the list; the list entry itself is kept, not replaced.
     */
    protected void updateNode(Node node, Boolean bool)
    {
        int idNode = node.getId();

        tablesMap_.put(idNode, bool);

        // get the new name
        for(Node no : listModel_.getAllElements())
        {
            int noId = no.getId();

            if(idNode == noId)
            {
                no.setName(node.getName());
                break;
            }
        }
    }

    /**
     * Getter bool value test
     * @return
     */
    protected boolean isDisplayProjectTable() { return displayProjectTable_; }

    protected void init()
    {
        ProjectData projectData = projectModel_.getProjectData();

        if(parentNode_ != null)
        {
            List<Node> tablesList;

            // Tables of the project node are loaded only when displayProjectTable_ is set; any
            // other parent type always loads its tables.
            if(displayProjectTable_ || !parentNode_.getType().equals("project"))
            {
                if(parentNode_.getType().equals("project")) // tables directly under the root node
                {
                    // The root is reached through a throwaway node that carries only id 1; only
                    // its id is used to look up children of type "table".
                    Node parent = new Node();

                    parent.setId(1);

                    tablesList = projectData.getNodeManager().getChildrenByType(parent, "table");
                }
                else
                    tablesList = projectData.getTables(parentNode_);
            }
            else // project tables are not displayed
                tablesList = new ArrayList<Node>(0);

            // The map is cleared here, but listModel_ is not, so the sorted tables are appended
            // after whatever the list already holds.
            tablesMap_.clear();

            // sort tables by name
            Collections.sort(tablesList, new Comparator<Node>() {
                @Override
                public int compare(Node o1, Node o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            // add all table to the list model
            listModel_.addAll(tablesList);

            DataServiceI dataservice = (DataServiceI) projectModel_.getContext().getInput(ServiceManager.class).get("DATA");

            // All association sets are loaded once and reused for every table in the loop below.
            ArrayList<AssociationSet> associationSet = (ArrayList<AssociationSet>)dataservice.load(AssociationSet.class);

            // Fill the table with booleans if table linked to a set
            for(Node table : tablesList)
            {
                int id = projectData.getIdentAssociationForTable(table, associationSet);

                Boolean b = true;

                // An id of -1 means the table has no association set; any other value marks it as
                // linked.
                if(id == -1)
                    b = false;

                tablesMap_.put(table.getId(), b);
            }
        }
    }
}
