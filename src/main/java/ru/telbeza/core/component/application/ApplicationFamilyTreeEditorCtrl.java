/*
 * Runs the Swing controller for a tree of application families: it lets the user pick a family,
 * edit it in a config editor, and add, remove, reorder or re-parent families. When the selection
 * changes, a clone of the chosen family is wrapped in a proxy and handed to the config editor, so
 * edits stay off the model until they are applied. Applying copies the parent, icon and name from
 * the editor's clone onto the real family held by the tree node, then rebuilds and reselects the
 * view. initActions pairs each button with a do-method and, for most buttons, a check-method, and
 * every action ends with checkEnable so button states follow the new selection or model. The add,
 * remove, move and apply actions warn when the manager reports writing disabled, but they still
 * carry out the change.
 */
package ru.telbeza.core.component.application;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamily;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.application.ApplicationFamilyValueFormatter;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.utils.Translator;

/**
 * Edit the name and parenting apps family
 */
public class ApplicationFamilyTreeEditorCtrl extends GUIController
{
	/**
	 * Used only to record a failed removal status; that failure is never shown in a dialog.
	 */
	private static final Logger	LOGGER	= Logger.getLogger(ApplicationFamilyTreeEditorCtrl.class);

	/* Action Mediator */

	@Override
	protected void initActions()
	{
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		// Tree cells show each family's name and a 16x16 icon, and list cells show the
		// applications of the selected family.
		gui.getFamilyTree().setCellRenderer(new ApplicationFamilyTreeRenderer());
		gui.getApplicationList().setCellRenderer(new GenericAppConfigListCellRenderer());

		// Configuration des actions:
		addTargetAction(this, "doChangeSelection", gui.getFamilyTree(), TreeSelectionEvent.class);
		// Registered without a check-method name, unlike the buttons below.
		addTargetAction(this, "doNewApplicationFamily", gui.getNewFamilyButton());
		// The second name is the boolean check-method paired with this button's action.
		addTargetAction(this, "doDeleteApplicationFamily", "checkEnableRemoveFamily", gui.getDeleteFamilyButton(), false);
		addTargetAction(this, "doUpApplicationFamily", "checkEnableUpFamily", gui.getUpFamilyButton(), false);
		addTargetAction(this, "doDownApplicationFamily", "checkEnableDownFamily", gui.getDownFamilybutton(), false);
		addTargetAction(this, "doApplyModifications", "checkEnableApplyModifications", gui.getApplyModificationsButton(), false);
	}

	/**
	 * True whenever any node is selected, whatever its children or the manager's write state.
	 */
	public boolean checkEnableRemoveFamily()
	{
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) gui.getFamilyTree().getLastSelectedPathComponent();
		return node != null;
	}

	/**
	 * A node with no tree parent is located in the manager's full family list, and any other node
	 * by its index among its siblings. For example, a second child (index 1) can move up but a
	 * first child (index 0) cannot. If the family is not in the list, indexOf gives -1 and the
	 * button stays disabled.
	 */
	public boolean checkEnableUpFamily()
	{
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) gui.getFamilyTree().getLastSelectedPathComponent();
		if (node == null)
		{
			return false;
		}
		if (node.getParent() == null)
		{
			ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
			List<ApplicationFamily> appFam = ((ApplicationFamilyMgr) view.getModel()).getAllApplicationFamily();
			ApplicationFamily fam = (ApplicationFamily) node.getUserObject();
			int index = appFam.indexOf(fam);
			if (index > 0)
			{
				return true;
			}
		}
		else
		{
			int posChildNode = node.getParent().getIndex(node);
			if (posChildNode > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirrors checkEnableUpFamily against the last position. With three siblings, indexes 0 and 1
	 * pass (less than 2) and index 2 fails.
	 */
	public boolean checkEnableDownFamily()
	{
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) gui.getFamilyTree().getLastSelectedPathComponent();
		if (node == null)
		{
			return false;
		}
		if (node.getParent() == null)
		{
			ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
			List<ApplicationFamily> appFam = ((ApplicationFamilyMgr) view.getModel()).getAllApplicationFamily();
			ApplicationFamily fam = (ApplicationFamily) node.getUserObject();
			int index = appFam.indexOf(fam);
			if (index < appFam.size() - 1)
			{
				return true;
			}
		}
		else
		{
			int posChildNode = node.getParent().getIndex(node);
			if (posChildNode < node.getParent().getChildCount() - 1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Apply is offered only while the view reports unapplied edits to the current family.
	 */
	public boolean checkEnableApplyModifications()
	{
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		return view.isApplicationFamilyModifed();
	}

	/**
	 * Settles pending edits of the previous selection before loading the new one. If the user
	 * answers YES, the edits are written to the previous family, and any other answer discards
	 * them. The new family is then cloned into the editor and its applications are listed.
	 */
	public void doChangeSelection(TreeSelectionEvent e)
	{
		// edit old :
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		if (view.isApplicationFamilyModifed())
		{
			// demander à l'utilisateur si les modifications sont à appliquer ou non :
			int res = JOptionPane.showConfirmDialog(getGUI(),
					// message
					ApplicationFamilyTreeEditorPanel.LABEL_NAMES.getString("MODIFCATIONS_FAMILY_MESSAGE"),
					// titre
					ApplicationFamilyTreeEditorPanel.LABEL_NAMES.getString("MESSAGE_TITLE"),
					// avec oui et non:
					JOptionPane.YES_NO_OPTION,
					// avertissement
					JOptionPane.WARNING_MESSAGE);
			if (res == JOptionPane.YES_OPTION)
			{
				// application des modifications:
				// récupérer la référence réelle de l'objet et pas le clone.
				TreePath treePath = e.getOldLeadSelectionPath();
				if (treePath != null)
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
					updateApplicationFamily((ApplicationFamily) node.getUserObject());
				}
			}
			else
			{
				// Any answer other than YES, including closing the dialog, throws the edits away.
				view.resetApplicationFamilyModification();
			}
		}
		// edit new :
		ConfigEditor configEditor = view.getConfigEditor();
		// recuperation du node selectionné
		TreePath treePath = gui.getFamilyTree().getSelectionPath();
		if (treePath != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			ApplicationFamily appFamily = (ApplicationFamily) node.getUserObject();
			// Editing a clone keeps the real family unchanged until updateApplicationFamily copies
			// the values back.
			ApplicationFamily appFamilyCloned = appFamily.clone();
			configEditor.setConfig(new ApplicationFamilyProxy(appFamilyCloned));
			// The application list is looked up by the clone's name, which still equals the real
			// family's name at this point.
			updateApplicationList(gui.getApplicationList(), appFamilyCloned);
		}
		else
		{
			// With nothing selected, the editor is emptied and the application list is cleared.
			configEditor.setConfig(null);
			((DefaultListModel) gui.getApplicationList().getModel()).clear();
		}
		checkEnable();
	}

	/**
	 * Action button
	 * 
	 * @param e
	 */
	public void doNewApplicationFamily(ActionEvent e)
	{
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		// The lock only triggers a warning, and the method goes on to add the family anyway.
		if (!((ApplicationFamilyMgr) view.getModel()).isWriteEnabled())
		{
			JOptionPane.showMessageDialog(getParentGUI(),
					ComponentBuilder.buildMessageBox(Translator.translate("THE_APPS_FAMILIES_SETTINGS_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_SAVED"),
							Translator.translate("THIS_IS_USUALLY_DUE_TO_CONFIGURATION_ERROR")),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		TreePath treePath = gui.getFamilyTree().getSelectionPath();
		// The new family, named "New Family", takes the parent of the selected family so that it
		// becomes its sibling. With no selection, a default-constructed family is added instead.
		if (treePath != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			ApplicationFamily appFamily = (ApplicationFamily) node.getUserObject();
			ApplicationFamily newAppFamily = new ApplicationFamily();
			newAppFamily.setApplicationFamilyName("New Family");
			newAppFamily.setApplicationFamilyParent(appFamily.getApplicationFamilyParent());
			((ApplicationFamilyMgr) view.getModel()).addApplicationFamily(newAppFamily);
		}
		else
		{
			((ApplicationFamilyMgr) view.getModel()).addApplicationFamily(new ApplicationFamily());
		}
		checkEnable();
	}

	/**
	 * Removes the selected family after a YES/NO confirmation. A failed status is only logged, and
	 * nothing happens if no node is selected.
	 */
	public void doDeleteApplicationFamily(ActionEvent e)
	{
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		if (!((ApplicationFamilyMgr) view.getModel()).isWriteEnabled())
		{
			JOptionPane.showMessageDialog(getParentGUI(),
					ComponentBuilder.buildMessageBox(Translator.translate("THE_APPS_FAMILIES_SETTINGS_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_SAVED"),
							Translator.translate("THIS_IS_USUALLY_DUE_TO_CONFIGURATION_ERROR")),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) gui.getFamilyTree().getLastSelectedPathComponent();
		if (node != null)
		{
			int rep = JOptionPane.showConfirmDialog(gui,
					Translator.translate("DO_U_REALLY_WANT_REMOVE_THIS_FAMILY"),
					Translator.translate("REMOVE_FAMILY"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (rep == JOptionPane.YES_OPTION)
			{
				// TODO verifier s'il y a des applications associé à cette
				// familly
				Status st = ((ApplicationFamilyMgr) view.getModel()).removeApplicationFamily((ApplicationFamily) node.getUserObject());
				// si le statut est en erreur, on l'affiche
				if (st.hasFailed())
				{
					LOGGER.error(st.getShortMsg());
				}
			}
		}
		checkEnable();
	}

	/**
	 * Reads the selected node without a null check and relies on checkEnableUpFamily having
	 * enabled the button only while a node is selected.
	 */
	public void doUpApplicationFamily(ActionEvent e)
	{
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		if (!((ApplicationFamilyMgr) view.getModel()).isWriteEnabled())
		{
			JOptionPane.showMessageDialog(getParentGUI(),
					ComponentBuilder.buildMessageBox(Translator.translate("THE_APPS_FAMILIES_SETTINGS_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_SAVED"),
							Translator.translate("THIS_IS_USUALLY_DUE_TO_CONFIGURATION_ERROR")),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();

		ApplicationFamily appFamily = (ApplicationFamily) ((DefaultMutableTreeNode) gui.getFamilyTree().getLastSelectedPathComponent())
				.getUserObject();
		((ApplicationFamilyMgr) view.getModel()).moveUpApplicationFamily(appFamily);
		checkEnable();
	}

	/**
	 * Same flow as doUpApplicationFamily but asks the manager to move the family down.
	 */
	public void doDownApplicationFamily(ActionEvent e)
	{
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		if (!((ApplicationFamilyMgr) view.getModel()).isWriteEnabled())
		{
			JOptionPane.showMessageDialog(getParentGUI(),
					ComponentBuilder.buildMessageBox(Translator.translate("THE_APPS_FAMILIES_SETTINGS_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_SAVED"),
							Translator.translate("THIS_IS_USUALLY_DUE_TO_CONFIGURATION_ERROR")),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		ApplicationFamily appFamily = (ApplicationFamily) ((DefaultMutableTreeNode) gui.getFamilyTree().getLastSelectedPathComponent())
				.getUserObject();
		((ApplicationFamilyMgr) view.getModel()).moveDownApplicationFamily(appFamily);
		checkEnable();
	}

	/**
	 * Commits the editor's clone to the real selected family. A failed status is shown in an error
	 * dialog, and a successful one sends "MODIFCATIONS_SIGNAL" with no payload.
	 */
	public void doApplyModifications(ActionEvent e)
	{
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		if (!((ApplicationFamilyMgr) view.getModel()).isWriteEnabled())
		{
			JOptionPane.showMessageDialog(getParentGUI(),
					ComponentBuilder.buildMessageBox(Translator.translate("THE_APPS_FAMILIES_SETTINGS_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_SAVED"),
							Translator.translate("THIS_IS_USUALLY_DUE_TO_CONFIGURATION_ERROR")),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}
		ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
		ApplicationFamily appFam = (ApplicationFamily) ((DefaultMutableTreeNode) gui.getFamilyTree().getLastSelectedPathComponent())
				.getUserObject(); // On recupere l'emplacement de la famille
									// d'application sans le cloné pour
									// sauvegarder
									// les changements par la suite.
		Status st = updateApplicationFamily(appFam);

		// On affiche le message d'erreur, le cas échéant, renvoyé par la
		// méthode updateApplicationFamily, ou si tout est OK, on envoi un
		// événement à la GUI pour mettre à jour l'écran.
		if (st.hasFailed())
		{
			JOptionPane.showMessageDialog(gui,
					st.getShortMsg(),
					Translator.translate("ERROR"),
					JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			send("MODIFCATIONS_SIGNAL", null);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// //////// METHODES PRIVEES
	// /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Method to update a application family configuration
	 * 
	 * @param appFamilyConfigSelected
	 *            the configuration selected to modfied
	 */
	private Status updateApplicationFamily(ApplicationFamily appFamilyConfigSelected)
	{
		// Reads parent, icon and name from the proxy around the editor's clone and writes them
		// onto the real family passed in. A cycle check runs before any list is touched, so a
		// rejected parent leaves the model unchanged.
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		ConfigEditor configEditor = view.getConfigEditor();
		// extraire le parent
		ApplicationFamilyProxy appFamProxy = (ApplicationFamilyProxy) configEditor.getConfig();
		// parent peut être no family
		ApplicationFamily parent = (ApplicationFamily) appFamProxy.getProperty("Parent");
		// Walks from the chosen parent up through its ancestors. For example, with A > B > C,
		// choosing C as the parent of A visits C, then B, then A, which matches A and returns an
		// error.
		if (parent != null)
		{
			// vérification que le parent n'est pas lui même ni un de ses descendants
			for (ApplicationFamily ancestor = parent; ancestor != null; ancestor = ancestor.getApplicationFamilyParent())
			{
				if (ancestor.equals(appFamilyConfigSelected))
				{
					return Status.fromError(Translator.translate("THE_PARENT_NODE_CANNOT_BE_ITSELF"));
				}
			}
			// Supprimer l'entrée dans l'ancien parent
			ApplicationFamily oldParent = appFamilyConfigSelected.getApplicationFamilyParent();
			if (oldParent != null)
			{
				oldParent.getApplicationFamilyChildren().remove(appFamilyConfigSelected);
			}
			else
			{
				((ApplicationFamilyMgr) view.getModel()).getApplicationFamilyList().remove(appFamilyConfigSelected);
			}
		}
		// ajouter la famille dans la liste des enfants de parent si parent non
		// null et si parent != "NO FAMILY"
		if (parent != null && (!parent.getApplicationFamilyName().equals("No Family")))
		{
			// The family is appended to the parent's children, so a re-parented family lands last
			// among its new siblings.
			parent.getApplicationFamilyChildren().add(appFamilyConfigSelected);
		}
		else
		{
			// A null parent and the "No Family" placeholder, recognised only by its name, both
			// mean top level, so the stored parent is cleared.
			parent = null;
			// Ajouter le noeud appFamilyConfigSelected à la fin de la liste
			// racine du model s'il n'y est pas déjà
			List<ApplicationFamily> familyList = ((ApplicationFamilyMgr) view.getModel()).getApplicationFamilyList();
			// Without this check, a family that was already top level and kept no parent would
			// appear twice in the root list.
			if (!familyList.contains(appFamilyConfigSelected))
			{
				familyList.add(appFamilyConfigSelected);
			}
		}
		// mettre a jour le parent
		appFamilyConfigSelected.setApplicationFamilyParent(parent);
		// mettre a jour l'icon
		appFamilyConfigSelected.setApplicationFamilyIcon((String) appFamProxy.getProperty("Icon"));
		// Et le nom, en dernier, sinon le nom sera différent du nom du clone.
		appFamilyConfigSelected.setApplicationFamilyName((String) appFamProxy.getProperty("Name"));
		// Clears the modified flag before rebuilding the view, so that reselecting the family is
		// not treated as leaving unapplied edits.
		view.resetApplicationFamilyModification();
		view.updateView();
		//Update the new config view with the new family updated
		view.selectApplicationFamily(appFamilyConfigSelected);
		// mise à jour de l'état des boutons
		checkEnable();
		// Success is returned after the view has already been refreshed and reselected.
		return Status.DEFAULT_SUCCESS;
	}

	/**
	 * Fills the list with the applications whose family name matches, sorted by GenericAppConfig's
	 * natural order. Collections.sort reorders the list returned by the manager in place.
	 */
	private void updateApplicationList(JList applicationList, ApplicationFamily applicationFamily)
	{
		ApplicationFamilyTreeEditor view = (ApplicationFamilyTreeEditor) getView();
		AppConfigManager appConfigMgr = view.getAppConfigMgr();
		// récupéré la liste des applications associé à cette famille
		List<GenericAppConfig> gacList = appConfigMgr.getGenericAppConfigListFromFamily(applicationFamily.getApplicationFamilyName());
		Collections.sort(gacList);
		// récupérer le modele de jlist
		DefaultListModel listModel = (DefaultListModel) applicationList.getModel();
		// Cleared first so applications from the previous family do not remain.
		listModel.clear();
		for (GenericAppConfig gac : gacList)
		{
			listModel.addElement(gac);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// classe interne
	// ////////////////////////////////////////////////////////////////////////////
	/**
	 * Classe utilisée sous mask de proxy pour changer le type de parent d'un ApplicationFamily
	 */
	private class ApplicationFamilyProxy implements ConfigI
	{
		/**
		 * The cloned family that every ConfigI call is forwarded to, except the "Parent" property
		 * type and modifiability. The class is non-static so those two methods can reach
		 * getView().
		 */
		private ApplicationFamily	applicationFamily_;

		/**
		 * Constructor
		 * 
		 * @param applicationFamily
		 *            the configApplicationFamily
		 */
		public ApplicationFamilyProxy(ApplicationFamily applicationFamily)
		{
			applicationFamily_ = applicationFamily;
		}

		@Override
		public void init(GBeanI source)
		{
			applicationFamily_.init(source);
		}

		@Override
		public GBeanI getGBean()
		{
			return applicationFamily_.getGBean();
		}

		@Override
		public void setProperty(String key, Object value)
		{
			applicationFamily_.setProperty(key, value);
		}

		@Override
		public Object getProperty(String key)
		{
			return applicationFamily_.getProperty(key);
		}

		/**
		 *
		 * {@inheritDoc}
		 */
		@Override
		public Iterator getKeys()
		{
			return applicationFamily_.getKeys();
		}

		@Override
		public String buildPersistentID()
		{
			return applicationFamily_.buildPersistentID();
		}

		/**
		 *
		 * {@inheritDoc}
		 */
		@Override
		public PropertyType getPropertyType(String propertyName)
		{
			if (propertyName.equals("Parent"))
			{
				// Offers every family from the manager, plus a new "No Family" placeholder, as
				// single-choice values for the parent. updateApplicationFamily matches that
				// placeholder by its name.
				List<ApplicationFamily> allAppFamilyList = ((ApplicationFamilyMgr) getView().getModel()).getAllApplicationFamily();
				// On ajoute le no family
				allAppFamilyList.add(new ApplicationFamily("No Family", "", null, null));
				return PropertyTypes.createMonoselectionPropertyType(allAppFamilyList, new ApplicationFamilyValueFormatter(), false);
			}
			return applicationFamily_.getPropertyType(propertyName);
		}

		/**
		 *
		 * {@inheritDoc}
		 */
		@Override
		public boolean isPropertyModifiable(String propertyName)
		{
			// Every property, whatever its name, is editable exactly when the manager is in shared
			// mode.
			return ((ApplicationFamilyMgr) getView().getModel()).isSharedMode();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Object o)
		{
			return applicationFamily_.compareTo(o);
		}

		/**
		 *
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(final Object obj)
		{
			// Two proxies are equal when their wrapped families are equal. hashCode below
			// delegates the same way, which keeps the two consistent.
			if (obj == this)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (obj.getClass() != getClass())
			{
				return false;
			}
			ApplicationFamilyProxy other = (ApplicationFamilyProxy) obj;
			return applicationFamily_.equals(other.applicationFamily_);
		}

		/**
		 *
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode()
		{
			return applicationFamily_.hashCode();
		}
	}

	/**
	 * Renderer de l'arbre de la famille des applications
	 */
	private static class ApplicationFamilyTreeRenderer extends DefaultTreeCellRenderer
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
				final int row, final boolean hasFocus)
		{
			// The superclass call sets up the default label, colours and selection state, which
			// are then overridden below.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 2));
			// le noeud root a pour userObject null -> il faut le gérer pour
			// pouvoir afficher le nom de la famille
			ApplicationFamily appFamily = ((ApplicationFamily) ((DefaultMutableTreeNode) value).getUserObject());
			// The tree's root node holds a null user object, so it keeps the default text and
			// icon.
			if (appFamily != null)
			{
				setText(appFamily.getApplicationFamilyName());
				// The icon string is loaded as an image and scaled to 16x16 again on every render
				// call.
				setIcon(new ImageIcon(new ImageIcon(appFamily.getApplicationFamilyIcon()).getImage().getScaledInstance(16, 16,
						Image.SCALE_SMOOTH)));
			}
			return this;
		}
	}
}
