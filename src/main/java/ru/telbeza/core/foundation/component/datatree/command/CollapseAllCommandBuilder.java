/*
 * Offers a command that collapses the DataTree supplied by a command context, with its label, icon
 * and description set through Translator and ImageIconService. The builder asks the context for a
 * DataTree through formalParam twice, once to decide whether it applies and once to build the
 * command. The command then reaches the JTree through the tree's DataTreePanel and hands it to
 * DataTreeUtils.collapseAllTree.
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

public class CollapseAllCommandBuilder extends CommandBuilder {

	/**
	 * There is a single formal parameter, so the builder applies only when the context can supply
	 * a DataTree.
	 */
	@SuppressWarnings("unchecked")
	private static Class[] formalParam = 
	{
			DataTree.class
	};
	
	public CollapseAllCommandBuilder()
	{
		init();
	}

	
	public boolean isApplicableTo(ContextI context) {
		Object[] actualParameters = context.getInput(formalParam);
		// A null input array means the context could not supply every formal parameter.
		return (actualParameters != null);
	}

	
	public CommandI buildCommand(ContextI context) {
		Object[] actualParameters = context.getInput(formalParam);
		// The context is queried again here, so the command gets whatever DataTree the context
		// holds when the command is built.
		return actualParameters == null ? null : new CollapseAllCommand((DataTree)actualParameters[0]);
	}
	
	private void init()
	{
		setLabel(Translator.translate("COLLAPSE_ALL"));
		setImage( ImageIconService.getGaiaIcon("collapse_all.png").getImage() );
		setDescription(Translator.translate("COLLAPSE_ALL_NODES_OF_TREE"));
	}
	
	
	/**
	 * Collapse all.
	 */
	private static class CollapseAllCommand implements CommandI {
		
		private DataTree datatree_;
		
		public CollapseAllCommand(DataTree dataTree)
		{
			datatree_ = dataTree;
		}
		
		public Status execute() {
			DataTreePanel gui = (DataTreePanel)datatree_.getGUI();
			// Only the root's direct children are collapsed, along paths built from the path at
			// row 0.
			JTree tree = gui.getTree();
			// on contracte l'arbre
			return DataTreeUtils.collapseAllTree(tree);
		}

		public boolean isUndoable() {
			return true;
		}

		public Status undo() {
			return null;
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
