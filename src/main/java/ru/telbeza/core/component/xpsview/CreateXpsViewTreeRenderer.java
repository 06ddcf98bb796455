/*
 * Renders each tree cell as the default label, then sets a tooltip from the attribute information
 * when the node holds an XpsAttributeDesc, and uses the node's own icon when it has one. Every
 * cell value must be a StringTreeNode, or the cast fails.
 */
package ru.telbeza.core.component.xpsview;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import ru.telbeza.core.business.io.protocols.xps.XpsAttributeDesc;
import ru.telbeza.core.foundation.component.datatree.StringTreeNode;

public class CreateXpsViewTreeRenderer 
				extends DefaultTreeCellRenderer {

    public CreateXpsViewTreeRenderer() {
       super();
    }

    /**
     * Configure the tree cell for rendering. 
     */
    @Override
    public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value, 
                        boolean selected,
                        boolean expanded,
                        boolean leaf, 
                        int row,
                        boolean hasFocus) {

        super.getTreeCellRendererComponent(
                tree, value, selected,
                expanded, leaf, row,	hasFocus);

        StringTreeNode node = (StringTreeNode) value;
        
        // One renderer component is shared by all cells, so the tooltip is set on every call; the
        // null branches stop one cell's tooltip from showing on the next cell.
        if (node.getUserInformation() instanceof XpsAttributeDesc) {
        	XpsAttributeDesc attDesc = (XpsAttributeDesc) node.getUserInformation();
        	String           info    = attDesc.getAttributeInformation();
        	
        	if (info != null && info.length() > 0) {
        		this.setToolTipText(info);
        	}
        	else {
        		this.setToolTipText(null);
        	}
        }
        else {
    		this.setToolTipText(null);
        }

        
        Icon icon = ((StringTreeNode) value).getIcon();
        
        // A null node icon keeps the leaf, open or closed icon chosen by the superclass.
        if (icon != null) setIcon(icon);
            
        return this;
    }
}
