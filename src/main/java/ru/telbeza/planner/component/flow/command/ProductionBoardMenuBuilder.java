/*
 * Builds a submenu with one production board entry per database table shared by every selected
 * file. isMenuVisible does the work: it resolves the selected nodes, or the file nodes inside a
 * single selected box, and collects the table ids each file is associated with. It keeps only ids
 * common to all selected nodes, and records those files plus the names of the parent's process
 * tables carrying those ids. getCommandBuilders then turns each recorded name, sorted, into a
 * ProductionBoardTableCommandBuilder labelled with it, all sharing the file list. Both lists are
 * instance state, so isMenuVisible must run before getCommandBuilders.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;

public class ProductionBoardMenuBuilder extends MultiCommandMenuItemBuilder
{
    /**
     * Empty array used only to give toArray its element type.
     */
    private static CommandBuilder[] COMMAND_BUILDER_ARRAY = new CommandBuilder[0];
    
    /**
     * Table names offered as menu entries; rebuilt by every isMenuVisible call and null before the
     * first.
     */
    private List<String> nameTabVissible_ = null;
    /**
     * File nodes of the current selection: a fresh list per isMenuVisible call, shared by
     * reference with every builder made from it.
     */
    private List<Node> models_ = null;
    
    public ProductionBoardMenuBuilder()
    {
        setInlineSingleItem(true);
    }
    
    public CommandBuilder[] getCommandBuilders(ContextI context)
    {
        ProjectData pdata = (ProjectData) context.getInput(DataModelManager.class).getDataModel(
                "PROJECT");
        if (pdata != null)
        {
            FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
            if (accessor != null)
            {
                ProjectModel model = accessor.getProjectModel();
                if (model != null)
                {
                    // Entries are ordered alphabetically by table name, whatever the table order
                    // used in isMenuVisible.
                    Collections.sort(nameTabVissible_); 
                    List<CommandBuilder> cmdBuilderList = new ArrayList<CommandBuilder>(nameTabVissible_.size());
                    CommandBuilder cmdB = null;
                    int i = 0;
                    for (String nameTab : nameTabVissible_)
                    {
                        // Each builder's label is a table name; the command it builds later uses
                        // that label to look up the table.
                        cmdB = new ProductionBoardTableCommandBuilder(models_);
                        cmdB.setLabel(nameTab);
                        cmdBuilderList.add(cmdB);
                        i++;
                    }
                    return cmdBuilderList.toArray(COMMAND_BUILDER_ARRAY);
                }
            }
        }
        // Missing project data, accessor or model gives an empty menu.
        return new CommandBuilder[0];
    }
    
    public Map<KeyStroke, Action> getKeyActionMap(ContextI context)
    {
        // Returns a new empty map on each call, so the submenu binds no keys.
        return new HashMap<KeyStroke, Action>();
    }
    
    @Override
    public boolean isMenuVisible(ContextI context)
    {
        // Both lists are replaced up front, so a hidden menu never keeps entries from an earlier
        // selection.
        nameTabVissible_ = new ArrayList<String>();
        models_ = new ArrayList<Node>();
        ProjectData pdata = (ProjectData) context.getInput(DataModelManager.class).getDataModel(
                "PROJECT");
        boolean visible = false;
        if (pdata != null)
        {
            FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
            if (accessor != null)
            {
                ProjectModel model = accessor.getProjectModel();
                if (model != null)
                {
                    Node selectedNode = model.getSelectedNode();
                    Node parentNode = pdata.getParent(selectedNode);
                    if (parentNode == null)
                        return visible;
                    // Tables come from the parent of the model's selected node; without a parent
                    // or a table list the menu stays hidden.
                    List<Node> elementTables = pdata.getTablesProfileInProcess(parentNode, false);
                    if (elementTables == null)
                        return visible;
                    Collections.sort(elementTables);
                
                    List<Node> allSelection = model.getSelections();
                    List<Node> models;
                    if (allSelection.size() == 1 && allSelection.get(0).getType().equals("box"))
                    {
                        models = getModelsInTheBox(model ,allSelection.get(0));                  
                    }
                    else
                    {
                        models = allSelection;
                    }
                    // vals maps each table id to the concatenated 1-based positions of the file
                    // nodes associated with it, while key concatenates the positions of all nodes.
                    // With three file nodes all linked to table 7, and only the first and third
                    // linked to table 9, key is "123", 7 maps to "123" and 9 to "13", so only 7
                    // survives.
                    Hashtable<Integer, String> vals = new Hashtable<Integer, String>();
                    int index = 0;
                    String key = "";
                    if(models != null) {
                    for (Node node : models)
                    {
                        // Every node advances the position, file or not, so a non-file node's
                        // position never appears in any value and no table can match.
                        key += ++index;
                        if(node.getType().equals("file"))
                        {
                            models_.add(node);
                            for (Integer id: pdata.getIdentTableAssociationsForFile(node,false))
                            {
                                String key1 = vals.get(id);
                                if(key1 != null)
                                {
                                    key1 += index;
                                }
                                else
                                {
                                    key1 = index + "";
                                }
                                vals.put(id,key1);
                            }
                        }
                    }
                    }
                    else {
                        // A box whose coordinates fail to parse hides the menu.
                        return visible;
                    }
                    List<Integer> identsTab = new ArrayList<Integer>();

                    // If no id is linked to all nodes, the menu is hidden; this includes an empty
                    // selection, where key stays empty and vals holds nothing.
                    if (vals.containsValue(key))
                    {
                        Enumeration<Integer> en = vals.keys();
                        while (en.hasMoreElements())
                        {
                            Integer id = en.nextElement();
                            if (vals.get(id).equals(key))
                                identsTab.add(id);
                        }
                    }
                    else
                    {
                        return visible;
                    }        
                    
                    // Each process table whose "id_oracle" value, parsed as an integer, is among
                    // the common ids becomes an entry and makes the menu visible.
                    for (Node tab : elementTables)
                    {
                        Property prIdentDatabase = pdata.getProperty(tab, "id_oracle");
                        String ident_database = prIdentDatabase.getValue();
                        if (identsTab.contains(Integer.valueOf(ident_database)))
                        {
                            visible = true;
                            nameTabVissible_.add(tab.getName());
                        }
                    }
                    
                    
                }
            }
        }
        return visible;
    }
    
    private List<Node> getModelsInTheBox(ProjectModel model , Node box) 
    {
        // Same containment test as in ProductionBoardCommandBuilder: file children of the box's
        // parent that lie wholly within the box, with null on any parse or lookup failure, but
        // here without logging.
        List<Node> models = new ArrayList<Node>();
        try 
        {
            Node parent = model.getParent(box);
            List<Node> allModels = model.getKidNodes(parent);
            
            int x = Integer.parseInt(model.getPropertyValue(box,"x"));
            int y = Integer.parseInt(model.getPropertyValue(box,"y"));
            int width = Integer.parseInt(model.getPropertyValue(box,"width"));
            int height = Integer.parseInt(model.getPropertyValue(box,"height"));
            Rectangle rectBox = new Rectangle(x, y, width, height);
            if (rectBox.getBounds() == null)
            {
                return null;
            }
            for (Node mod:allModels)
            {
                if (mod.getType().equals("file"))
                {
                    x = Integer.parseInt(model.getPropertyValue(mod,"x"));
                    y = Integer.parseInt(model.getPropertyValue(mod,"y"));
                    width = Integer.parseInt(model.getPropertyValue(mod,"width"));
                    height = Integer.parseInt(model.getPropertyValue(mod,"height"));
                    Rectangle rect = new Rectangle(x, y, width, height);
                    if (rectBox.getBounds().contains(rect.getBounds()))
                    {
                        models.add(mod);
                    }                                
                }
            }
            
            return models;
        }
        catch (Exception e) 
        {
            return null;
        }
    }
    
}
