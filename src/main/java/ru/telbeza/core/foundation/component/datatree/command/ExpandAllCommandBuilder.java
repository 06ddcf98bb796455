/*
 * Offers a command that expands the DataTree supplied by a command context. The builder gets a
 * DataTree from the context through formalParam, both to test whether it applies and to build the
 * command. The command reaches the JTree through the DataTreePanel and calls
 * DataTreeUtils.expandAllTree. Its undo calls collapseAllTree on the same tree.
 */
package ru.telbeza.core.foundation.component.datatree.command;

import javax.swing.JTree;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.datatree.DataTree;
import ru.telbeza.core.foundation.component.datatree.DataTreePanel;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class ExpandAllCommandBuilder extends CommandBuilder {

	@SuppressWarnings("unchecked")
	private static Class[] formalParam = 
	{
			DataTree.class
	};
	
	public ExpandAllCommandBuilder()
	{
		init();
	}

	
	public boolean isApplicableTo(ContextI context) {
		Object[] actualParameters = context.getInput(formalParam);
		// Null input means the context lacks a DataTree, so this command is not offered.
		return (actualParameters != null);
	}

	
	public CommandI buildCommand(ContextI context) {
		Object[] actualParameters = context.getInput(formalParam);
		return actualParameters == null ? null : new ExpandAllCommand((DataTree)actualParameters[0]);
	}
	
	private void init()
	{
		setLabel(Translator.translate("EXPAND_ALL"));
		setImage(ImageIconService.getGaiaIcon("expand_all.png").getImage());
		setDescription(Translator.translate("EXPAND_ALL_NODES_OF_TREE"));
	}
	
	
	/**
	 * Expand all.
	 */
	private static class ExpandAllCommand implements CommandI {
		
		private DataTree datatree_;
		
		public ExpandAllCommand(DataTree dataTree)
		{
			datatree_ = dataTree;
		}
		
		public Status execute() {
			DataTreePanel gui = (DataTreePanel)datatree_.getGUI();
			JTree tree = gui.getTree();
			// Each direct child of the root is expanded along a path built from row 0; deeper
			// nodes are not expanded by this call.
			return DataTreeUtils.expandAllTree(tree);
		}

		public boolean isUndoable() {
			return true;
		}

		public Status undo() {
			// Undo collapses every child of the root, whichever ones were expanded before execute
			// ran.
			DataTreePanel gui = (DataTreePanel)datatree_.getGUI();
			JTree tree = gui.getTree();
			return DataTreeUtils.collapseAllTree(tree);
		}

		public Object[] getInput() {
			return new Object[] {datatree_};
		}

		public Object getOutput() {
			return null;
		}
	}


	public KeyStroke getKeyStroke() {
		return null;
	}	
}
