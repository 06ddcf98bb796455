package ru.telbeza.core.foundation.component.datatree.command;

import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.datatree.StringTreeNode;

public class DataTreeUtils {

	/**
	 * Expand all tree.
	 * @param tree
	 * @return Error status.
	 */
	public static Status expandAllTree(JTree tree)
	{
		// Row 0 is taken as the root path, so the root must be shown as a row.
		TreePath rootPath = tree.getPathForRow(0);
		// on recupere la racine de l'arbre
		StringTreeNode root = (StringTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();
		// on recupere tous les noeuds fils
		Enumeration children = root.children();
		// on parcourt tous les fils et on deplie
		while (children.hasMoreElements()) {
			StringTreeNode child = (StringTreeNode)children.nextElement();
			// Only the root's direct children are expanded; deeper levels keep their state.
			tree.expandPath(rootPath.pathByAddingChild(child));
		}
		
		return Status.DEFAULT_SUCCESS;
	}	

	/**
	 * Collapse all tree.
	 * @param tree
	 * @return Error status.
	 */
	public static Status collapseAllTree(JTree tree)
	{
		TreePath rootPath = tree.getPathForRow(0);
		// on recupere la racine de l'arbre
		StringTreeNode root = (StringTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();
		// on recupere tous les noeuds fils
		Enumeration children = root.children();
		// on parcourt tous les fils et on replie
		while (children.hasMoreElements()) {
			StringTreeNode child = (StringTreeNode)children.nextElement();
			// Only the root's direct children are collapsed; deeper levels are left as they are.
			tree.collapsePath(rootPath.pathByAddingChild(child));
		}
		return Status.DEFAULT_SUCCESS;
	}	

	/**
	 * Invert the tree selection.
	 * @param tree
	 * @return Error status.
	 */
	public static Status invertSelection(JTree tree)
	{
		// Retrieve the number of path displayed.
		int nbRows = tree.getRowCount();
		// get the rows which are selected 
		int rows[] = tree.getSelectionRows();
		// no selection at all
		if (rows == null)
			rows = new int[0];
		// new tabs of selected rows.
		int[] rowsToSelect = new int[nbRows - rows.length + 1];
		// Row 0, the root, is never selected; the loop starts at row 1.
		int k=0;
		// browse the table of lines to select, 
		// if a line doesn't contain it is added to the selected list 
		for (int i=1; i<nbRows; i++)
		{
			if (!contains(rows,i))
			{
				// Example: 5 rows with row 2 selected gives rows 1, 3 and 4; trailing unused array
				// slots are dropped before selecting.
				rowsToSelect[k] = i;
				k++;
			}
		}
		
		tree.setSelectionRows(Arrays.copyOf(rowsToSelect, k));
		
		return Status.DEFAULT_SUCCESS;
	}

	/**
	 * Select all tree.
	 * @param tree
	 * @return Error status.
	 */
	public static Status selectAll(JTree tree)
	{
		// Recuperer le nombre de lignes affichees.
		int nbRows = tree.getRowCount();
		// Selects rows 1 to the last, leaving the root row 0 out.
		tree.setSelectionInterval(1, nbRows-1);
		return Status.DEFAULT_SUCCESS;
	}	
	
	/**
	 * Remove all selection.
	 * @param tree
	 * @return Error status.
	 */
	public static Status deSelectAll(JTree tree)
	{
		tree.clearSelection();
		return Status.DEFAULT_SUCCESS;
	}
	
	/**
	 * Check if the number is in the list.
	 * @param list List of numbers.
	 * @param nb Number.
	 * @return True if the number is in the list.
	 */
	private static boolean contains(int[] list, int nb)
	{
		// Linear scan, so inverting costs rows times selected rows.
		for ( int i=0; i<list.length; i++ )
			if (list[i] == nb) return true;
		return false;
	}
	
	

}
