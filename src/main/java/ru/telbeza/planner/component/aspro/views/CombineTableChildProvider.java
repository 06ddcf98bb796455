/*
 * Supplies the child nodes for the trees of the combine dialog and picks its behaviour by the type
 * string given at construction. For SELECT_TABLE it lists a table's profiles as leaves, each
 * carrying a profile element. For COMBINE_TABLE it builds a nested tree in which each level holds
 * the profiles of the next table in the model's order. It uses the selected profiles when the
 * model has a selection map and every profile of the table otherwise. Any other type yields no
 * children, and createChildren and buildChildren do the recursive part.
 */
package ru.telbeza.planner.component.aspro.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.component.datatree.StringTreeNode;
import ru.telbeza.core.foundation.component.elementviewer.ChildProviderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.TreeContextI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * Provides the profile children shown in the trees of the combine dialog.
 */
public class CombineTableChildProvider implements ChildProviderI {

	/**
	 * The view passes COMBINE_TABLE, SELECT_TABLE or ALL_TABLE; any value other than the first two
	 * gives no children.
	 */
	private String type_ = "";

	/** Selection mode of the tree */
	private TreeSelectionMode selectionMode_;

	private CombineAsproView combineView_;

	/**
	 * Set only by setContext when the given context is a TreeContextI; otherwise it keeps its
	 * earlier value, null at first.
	 */
	private TreeContextI treeContext_;

	private AsproModel _model = null;

	/**
	 * Constructor.
	 */
	public CombineTableChildProvider(CombineAsproView view, String type) {

		combineView_ = view;
		type_ = type;
		// The model is read once here, so the view's model must already be set.
		_model = (AsproModel) combineView_.getModel();
	}

	@Override
	public List<StringTreeNode> getChildrenNode(ElementModelI elementModel) {

		List<StringTreeNode> children = new ArrayList<StringTreeNode>();
		Node tab;
		int n;
		List<Profil> profils;
		if (type_.equals("COMBINE_TABLE")) {
			CombineTableModelElement mod = (CombineTableModelElement) elementModel;
			// The order is incremented before use, so children start with the table after it.
			// Example with ordered tables A, B, C and order 0: B's profiles become the children
			// and n becomes 2. Each of them then gets C's profiles as children through
			// createChildren, which stops there because C is the last table.
			n = mod.getOrder();
			tab = _model.getOrderTables().get(++n);
			HashMap<Integer, List<Profil>> selectedProfiles = _model.getSelectedProfiles();
			if (selectedProfiles == null) {
				profils = _model.getProfilesFromTable(tab);
			} else {
				profils = selectedProfiles.get(tab.getId());
				// Tables with no selected profiles are skipped; if none of the remaining tables
				// has an entry, the loop stops at the last table and profils stays null.
				while (profils == null && n < _model.getOrderTables().size() - 1) {
					tab = _model.getOrderTables().get(++n);
					profils = selectedProfiles.get(tab.getId());
				}

			}
			// n now points at the table after the one whose profiles become direct children; when
			// that table was the last, n equals the table count and each profile becomes a leaf.
			n++;
			if (profils != null) {
				// profils is reassigned inside this loop, but the for-each keeps iterating the
				// list it started with.
				for (Profil pr : profils) {
					String name = pr.getName();
					Icon icon = ImageIconService.getGaiaIcon("att_key.png");
					StringIconData sid = new StringIconData(name, icon);
					StringTreeNode profilNode = new StringTreeNode(sid, name);

					if (n < _model.getOrderTables().size()) {
						tab = _model.getOrderTables().get(n);

						if (_model.getSelectedProfiles() == null) {
							profils = _model.getProfilesFromTable(tab);
						} else {
							profils = selectedProfiles.get(tab.getId());
						}

						if (profils != null) {
							// New nodes are built for every profile, so no tree node is shared
							// between two parents.
							List<StringTreeNode> futureChildren = buildChildren(profils);
							profilNode = createChildren(profilNode, futureChildren, n);
							children.add(profilNode);
						} else {
							children.add(profilNode); // on n'a pas encore selectionné les colonnes
						}

					} else if (n == _model.getOrderTables().size()) {
						children.add(profilNode);
					}
				}
			}
			return children;
		} else if (type_.equals("SELECT_TABLE")) {
			// Each child carries a profile element whose id_parent records this table's id.
			tab = ((CombineTableModelElement) elementModel).getNode();
			if (tab != null) {
				// This local model shadows the field but comes from the same getModel call on the
				// view.
				AsproModel _model = (AsproModel) combineView_.getModel();
				List<Profil> sprofils = _model.getProfilesFromTable(tab);
				for (Profil pr : sprofils) {
					String name = pr.getName();
					Icon icon = ImageIconService.getGaiaIcon("att_key.png");
					StringIconData sid = new StringIconData(name, icon);
					StringTreeNode profilNode = new StringTreeNode(sid, name);
					CombineTableModelElement profilElement = new CombineTableModelElement(pr);
					profilElement.setId_parent(tab.getId());
					profilNode.setUserInformation(profilElement);
					children.add(profilNode);
				}
			}
			return children;
		} else {
			return null;
		}

	}

	@Override
	public ContextI getContext() {

		return treeContext_;
	}

	@Override
	public TreeSelectionMode getSelectionMode() {

		return selectionMode_;
	}

	@Override
	public boolean hasChild(ElementModelI elementModel) {

		// The answer depends only on the provider type, so it is false for every element of the
		// ALL_TABLE tree.
		return type_.equals("COMBINE_TABLE") || type_.equals("SELECT_TABLE");
	}

	@Override
	public boolean isVisible(ElementModelI elementModel) {

		return true;
	}

	@Override
	public void setContext(ContextI context) {

		if (context instanceof TreeContextI) {
			this.treeContext_ = (TreeContextI) context;
		}
	}

	@Override
	public void setSelectionMode(TreeSelectionMode selection) {

		selectionMode_ = selection;

	}

	/**
	 * @param profils
	 * @return one tree node per profile
	 */
	public List<StringTreeNode> buildChildren(List<Profil> profils) {

		// Nodes carry only the profile name and icon, with no user information, unlike the
		// SELECT_TABLE children.
		List<StringTreeNode> childrens = new ArrayList<StringTreeNode>();
		for (Profil pr : profils) {
			String name = pr.getName();
			Icon icon = ImageIconService.getGaiaIcon("att_key.png");
			StringIconData sid = new StringIconData(name, icon);
			StringTreeNode profilNode = new StringTreeNode(sid, name);
			childrens.add(profilNode);
		}
		return childrens;
	}

	/**
	 * Adds each child to parent and, while another table follows level, gives that child new nodes
	 * for the next table's profiles and recurses one level deeper. With three profiles per table
	 * and two tables after level, each child gets three children and each of those three more. Any
	 * exception makes it return null instead of parent.
	 */
	public StringTreeNode createChildren(StringTreeNode parent, List<StringTreeNode> children, int level) {

		try {
			List<Node> orderTables = _model.getOrderTables();
			for (StringTreeNode child : children) {
				parent.add(child);
				if (level < orderTables.size() - 1) {
					Node tab = orderTables.get(level + 1);
					HashMap<Integer, List<Profil>> selectedProf = _model.getSelectedProfiles();
					List<Profil> profils = null;
					if (selectedProf == null) {
						profils = _model.getProfilesFromTable(tab);
					} else {
						profils = selectedProf.get(tab.getId());
					}
					// A table with no selected profiles ends the expansion for this branch; the
					// remaining siblings are still added.
					if (profils == null) {
						continue;
					}
					List<StringTreeNode> futureChildren = buildChildren(profils);
					createChildren(child, futureChildren, level + 1);
				}
			}
			return parent;
		} catch (Exception e) {
			return null;
		}

	}

}
