/*
 * A cascaded command context that hands command builders the DataTree given to setDataTree, and
 * reports command failures in an error dialog over that tree's window.
 */
package ru.telbeza.core.foundation.component.datatree.command;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.datatree.DataTree;

/**
 * This context provides a CommandBuilder with the DataTree on which the command will be applied. 
 */
public class DataTreeContext extends CascadedContext implements ContextI {

	private DataTree dataTree_;
	
	public DataTreeContext(ContextI parent)
	{
		super(parent);
		
		// The retriever reads dataTree_ when it is asked, not when it is registered, so
		// setDataTree may be called after construction and later calls change what builders
		// receive.
		map_.put(DataTree.class,new ParameterRetriever<DataTree>() {
			public DataTree getParameter() {return dataTree_;}
		});
	}
	
	public DataTreeContext()
	{
		super(null);
		
		map_.put(DataTree.class,new ParameterRetriever<DataTree>() {
			public DataTree getParameter() {return dataTree_;}
		});
	}
	
	public void setDataTree(DataTree dataTree) {
		dataTree_ = dataTree;
	}
	
	public void handleException(CommandI command, Throwable e)
	{
		// Needs setDataTree to have been called and the tree's GUI to be a JComponent.
		JComponent gui = (JComponent)dataTree_.getGUI(); 
		Component parent = gui.getTopLevelAncestor();
		JOptionPane.showMessageDialog(parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
