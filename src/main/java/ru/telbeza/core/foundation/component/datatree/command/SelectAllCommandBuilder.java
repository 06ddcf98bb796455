/*
 * Offers a command that selects the displayed rows of the DataTree supplied by a command context.
 * The builder resolves a DataTree through formalParam, both to decide applicability and to build.
 * The command reaches the JTree through the DataTreePanel and calls DataTreeUtils.selectAll. The
 * icon comes from a classpath resource, and the label and description both use the SELECT_ALL key.
 */
package ru.telbeza.core.foundation.component.datatree.command;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.datatree.DataTree;
import ru.telbeza.core.foundation.component.datatree.DataTreePanel;
import ru.telbeza.utils.Translator;

public class SelectAllCommandBuilder extends CommandBuilder {

	@SuppressWarnings("unchecked")
	private static Class[] formalParam = 
	{
			DataTree.class
	};
	
	public SelectAllCommandBuilder()
	{
		init();
	}

	
	public boolean isApplicableTo(ContextI context) {
		Object[] actualParameters = context.getInput(formalParam);
		// Null input means the context has no DataTree, so the builder is not applicable.
		return (actualParameters != null);
	}

	
	public CommandI buildCommand(ContextI context) {
		Object[] actualParameters = context.getInput(formalParam);
		return actualParameters == null ? null : new SelectAllCommand((DataTree)actualParameters[0]);
	}
	
	private void init()
	{
		setLabel(Translator.translate("SELECT_ALL"));
		setImage(new ImageIcon(this.getClass().getResource("/ru/telbeza/core/foundation/component/datatree/images/select_all.png")).getImage());
		setDescription(Translator.translate("SELECT_ALL"));
	}
	
	
	/**
	 * Select all.
	 */
	private static class SelectAllCommand implements CommandI {
		
		private DataTree datatree_;
		
		public SelectAllCommand(DataTree dataTree)
		{
			datatree_ = dataTree;
		}
		
		public Status execute() {

			DataTreePanel gui = (DataTreePanel)datatree_.getGUI();
			JTree tree = gui.getTree();
			// Selects rows 1 through getRowCount()-1 and leaves out root row 0: with 5 displayed
			// rows, rows 1 to 4 end up selected. Nodes under collapsed parents have no row and
			// stay unselected.
			return DataTreeUtils.selectAll(tree);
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
