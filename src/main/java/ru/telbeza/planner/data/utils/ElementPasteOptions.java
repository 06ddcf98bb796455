/*
 * Holds the paste settings for a buffered node: its type, the chosen NodePasteOption and the
 * properties to override. These settings round-trip through a semicolon-separated string. toString
 * writes that string and valueOf parses it back. valueOf rebuilds the option by node type through
 * setPasteOptionForNodeType.
 */
package ru.telbeza.planner.data.utils;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.planner.data.Property;

/**
 * Keep the last buffered element paste options. Contains
 * the node type, the node paste option and
 * the node properties to override.
 */
public class ElementPasteOptions {

    /**
     * Per instance, so setting the node type on one ElementPasteOptions
     * does not change any other.
     */
    private String nodeType_;
    /**
     * Starts empty, so toString and valueOf work when no properties are given.
     */
    private List<Property> nodePasteProperties_ = new ArrayList<Property>();
    private NodePasteOption nodePasteOption_;

    public ElementPasteOptions(NodePasteOption tableOption) {
        this.setNodePasteOption(tableOption);
    }

    public ElementPasteOptions() {
    }

    /**
     * @return nodeType_
     */
    public String getNodeType() {
        return nodeType_;
    }

    /**
     * @param nodeType
     */
    public void setNodeType(String nodeType) {
        nodeType_ = nodeType;
    }

    public List<Property> getPasteProperties() {
        return nodePasteProperties_;
    }

    public void setPasteProperties(List<Property> nodeProperties) {
        nodePasteProperties_ = nodeProperties;
    }

    public NodePasteOption getNodePasteOption() {
        return nodePasteOption_;
    }

    public void setNodePasteOption(NodePasteOption tableOption) {
        nodePasteOption_ = tableOption;
    }

    @Override
    public String toString() {
        // nodePasteOption_ must be set before calling this. Each property is appended as
        // name:value:unit:CLASS. For example, type file, PasteSharingTable and one property w, 10,
        // mm, C give "file;PasteSharingTable;w:10:mm:C".
        String result = nodeType_ + ";" + nodePasteOption_.toString();
        for(Property p : nodePasteProperties_) {
            result+=";"+p.getName()+":"+p.getValue()+":"+p.getUnit()+":"+p.getCLASS();
        }
        return result;
    }

    public static ElementPasteOptions valueOf(String pasteOpt) {
        ElementPasteOptions elmtPasteOptions = new ElementPasteOptions();
        // The string needs at least a type and an option field. With fewer, strs[1] throws
        // ArrayIndexOutOfBoundsException.
        String strs[] = pasteOpt.split(";");
        elmtPasteOptions.setNodeType(strs[0]);
        elmtPasteOptions.setPasteOptionForNodeType(strs[1], strs[0]);
        if(strs.length >2) {
            List<Property> pasteProperties = new ArrayList<Property>();
            for(int i=2; i<strs.length; i++) {
                String pStrs[] = strs[i].split(":");
                // Fields that do not split into exactly four colon-separated parts are dropped. In
                // the example above, "w:10:mm:C" becomes one Property.
                if(pStrs.length == 4) {
                    pasteProperties.add(new Property(pStrs[0], pStrs[1], pStrs[2], pStrs[3]));
                }
            }
            // The default empty list is replaced only when property fields follow the option.
            elmtPasteOptions.setPasteProperties(pasteProperties);
        }
        return elmtPasteOptions;
    }

    /**
     * The node type picks the enum used to resolve the option name. File and process use
     * FileNodePasteOption, table uses TableNodePasteOption, and every other type uses
     * DefaultNodePasteOption. A name not in the chosen enum makes valueOf throw
     * IllegalArgumentException.
     */
    public void setPasteOptionForNodeType(String name, String nodeType) {
        if(nodeType.equals("file") || nodeType.equals("process")) {
            this.nodePasteOption_ = FileNodePasteOption.valueOf(name);
        }
        else if(nodeType.equals("table")) {
            this.nodePasteOption_ = TableNodePasteOption.valueOf(name);
        }
        else {
            this.nodePasteOption_ = DefaultNodePasteOption.valueOf(name);
        }
    }
}
