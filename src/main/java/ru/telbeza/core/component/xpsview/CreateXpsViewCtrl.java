/*
 * Drives a dialog that builds a view, a set of tables whose columns are attributes taken from
 * tables of existing versions, and writes it to the project's view tables. The user picks a
 * business type, which lists the versions that have child tables. Selected versions go into a
 * preselection tree, filtered by duplicates, views and domains. Picking a view type resets the
 * view tree to one table per domain, holding its domain keys. Attributes are then moved from the
 * preselection tree into those tables, renamed or removed. Ok or Apply validates names and
 * structures, then writes the rows under XpsProtocol.LOCK. The view tree, the model's
 * ViewDefinition and domainChosenAttMap_ must stay in step; every edit updates all three.
 */
package ru.telbeza.core.component.xpsview;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTree;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.AttributeDescConstraint;
import ru.telbeza.core.business.common.data.structure.DataStructureConstraint;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;
import ru.telbeza.core.business.io.protocols.xps.XpsAttributeDesc;
import ru.telbeza.core.business.io.protocols.xps.XpsCheckDataStructureI;
import ru.telbeza.core.business.io.protocols.xps.XpsDBConfig;
import ru.telbeza.core.business.io.protocols.xps.XpsDataBase;
import ru.telbeza.core.business.io.protocols.xps.XpsDataDescription;
import ru.telbeza.core.business.io.protocols.xps.XpsDataStructure;
import ru.telbeza.core.business.io.protocols.xps.XpsDatasetWriter;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsVersionChildProvider;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.component.xpsview.CreateXpsViewModel.PreselectedElementInfo;
import ru.telbeza.core.component.xpsview.ViewDefinition.AttributeViewDefinition;
import ru.telbeza.core.component.xpsview.ViewDefinition.TableViewDefinition;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.datatree.StringTreeNode;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

/**
 * Controller for CreateXpsViewDialog. The handlers are bound by name in initActions. The nodes of
 * the view tree carry XpsDataStructure objects for tables and XpsAttributeDesc objects for
 * attributes, and the handlers cast to these types.
 */
public class CreateXpsViewCtrl extends GenericCtrl {
	private static final Logger           LOGGER          = Logger.getLogger(CreateXpsViewCtrl.class);

	/**
	 * Keyed by domain. doChangeViewType sets the attribute types still free for that domain's view
	 * table. doAddToView removes a type when an attribute takes it, and removeViewNode puts it
	 * back. A domain with no entry has no table in the view, and doAddToView refuses its
	 * attributes. getChosenAttType offers the types of every entry, not just one domain's.
	 */
	private Map<String, AttributeOption> domainChosenAttMap_ = new HashMap<>();

	/**
	 * Writes the view in the project's view tables: the view is a version of the view type; each of
	 * its tables is a viewtables row, each group of attributes taken from one source table (its
	 * domain keys first) a viewtablist row, and each attribute a viewattrlist row.
	 * @return 0 on success, 1 when the database refused it (nothing is kept)
	 */
	public int createView(String projectName, ViewDefinition viewDefinition) {
		XpsDBConfig config = new XpsDBConfig();
		config.setLocation(projectName);
		XpsDataBase db = (XpsDataBase) DataBaseManager.instance().getAndCreateDataBase(config);
		Connection con = db.getConnection();
		// Sequence names can't be bound as parameters, so each insert text embeds the next-value
		// expression. On PostgreSQL it is nextval('seq'); otherwise it is the seq.nextval form.
		String next = db.isPg() ? "nextval('%s')" : "%s.nextval";
		try {
			// Binds name then type into the insert. insertAndGet then selects by its first and
			// last values, which are again name and type, to read back the generated versid.
			int versid = insertAndGet(con, "insert into versions(versid, version, type) values(" + String.format(next, "seq_versions") + ", ?, ?)",
					"select versid from versions where version = ? and type = ?", viewDefinition.getViewName(), viewDefinition.getViewType());
			for (TableViewDefinition table : viewDefinition.getTableList()) {
				AttributeViewDefinition[] atts = table.getAllAttributes();
				// nbtab counts runs of consecutive domain-key attributes, and each run starts one
				// source-table group. Example: K K A B K K C has runs at positions 0 and 4, so
				// nbtab is 2. doAddToView starts each attribute list with its keys, which is what
				// makes the runs line up with groups.
				int nbtab = 0;
				for (int i = 0; i < atts.length; i++)
					if (atts[i].isDomainKey() && (i == 0 || !atts[i - 1].isDomainKey()))
						nbtab++;
				// Values are versid, domain, attSetKey and name. The read-back select therefore
				// uses versid and table name, the first and last values.
				int viewid = insertAndGet(con, "insert into viewtables(viewid, versid, domain, xpstype, name, nbtab) values("
						+ String.format(next, "seq_views") + ", ?, ?, ?, ?, " + nbtab + ")",
						"select viewid from viewtables where versid = ? and name = ?", versid, table.getTableDomain(), table.getAttSetKey(),
						table.getTableName());
				// vtablid is the id of the group the current attribute belongs to. groupnb numbers
				// the groups of this table from 1.
				int vtablid = 0, groupnb = 0;
				for (int i = 0; i < atts.length; i++) {
					// This is the same run-start test as the nbtab count, so exactly nbtab groups
					// are inserted for the table.
					if (atts[i].isDomainKey() && (i == 0 || !atts[i - 1].isDomainKey())) {
						groupnb++;
						// The group's tablid is looked up from the first key attribute of the run.
						// The select reads back by viewid and groupnb, the first and last values.
						vtablid = insertAndGet(con, "insert into viewtablist(vtablid, viewid, tablid, groupnb) values("
								+ String.format(next, "seq_views") + ", ?, (select tablid from attributes where attrid = ?), ?)",
								"select vtablid from viewtablist where viewid = ? and groupnb = ?", viewid, atts[i].getAttrid(), groupnb);
					}
					try (PreparedStatement ps = con.prepareStatement(
							"insert into viewattrlist(vtablid, attrid, class, name, ordernb) values(?, ?, ?, ?, ?)")) {
						ps.setInt(1, vtablid);
						ps.setInt(2, atts[i].getAttrid());
						ps.setString(3, atts[i].getAttType());
						ps.setString(4, atts[i].getAttName());
						// ordernb is the 1-based position in the whole table's attribute array. It
						// does not restart for each group. Example: the second group's first key
						// at index 4 gets ordernb 5.
						ps.setInt(5, i + 1);
						ps.executeUpdate();
					}
				}
			}
			// One commit covers the version, its tables, groups and attributes, after every insert
			// has run.
			con.commit();
			return 0;
		}
		catch (SQLException e) {
			// Any SQLException from an insert or read-back lands here. The rollback undoes what
			// this call wrote.
			LOGGER.error("Cannot create the view " + viewDefinition.getViewName(), e);
			try {
				con.rollback();
			}
			catch (SQLException e2) {
				LOGGER.error("Cannot roll back", e2);
			}
			// The caller, createView(), shows this code appended to its failure message.
			return 1;
		}
	}

	/**
	 * Runs the insert with the values, then the select with its first and last value (the name and
	 * owner of the new row, for the groups the owner and number) and returns the new row's id.
	 */
	private static int insertAndGet(Connection con, String insert, String select, Object... values) throws SQLException {
		// Parameters are bound in the order given, so the callers' value order must match the
		// placeholders of their insert.
		try (PreparedStatement ps = con.prepareStatement(insert)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = con.prepareStatement(select)) {
			// The select takes values[0] and the last value. Callers must put the two identifying
			// values of the new row first and last among the insert values.
			ps.setObject(1, values[0]);
			ps.setObject(2, values[values.length - 1]);
			try (ResultSet res = ps.executeQuery()) {
				// Reads the first row only. The id comes from its first column.
				res.next();
				return res.getInt(1);
			}
		}
	}

	
	@Override
	public void initActions() {
		// The parent's actions are set up first. The calls below add this dialog's handlers, bound
		// by method name.
		super.initActions();
		CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();		
		// A JTree shows node tooltips only after it is registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(gui.getViewTree());
		
		addTargetAction(this, "doChangeType",             gui.getTypeCombo(),             ItemEvent.class);
		// Each button entry names its handler and its enable check. The check methods below
		// therefore decide each button's state when checkEnable runs.
		addTargetAction(this, "doAddToPreselection",      "checkEnableToPreselectionButton",  gui.getToPreselectionButton(),     false);
		addTargetAction(this, "doRemovePreselection",     "checkEnableRemovePreselection",gui.getRemovePreselectionButton(), false);
		addTargetAction(this, "doChangeViewType",         gui.getViewTypeCombo(),         ItemEvent.class);		
		addTargetAction(this, "doRenameSelectedElement",  "checkEnableRenameTreeView",    gui.getRenameAttViewButton(),      false);
		addTargetAction(this, "doRemoveView",             "checkEnableSelectionTreeView", gui.getRemoveAttViewButton(),      false);
		addTargetAction(this, "doAddToView",              "checkEnableToViewButton",      gui.getToViewButton(),             false);				  
		addTargetAction(this, "doChangeSelectionPreselectionTree",    gui.getPreselectionTree(),   TreeSelectionEvent.class);
		addTargetAction(this, "doChangeSelectionViewTree",            gui.getViewTree(),           TreeSelectionEvent.class);

	}
	
	@Override
	public boolean checkEnableApply() {
		// Apply and Ok share one rule: the view must contain at least one table.
		return checkEnableOk();
	}

	
	@Override
	public boolean checkEnableOk() {   
		CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
		JTree               tree = gui.getViewTree();
		
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();		
		StringTreeNode root = (StringTreeNode)treeModel.getRoot();
						
		// The root's children are the view tables. doChangeViewType creates them, so this is false
		// until a view type is chosen that has at least one domain with an attribute set.
		return (root.getChildCount() > 0);
	}

	public boolean checkEnableToPreselectionButton() {          
		CreateXpsView           view          = (CreateXpsView)getView();
		List<ElementModelI>   selection     = view.getElementViewer().getSelection();
		   		
		// Adding to the preselection needs at least one element selected in the element viewer.
		return (selection.size() > 0); 
	}

	public boolean checkEnableRemovePreselection() {
	   	CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
	   	JXTree            tree  = gui.getPreselectionTree();
	       
	    // Removal needs at least one node selected in the preselection tree, at any depth.
	    // doRemovePreselection maps every node back to its version.
	    return (tree.getSelectionCount() > 0);
	}

	public boolean checkEnableRenameTreeView() {
	   	CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
	   	JTree               tree  = gui.getViewTree();
	   	TreePath []     selection = tree.getSelectionPaths();
	       
	    // Rename needs exactly one node. A table node passes, and an attribute leaf passes only if
	    // it is not a domain key, whose name createView sets itself.
	    if( selection != null && selection.length == 1 ) {        
	    	for( TreePath path : selection ) {
	    		StringTreeNode node  = (StringTreeNode)path.getLastPathComponent();
	    		
	    		if( node.isLeaf() ) {
	    			XpsAttributeDesc ad = (XpsAttributeDesc)node.getUserInformation();
	    			if( ad.isDomainKey() ) return false;
	    		}
	    	}
	    	
	    	return true;
	    }
	    else return false;
	}
	

	public boolean checkEnableSelectionTreeView() {
	   	CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
	   	JTree               tree        = gui.getViewTree();
	   	TreePath []         selection   = tree.getSelectionPaths();
	   	
	   	// Removal accepts any number of nodes, but one selected domain-key leaf disables it for
	   	// the whole selection.
	   	if( selection != null && selection.length > 0 ) {
	   		for( TreePath path : selection ) {
	    		StringTreeNode node  = (StringTreeNode)path.getLastPathComponent();
	    		
	    		if( node.isLeaf() ) {
	    			XpsAttributeDesc ad = (XpsAttributeDesc)node.getUserInformation();
	    			if( ad.isDomainKey() ) return false;	    			    	    			   	    			
	    		}
	    	}
	   	
	   		return true;		    	
	    }
	    else return false;		   
	}
	

	public boolean checkEnableToViewButton() {
	   	CreateXpsViewDialog gui            = (CreateXpsViewDialog)getGUI();		   	
	   	JXTree              preselectionTree = gui.getPreselectionTree();		   	
	   	TreePath []         selection        = preselectionTree.getSelectionPaths();	    
	    
	    // Have we selected something ? The default root tree must contain childrens
	    if( (selection != null && selection.length > 0) 
	    	&& ((StringTreeNode)gui.getViewTree().getModel().getRoot()).getChildCount() > 0 ) {
	     	
	     	// Every selected node must be a non-key attribute leaf of a preselected table. Version
	     	// and table nodes disable the button.
	     	for( TreePath path : selection ) {
	     		StringTreeNode node  = (StringTreeNode)path.getLastPathComponent();
		     	if( ! node.isLeaf() ) return false;
		     	// A version node without tables is a leaf too.
		     	if( ! (node.getUserInformation() instanceof XpsAttributeDesc) ) return false;
		     		
		     	XpsAttributeDesc ad = (XpsAttributeDesc)node.getUserInformation();
		     	if( ad.isDomainKey() ) return false;		     		
	     	}
	     	
	     	return true;
         }
	     else return false;
	}

   
	@Override
	public void doApply(ActionEvent e) {
		// When validation or writing fails, the dialog is left as it is so the user can correct
		// it.
		if( ! createView() ) return;		
		
		CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();

		// Resets the dialog for the next view. The name is cleared, then every preselected version
		// is removed, which also removes the attributes taken from them out of the view tables.
		// The tables themselves and their keys stay.
		gui.getViewNameText().setText(""); 
		// The preselection tree is fully expanded by createPreselectionTree, so rows 0 through
		// rowCount-1 cover every node. doRemovePreselection then climbs from each one to its
		// version.
		gui.getPreselectionTree().setSelectionInterval(0, gui.getPreselectionTree().getRowCount()-1);
		doRemovePreselection(null);
		
		JOptionPane.showMessageDialog(gui, Translator.translate("THE_VIEW_SUCCESSFULLY_CREATED"));									       
	}

	
	@Override
	public void doOk(ActionEvent e) {
		// The dialog closes only after the view has been written.
		if( createView() ) {
		   	super.doOk(e);            
		}
	}

	
	public void doChangeType(ItemEvent e) {
		
		// A combo change fires both a DESELECTED and a SELECTED event, and only the latter is
		// handled.
		if( e.getStateChange() == ItemEvent.SELECTED ) {
			CreateXpsView             view     = (CreateXpsView)getView();		
			// The chosen type is stored in the shared context before the child provider is read
			// from it.
			view.getXpsViewContext().setType((ElementModelI)e.getItem());
			XpsVersionChildProvider provider = view.getXpsViewContext().getInput(XpsVersionChildProvider.class);

			Map<String, ElementModelI>  versions = ((CreateXpsViewModel)view.getModel()).getVersionMap();
			Map<String, ElementModelI>  selectable = new HashMap<>();
			
			// Only versions for which the provider reports children are offered, keyed by name. A
			// later version with the same name replaces an earlier one in this map.
			for( ElementModelI em : versions.values() ) {				
				if( provider.hasChild(em) ) {
					selectable.put(em.getName(), em);
				}
			}

			view.getElementViewer().setContent(selectable, "Version");
		}
        
	}

	
	public void doChangeViewType(ItemEvent e) {
			
		if( e.getStateChange() == ItemEvent.SELECTED ) {
			// The combo shows plural labels, and BusinessTypes maps the label back to the type id
			// used everywhere else.
			String  type = BusinessTypes.findIDbyPluralLabel((String)e.getItem());
			
			CreateXpsViewModel model = (CreateXpsViewModel)getView().getModel();			
			ViewDefinition viewDef = model.getViewDefinition();
			if( viewDef == null) {
				viewDef = new ViewDefinition();
				model.setViewDefinition(viewDef);
			}
			// Choosing the type already in use keeps the current view. Any other type wipes its
			// tables and tree below.
			if( viewDef.getViewType() != null && viewDef.getViewType().equals(type) ) return;
			
	        // when we change the type we reset the view
			viewDef.setViewType(BusinessTypes.findIDbyPluralLabel((String)e.getItem()));			
			
			// Uses the domains of the preselected tables. With nothing preselected, it falls back
			// to every domain the data dictionary gives for the type.
			List<String> domainList = model.getPreselectedDomainList();
			if( domainList.size() <= 0 ) {				
				domainList = DataDictionary.getDomainsForDataType(type);
			}
	
	        StringTreeNode root = new StringTreeNode();
	
	        List<TableViewDefinition> tableList = viewDef.getTableList();
	        tableList.clear();
	        
			for( String domain : domainList ) {
				AttributeDescConstraint   domainsKey[] = DataDictionary.getKeysFromDomain(domain); 
				List<String>                        attSetList = DataDictionary.getAttributeSetKeyForDataTypeDomain(type, domain);		
				// A domain with no attribute set for this type gets no table and no
				// domainChosenAttMap_ entry. doAddToView later refuses attributes of that domain.
				if( attSetList != null && attSetList.size() > 0 ) {
					// Only the first attribute set key of the domain is used, both for the free
					// attribute types and for the table name.
					List<String> chosenAttList = DataDictionary.getAttTypeListFromAttSetKey(attSetList.get(0));
					boolean bypassAttList = false;
					// An empty type list, or one containing ANY, turns off type checks and casting
					// for this domain in doAddToView.
					if( chosenAttList.size() <= 0 || chosenAttList.contains("ANY") ) {
						bypassAttList = true;
					}
	
					
					AttributeOption attOpt = new AttributeOption();
					attOpt.setChosenAttList(chosenAttList);
					attOpt.setBypassAttList(bypassAttList);
					domainChosenAttMap_.put(domain, attOpt);
					
					String tableName = DataDictionary.getTableName(type, domain, attSetList.get(0));
					
				    // for horizon we have an independant name having this pattern <first word of the table name> Time Horizon <nb>				        
	                if( viewDef.getViewType().equals("HZ") ) {
                       	// The name keeps the text before the first space. Example: a table name
                       	// "Bin Grid" becomes "Bin Time Horizon 1".
                       	int pos = tableName.indexOf(' ');				                            	
                       	tableName = tableName.substring(0, pos) + " Time Horizon 1";
	                }
	
				    // The table's structure starts with the domain keys only. doAddToView appends
				    // the attributes to this same object.
				    XpsDataStructure ds = createPartialDataStructure(domainsKey);			
				    
					StringIconData           sid = new StringIconData(tableName, ImageIconService.getGaiaIcon("dataname.png"));
					StringTreeNode     tableNode = new StringTreeNode(sid, ds);				
					XpsAttributeDesc[] domainAD  = ds.getDomainKeyFields();
	
				    int i = 1;
					for( XpsAttributeDesc ad : domainAD ) {				
						// Key nodes are named with the VIEW_KEY_NAME label plus a 1-based index.
						// createView gives the key attributes the same names before checking.
						String attName = CreateXpsViewDialog.LABEL_NAMES.getString("VIEW_KEY_NAME") + i;
						i++;
											
						sid = new StringIconData(attName, ImageIconService.getGaiaIcon("att_key.png"));		
						StringTreeNode  attKeyNode = new StringTreeNode(sid, ad);
						
						tableNode.add(attKeyNode);
					}
					
					root.add(tableNode);
									
				    // The table definition starts without attributes. doAddToView adds one
				    // attribute list per source table, each headed by that table's keys.
				    TableViewDefinition tableView = viewDef.new TableViewDefinition();
				    tableView.setTableDomain(domain);
				    tableView.setTableName(tableName);
				    tableList.add(tableView);		
				}		
			}
			
			CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();			
		    JTree                     viewTree = gui.getViewTree();      	
		    ((DefaultTreeModel)viewTree.getModel()).setRoot(root);	
		    
		    CreateXpsViewDialog.expandAll(viewTree);
		    
			// The Ok, Apply and add buttons depend on whether the new root has tables, so their
			// state is recomputed here.
			checkEnable();			
		}		
	}

	
	public void doAddToPreselection(ActionEvent e) {		
	    CreateXpsView           view          = (CreateXpsView)getView();
	    CreateXpsViewModel      model         = (CreateXpsViewModel)view.getModel();
	    CreateXpsViewDialog     gui           = (CreateXpsViewDialog)getGUI();
		XpsVersionChildProvider provider      = view.getXpsViewContext().getInput(XpsVersionChildProvider.class);
		XpsViewContext          context       = view.getXpsViewContext();
		
		// Elements already preselected under the current type are taken out of the selection below
		// and reported in one warning.
		List<ElementModelI> selection = view.getElementViewer().getSelection();	
				
		List<ElementModelI> alreadyExistList = new ArrayList<>();
		for( ElementModelI em : selection ) {
		    if( model.elementAlreadyExistsPreselectedList(em.getName(), context.getType().getName()) ) {		    	
		    	alreadyExistList.add(em);
		    }		    
		}	 
	    
		for( ElementModelI em : alreadyExistList ) {        
	        selection.remove(em);
	    }
	    

	 	// The flags collect problems across all selected elements, so each kind of warning is
	 	// shown once after the loop.
	 	boolean undefineDomain = false;
	 	boolean differentDomain = false;
	 	boolean viewSelected = false;
	    // This list is created once. It accumulates the domains of every element handled so far,
	    // and each element's info is given this same list.
	    List<String> childrenDomainList = new ArrayList<>();
	    	    
		for( ElementModelI em : selection ) {
				
		    PreselectedElementInfo info = model.new PreselectedElementInfo();	   
		    info.setType(context.getType().getName());
		    info.setElementModel(em);
			
			// we don't want views here
			if( em instanceof DataDescriptionVersionWrapper ) {
				DataDescriptionVersionWrapper emV = (DataDescriptionVersionWrapper)em;
				if( emV.getDataDescriptionList().get(0).getProperty("Table / View").equals(XpsDataDescription.TableViewKeys.View ) ) {
					viewSelected = true;
					continue;					
				}					
			}

					
			
			// An element with no child tables is neither preselected nor reported.
			if( provider.hasChild(em) ) {				
				List<StringTreeNode> childrenList = provider.getChildrenNode(em);
			    info.setChildrenList(childrenList);	
			    
			    for( StringTreeNode child : childrenList ) {
					XpsDataStructure ds = (XpsDataStructure)child.getUserInformation();
					String domain = DataDictionary.getDomain(ds.extractDataStructure());
					// Tables of domain ANY are flagged and left out of the domain list, but they
					// stay in the element's children list.
					if( domain.equals("ANY") ) {				
						undefineDomain = true;
						continue;							
				    }
				    childrenDomainList.add(domain);
			    }
			    
			    info.setChildrenDomainList(childrenDomainList);
				    
			    // The model decides which domains are allowed. Any child outside that result sets
			    // differentDomain, and the element is kept if at least one child is allowed.
			    List<String> authorizedDomainList = model.intersectionDomain(childrenDomainList);
		        
			    boolean hasOneChild = false;
			    for( StringTreeNode child : childrenList ) {
					XpsDataStructure ds = (XpsDataStructure)child.getUserInformation();
					String domain = DataDictionary.getDomain(ds.extractDataStructure());				
					
			        if( authorizedDomainList.contains(domain) ) {
			           hasOneChild = true;
			        }
			        else {
			        	differentDomain = true;
			        }
				}
								
			    if( hasOneChild ) {
			    	model.addPreselectedElement(info);
			    }
		    }
		}
		
		// The tree is rebuilt from the model before the warnings, so it already reflects the
		// accepted elements while the dialogs are open.
		createPreselectionTree();    
	    
	    if( alreadyExistList.size() > 0 ) {								
			// Each duplicate is listed as "name - type", with lines joined by newline.
			// HTMLToolTipBuilder turns them into a multi-line message.
			StringBuffer message = new StringBuffer(CreateXpsViewDialog.LABEL_NAMES.getString("VT_ALREADY_EXIST_MSG"));
			int i = 0;
			int size = alreadyExistList.size();
			for( ElementModelI em : alreadyExistList ) {
				message.append("   => " + em.getName() + " - " + context.getType());
				i++;
				if( i < size ) message.append("\n");
			}
		
			JOptionPane.showMessageDialog(gui, 
					HTMLToolTipBuilder.fromMultiLinesDetail(message.toString()),
	                CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_V_TITLE"),  
	                JOptionPane.WARNING_MESSAGE);				
	    }
	    
	    if( undefineDomain ) {
			JOptionPane.showMessageDialog(gui, 
					CreateXpsViewDialog.LABEL_NAMES.getString("UNDEFINE_DOMAIN_TABLE_MSG"), 
	                CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_T_TITLE"), 	       
	                JOptionPane.WARNING_MESSAGE);			    	
	    }
	    
	    if( differentDomain ) {
			// The message lists the currently allowed domains, separated by spaces, between its
			// two label parts.
			StringBuffer message = new StringBuffer(CreateXpsViewDialog.LABEL_NAMES.getString("DOMAINS_DONT_MATCH_1_MSG"));
			for( String domain : model.getPreselectedDomainList() ) {
				message.append(domain + " ");
			}
			
			message.append(CreateXpsViewDialog.LABEL_NAMES.getString("DOMAINS_DONT_MATCH_2_MSG"));
								
			JOptionPane.showMessageDialog(gui, 
					HTMLToolTipBuilder.fromMultiLinesDetail(message.toString()), 
	                CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_T_TITLE"), 	       
	                JOptionPane.WARNING_MESSAGE);			    	
	    }
	    
	    if( viewSelected ) {	    	
			JOptionPane.showMessageDialog(gui, 
					CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_VIEWS_MSG"), 
	                CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_VIEW_TITLE"),  
	                JOptionPane.WARNING_MESSAGE);				
	    }	    		
	}

	
	public void doRemovePreselection(ActionEvent e) {
	    CreateXpsViewModel model = (CreateXpsViewModel)getView().getModel();
	    CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
	   	JXTree            tree  = gui.getPreselectionTree();
	    TreePath      []     selection = tree.getSelectionPaths();
	    // JTree returns null rather than an empty array when nothing is selected.
	    if( selection == null ) return;
	    
	    List<PreselectedElementInfo> elementsToRemove = new ArrayList<>(selection.length);	    					    
	    for( TreePath path : selection ) {
	    	// Climbs from the selected node to its version node, which sits just below the root.
	    	// Example: root/version/table/att has 4 path components, so the loop takes two parent
	    	// steps and ends at root/version; a selected version node, with 2 components, needs
	    	// none.
	    	int pathCount = path.getPathCount() - 1;
	    	TreePath  newPath = path;
	    	for( int i=1; i < pathCount; i++ ) {
	    	   newPath = newPath.getParentPath();
	    	}
	     		    
	    	// Version nodes carry their PreselectedElementInfo as user information, set by
	    	// createPreselectionTree.
	    	elementsToRemove.add((PreselectedElementInfo)((StringTreeNode)newPath.getLastPathComponent()).getUserInformation());	    		    			    		    			    						    	
	    }
	    
	    // View attributes are removed first, while each info still gives its children and version
	    // name for matching. Only after that are the infos dropped from the model.
	    removeViewAttWithPresAtt(elementsToRemove);	    
	    
	    for( PreselectedElementInfo info : elementsToRemove ) {
	    	model.removePreselectedElement(info);
	    }
	    	    
	    createPreselectionTree();	    	    	    	    	   
	}

	
	public void doRenameSelectedElement(ActionEvent e) {		
	    CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
		JTree               tree       = gui.getViewTree();	         
	    TreePath []     selection  = tree.getSelectionPaths();
	    // The rename button is enabled only for a single selected node, so index 0 is the whole
	    // selection.
	    StringTreeNode node       = (StringTreeNode)selection[0].getLastPathComponent();
	    
	    Map<String, ElementModelI>  versions = ((CreateXpsViewModel)getView().getModel()).getVersionMap();

	    boolean alreadyExist = true;
	    String name = (String)node.getUserObject();
	    String newName = name;
	    // Asks again until a name passes every check. Cancel or an empty answer keeps the old
	    // name, and the updates below then store that same name again.
	    while( alreadyExist ) {
	    	newName = ConfigDialogs.askString(gui, 
		                                CreateXpsViewDialog.LABEL_NAMES.getString("ENTER_NEW_NAME_MSG"), 
			                            CreateXpsViewDialog.LABEL_NAMES.getString("VIEW_NAME"),
		                                name, 0, name.length());
		    
	    	if( newName != null && newName.length() > 0 ) {
			    // check if not already exist
			    if( newName.equals(name) ) {
			    	JOptionPane.showMessageDialog(gui, 
			    								  CreateXpsViewDialog.LABEL_NAMES.getString("NEW_NAME_NOT_CHANGED_MSG"), 
			                                      CreateXpsViewDialog.LABEL_NAMES.getString("NAME_NOT_CHANGED_TITLE"), 
			                                      JOptionPane.ERROR_MESSAGE);
			    	continue;
			    }
			    
			    // Names are checked against the existing version names, for table and attribute
			    // renames alike.
			    if( versions.get(newName) != null ) {			    
			    	JOptionPane.showMessageDialog(gui, 
			    								  CreateXpsViewDialog.LABEL_NAMES.getString("NEW_NAME_ALREADY_EXIST_MSG"), 
                                                  CreateXpsViewDialog.LABEL_NAMES.getString("NAME_ALREADY_EXIST_TITLE"), 
			                                      JOptionPane.ERROR_MESSAGE);			    			    
			    	
			    	continue;
			    }

			    // check if not too long : 31 caracters is the max
			    int size = newName.length();
			    // Names longer than 31 characters are refused. Example: 32 characters asks again,
			    // 31 passes.
			    if( size > 31 ) {                            
			        JOptionPane.showMessageDialog(gui, 
			        		                      CreateXpsViewDialog.LABEL_NAMES.getString("NEW_NAME_TOO_LONG_MSG"),
			                                      CreateXpsViewDialog.LABEL_NAMES.getString("NAME_TOO_LONG_TITLE"), 
			                                      JOptionPane.ERROR_MESSAGE);
			        continue;
			    }

			    alreadyExist = false;
	    	}
	    	else {
		    	newName = name;
		    	alreadyExist = false;
	    	}
	    }
	    
	    // update gui
		node.setUserObject(newName);			
		((DefaultTreeModel)tree.getModel()).reload();
		CreateXpsViewDialog.expandAll(tree);

		// update the model
		CreateXpsViewModel model = (CreateXpsViewModel)getView().getModel();			
		ViewDefinition viewDefinition = model.getViewDefinition();
	
	    // A leaf is an attribute. It is located in the definition by its table's current name and
	    // by the attribute's parent key id and attrid, which doAddToView copied from the
	    // preselected attribute.
	    if( node.isLeaf() ) {        
	        StringTreeNode     tableNode = (StringTreeNode)node.getParent();
	        TableViewDefinition tableView = viewDefinition.getTable((String)tableNode.getUserObject());        
	        
            XpsAttributeDesc xpsAD = (XpsAttributeDesc)node.getUserInformation();    
            
            AttributeViewDefinition attView = 
            		tableView.getAttribute(xpsAD.getParentKeyID(), xpsAD.getAttrid());
            attView.setAttName(newName);
	    }
	    else {
	        // The tree node already shows the new name, so the table definition must be looked up
	        // by the old name held in name.
	        TableViewDefinition tableView = viewDefinition.getTable(name);
	        tableView.setTableName(newName);
	    }	    
	}

	
	public void doRemoveView(ActionEvent e) {
	    CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();		
		JTree               tree      = gui.getViewTree();
	    TreePath []     selection = tree.getSelectionPaths();

	    List<String> attNotRemovable = new ArrayList<>();

	    // Selection is non-null here because the remove button needs a selection to be enabled.
	    for( TreePath path : selection ) {
	    	StringTreeNode node = (StringTreeNode)path.getLastPathComponent();
	    	// Attributes of a table already removed in this loop went with it.
	    	if( node.getRoot() != tree.getModel().getRoot() ) continue;
	    	// removeViewNode refuses only domain-key attributes. Their names are collected and
	    	// reported together below.
	    	if( ! removeViewNode(node) ) {	    		
	    		attNotRemovable.add(node.getUserObject().toString());
	    	}
	    }

	    if( attNotRemovable.size() > 0 ) {
	    	StringBuffer message;
	    	// One refused name uses the singular message with the name inside it. Several use the
	    	// plural form with names separated by spaces.
	    	if( attNotRemovable.size() <= 1 ) {
	    		message = new StringBuffer(CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_REMOVE_ATT_1_MSG") 
	    	                  + attNotRemovable.get(0) + CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_REMOVE_ATT_2_MSG"));			    	
	    	}
	    	else {
	    		message = new StringBuffer(CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_REMOVE_ATT_PL_1_MSG"));
	    		for( String att : attNotRemovable ) {
	    			message.append(" " + att);
	    		}
	    		message.append(CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_REMOVE_ATT_PL_2_MSG"));
	    	}
	                                 		
	    	JOptionPane.showMessageDialog(gui, message.toString(), 
	    			                      CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_REMOVE_ATT_TITLE") , 
	    			                      JOptionPane.ERROR_MESSAGE);	    	
	    }	    
	}

	
	public void doAddToView(ActionEvent e) {
	    CreateXpsViewModel model = (CreateXpsViewModel)getView().getModel();
	    CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
	   	JXTree            preselectionTree     = gui.getPreselectionTree();
	   	JTree                     viewTree     = gui.getViewTree();		
		DefaultTreeModel          viewTreeModel = (DefaultTreeModel)viewTree.getModel();
		StringTreeNode            rootViewTree = (StringTreeNode)viewTreeModel.getRoot();
	    ViewDefinition            viewDefinition = model.getViewDefinition();
		
	    TreePath []     selection = preselectionTree.getSelectionPaths();
		    
	    Map<String, Integer> domainAttCount = new HashMap<>();
		// compute the number of attribute per domain:
		for( TreePath path : selection ) {
		    StringTreeNode preselectedAttnode  = (StringTreeNode)path.getLastPathComponent();
		    StringTreeNode preselectedTableNode = (StringTreeNode)preselectedAttnode.getParent();		
    		XpsDataStructure preselectedDS  = (XpsDataStructure)preselectedTableNode.getUserInformation();
    		String domain = DataDictionary.getDomain(preselectedDS.extractDataStructure());
    		Integer count = domainAttCount.get(domain);
    		int nb = 1;
    		if( count != null ) {
    			nb = count + 1;
    		}
    		domainAttCount.put(domain, nb);
		}
		    			
	    // we can have two or more different tables with the same domain we put all the attributes in the same table.
	    for( TreePath path : selection ) {
		    StringTreeNode preselectedAttnode  = (StringTreeNode)path.getLastPathComponent();
		    StringTreeNode preselectedTableNode = (StringTreeNode)preselectedAttnode.getParent();		
    		XpsDataStructure preselectedDS  = (XpsDataStructure)preselectedTableNode.getUserInformation();		
    		XpsAttributeDesc preselectedAttDesc = (XpsAttributeDesc)preselectedAttnode.getUserInformation();		    		    		
		    		    		
    		String domain = DataDictionary.getDomain(preselectedDS.extractDataStructure());
    		
    		// No entry means the view type produced no table for this domain in doChangeViewType.
    		AttributeOption attOpt = domainChosenAttMap_.get(domain);
    		if( attOpt == null ) {
	    		JOptionPane.showMessageDialog(gui, 
	    				 CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_ATT_1_MSG") + domain + " " +
	                     CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_ATT_2_MSG"), 
	                     CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_ATT_TITLE"),
	                     JOptionPane.ERROR_MESSAGE);
	    		return;
    		}
    		    		    		
    		List<String> chosenAttList = attOpt.getChosenAttList();
    		int          chosenAttCount = chosenAttList.size();    			
    		if( ! attOpt.isBypassAttList() ) {
    			// Only when the whole selection has more attributes than the domain has free types
    			// are the per-domain counts checked. chosenAttCount is re-read for each attribute,
    			// after earlier iterations may have removed types from the list. Example: 2 free
    			// types, selection {3D=2, 2D=1}: 3 > 2, but neither count exceeds 2, so it passes.
    			if( selection.length > chosenAttCount ) {
    				Iterator<Entry<String, Integer> > iterator = domainAttCount.entrySet().iterator();
    				
    				while( iterator.hasNext() ) {
    					int count = iterator.next().getValue();				
    					if( count > chosenAttCount ) {				
				    		JOptionPane.showMessageDialog(gui, 
		                             CreateXpsViewDialog.LABEL_NAMES.getString("ATT_COUNT_VIEW_1_MSG") + 
		                             Integer.toString(chosenAttCount) + " " +
			                         CreateXpsViewDialog.LABEL_NAMES.getString("ATT_COUNT_VIEW_2_MSG"), 
			                         CreateXpsViewDialog.LABEL_NAMES.getString("ATT_COUNT_VIEW_TITLE"),
			                         JOptionPane.ERROR_MESSAGE);
	    				    return;
    					}
    				}
    			}
    		}
    		    		    		    		    		
		    // find the table in the view where we add the attribute
		    boolean                    horizonCase = false;		    
		    // The HZ view type takes the horizon branch. Each attribute becomes a TIME column, and
		    // extra tables are created on demand.
		    if( viewDefinition.getViewType().equals("HZ") ) {
		        horizonCase = true;   
		    }
		    		    		    
		    StringTreeNode             viewTableNode = null;
		    XpsDataStructure           viewTableDs = null;
		    
		    // Takes the first view table whose structure has the same domain as the attribute's
		    // source table.
		    Enumeration<StringTreeNode> viewChildren = rootViewTree.children();		    
		    while( viewChildren.hasMoreElements() ) {
		    	StringTreeNode node = viewChildren.nextElement();
		    	viewTableDs = (XpsDataStructure)node.getUserInformation();		    			    	
		    	
		    	if( domain.equals(DataDictionary.getDomain(viewTableDs.extractDataStructure())) ) {
		    		viewTableNode = node;
		    		break;
		    	}
		    }

		    if( viewTableNode == null ) {
	    		JOptionPane.showMessageDialog(gui, 
                         CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_ATT_1_MSG") + domain + " " +
                         CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_ATT_2_MSG"), 
                         CreateXpsViewDialog.LABEL_NAMES.getString("CANNOT_ADD_ATT_TITLE"),
                         JOptionPane.ERROR_MESSAGE);
	    		return;
		    }

		    XpsAttributeDesc viewAttDesc = null;
	        // create the new attribute
		    if( ! horizonCase ) {
				// Keeps the attribute's own type if it is still free or if type checks are
				// bypassed. Otherwise the user picks a cast type, and declining stops the whole
				// add.
				AttributeDesc attDesc = preselectedAttDesc.getAttDesc();
						
				String attType = attDesc.getAttrType();
			    if( ! attOpt.isBypassAttList() ) {
			    	// check if it is a chosen attribute type or we have just to cast it.
				    if( ! chosenAttList.contains(attDesc.getAttrType()) ) {
				    	attType = getChosenAttType(attType);
				    	if( attType == null ) return;
				    }
				    
				    // we have now to create a new attDesc and to update the chosen attribute list
		            attDesc = new AttributeDesc(attDesc.getFamily(), 
		                                        attDesc.getName(),                                        
		                                        attType,
		                                        attDesc.getType(),
		                                        attDesc.getDimension(),
		                                        attDesc.isDomainKey(),
		                                        attDesc.getLegacyName());
		            
		            // update the attribute list
		            chosenAttList.remove(attType);
			    }
			    
			    // create a new xpsattribute !
	            viewAttDesc = new XpsAttributeDesc(attDesc, preselectedAttDesc.getAttrid(), preselectedAttDesc.getParentKeyID());
	            
	            // and now we have to set an information to each attribute added
	            // this information contains: version name + " - " + table name
	            viewAttDesc.setAttributeInformation(((StringTreeNode)preselectedTableNode.getParent()).getUserObject() + " - " + preselectedTableNode.getUserObject());		                		    		
		    }
		    else {
		        // A view table that holds only its keys has exactly keyCount children. A table
		        // that already holds an attribute does not, and a new table is made for this one.
		        int keyCount = preselectedDS.getDomainKeyFields().length;
		        		        
		    	// we create a new table if not already exist
		    	// The condition to create a new table is: the number of nodes of the found table differs from the key count of the preselected table
		    	if( viewTableNode.getChildCount() != keyCount ) {		    			    	    	

		            StringBuffer tableName = new StringBuffer();
		            if( domain.equals("3D") ) {
		                tableName.append("Bin ");
		            }
		            else if( domain.equals("2D") ) {
		                tableName.append("CDP ");
		            }
		            
		            // The number is the table count plus one, so it matches the new table's
		            // position in the view tree.
		            tableName.append("Time Horizon " + (rootViewTree.getChildCount()  + 1));
		            
					StringIconData           sid = new StringIconData(tableName.toString(), ImageIconService.getGaiaIcon("dataname.png"));
					// The node briefly holds the found table's structure. It is replaced below by
					// the new structure built from that table's keys.
					StringTreeNode     tableNode = new StringTreeNode(sid, viewTableDs);		    	    	
					
					XpsDataStructure ds = new XpsDataStructure();
		            for( XpsAttributeDesc attViewDesc : viewTableDs.getFieldsList() ) {
		            	if( attViewDesc.isDomainKey() ) {
		            		// Copies only the key fields of the found table, with an empty parent
		            		// key id, into a fresh structure for the new table.
		            		XpsAttributeDesc keyAttDesc = new XpsAttributeDesc(attViewDesc.getAttDesc(), attViewDesc.getAttrid(), "");
		            		ds.addField(keyAttDesc);
		            		
							sid = new StringIconData(keyAttDesc.getName(), ImageIconService.getGaiaIcon("att_key.png"));		
							StringTreeNode  attKeyNode = new StringTreeNode(sid, keyAttDesc);
							
							tableNode.add(attKeyNode);		            		
		            	}
		            }
		            
		            viewTableDs = ds;
		            
		            tableNode.setUserInformation(ds);
		    	    viewTableNode = tableNode;		    	    
		    	    rootViewTree.add(tableNode);
		    	    
		    	    TableViewDefinition tableView = viewDefinition.new TableViewDefinition();
		    	    tableView.setTableDomain(domain);
		    	    tableView.setTableName(tableName.toString());
		    	    viewDefinition.getTableList().add(tableView);
		    	}
	
		        // create the new attribute with the TIME attribute type
		        viewAttDesc = new XpsAttributeDesc(preselectedAttDesc.getName(), "TIME", preselectedAttDesc.getType(), preselectedAttDesc.isDomainKey(), 
		        		                           preselectedAttDesc.getAttrid(), preselectedAttDesc.getParentKeyID());
		                 	        
	            viewAttDesc.setAttributeInformation(((StringTreeNode)preselectedTableNode.getParent()).getUserObject() + " - " + preselectedTableNode.getUserObject());              		            
		    }
	
		    // add the new attribute to the view - with the data of the preselected node for the icon !
		    if( ! viewTableDs.contains(viewAttDesc) ) {		    	    	
	            // The new node reuses the preselected node's data for its label and icon, even
	            // when the type was cast.
	            viewTableNode.add(new StringTreeNode(preselectedAttnode.getData(), viewAttDesc));
	            viewTableDs.addField(viewAttDesc);
	        
	            // update the model
	            TableViewDefinition  tableViewDef = viewDefinition.getTable((String)viewTableNode.getUserObject());
	            XpsAttributeDesc []   attKeyArray = preselectedDS.getDomainKeyFields();
	            
	            String  keyID = preselectedAttDesc.getParentKeyID();
	            		               
	            // Attribute lists are kept per source table, keyed by parent key id. A new list
	            // starts with that table's domain keys flagged as keys. createView later counts
	            // these key runs as groups when writing.
	            List<AttributeViewDefinition> attList = tableViewDef.getAttList(keyID);
			    if( attList == null ) {        
			    	attList = new ArrayList<>();
			        for( XpsAttributeDesc attK : attKeyArray ) {
			            attList.add(viewDefinition.new AttributeViewDefinition(attK.getName(), 
			            		                                               attK.getAttrType(), 
			            		                                               attK.getAttrid(),
			                                                                   true));     
			        }
			        tableViewDef.setAttList(keyID, attList);
			    }
			    
			    // Recorded with the view type, which may be the cast type or TIME, and the source
			    // attrid.
			    attList.add(viewDefinition.new AttributeViewDefinition(preselectedAttDesc.getName(), 
	            		                                               viewAttDesc.getAttrType(), 
	            		                                               preselectedAttDesc.getAttrid(),
			                                                           false)); 		    
		    }			    	    	
	    }

	    // Setting the same root makes the model refresh the tree for all the nodes added above.
	    viewTreeModel.setRoot(rootViewTree);      
	    CreateXpsViewDialog.expandAll(viewTree);
	}
	   
	/**
	 * Asks which free type the attribute should be cast to. The radio buttons list the free types
	 * of every domain's entry. The first is preselected so the group has a selection. Yes returns
	 * the chosen type, and any other answer returns null.
	 */
	private String getChosenAttType(String selectedAttType) {
		JPanel globalPanel = new JPanel(new BorderLayout());
		
		JPanel northPanel = new JPanel(new GridLayout(2, 1));
		northPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		JLabel label1 = new JLabel(CreateXpsViewDialog.LABEL_NAMES.getString("CAST_ATT_TYPE_1_MSG"));			
		northPanel.add(label1);
		JLabel label2 = new JLabel(CreateXpsViewDialog.LABEL_NAMES.getString("CAST_ATT_TYPE_2_MSG"));			
		northPanel.add(label2);
		globalPanel.add(northPanel, BorderLayout.NORTH);
		
		JPanel centerPanel = new JPanel(new GridLayout(3, 1));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(2, 20, 2, 2));
		JLabel label3 = new JLabel(CreateXpsViewDialog.LABEL_NAMES.getString("CAST_ATT_TYPE_3_MSG") + selectedAttType);			
		centerPanel.add(label3);
		JLabel label4 = new JLabel(CreateXpsViewDialog.LABEL_NAMES.getString("CAST_ATT_TYPE_4_MSG"));			
		centerPanel.add(label4);
		JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
        
        ButtonGroup group = new ButtonGroup();
        int i = 0;
        for( Entry<String, AttributeOption> entry : domainChosenAttMap_.entrySet() ) {
        	for( String type : entry.getValue().getChosenAttList() ) {        		
		        JRadioButton button = new JRadioButton(type);
		        button.setActionCommand(type);
		        if( i == 0 ) button.setSelected(true);
		        
		        group.add(button);
		        buttonPanel.add(button);
		        
		        i++;
		    }
        }
        
        centerPanel.add(buttonPanel);
		
		globalPanel.add(centerPanel, BorderLayout.CENTER);
		
		int answer = JOptionPane.showConfirmDialog(getGUI(), globalPanel, Translator.translate("CAST_OF_THE_ATTRIBUTE_TYPE"), JOptionPane.YES_NO_OPTION);
		
		// Each button's action command is its type name, so the selected button model gives the
		// type directly.
		return (answer == JOptionPane.YES_OPTION) ? group.getSelection().getActionCommand() : null;
	}

	
	public void doChangeSelectionPreselectionTree(TreeSelectionEvent e) {
		// The enable checks for the rename, remove and add buttons read the tree selections, so
		// they rerun on each change.
		checkEnable();
	}

	
	public void doChangeSelectionViewTree(TreeSelectionEvent e) {
		checkEnable();
	}

	
	/**
	 * Create the tree of preselected objects (versions + tables) fill the node name icon + the other informations
	 */
	private void createPreselectionTree() {
	    // Rebuilds the tree from the model on each call, rather than editing nodes in place.
	    CreateXpsViewModel model = (CreateXpsViewModel)getView().getModel();
	    CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
	   	JXTree            tree           = gui.getPreselectionTree();
	   	DefaultTreeModel  treeModel      = (DefaultTreeModel)tree.getModel();
	   	StringTreeNode    root           = new StringTreeNode();
	   	
	   	List<PreselectedElementInfo> treeInfo = model.getPreSelectedList();
	   	List<String>        authorizedDomainList = model.getPreselectedDomainList();
	   	
	   	for( PreselectedElementInfo info : treeInfo ) {				
	   		StringTreeNode versionNode;
	   		ElementModelI  em = info.getElementModel(); 
	   		StringIconData sid = new StringIconData(em.getName(), em.getIcon());
	   		// The version node stores its PreselectedElementInfo, which doRemovePreselection reads
	   		// back from the node.
	   		versionNode  = new StringTreeNode(sid, info);
	   				   		
	   		for( StringTreeNode child : info.getChildrenList() ) {
				XpsDataStructure ds = (XpsDataStructure)child.getUserInformation();
				String domain = DataDictionary.getDomain(ds.extractDataStructure());
		        // Only tables whose domain is currently allowed by the model are shown under their
		        // version.
		        if( authorizedDomainList.contains(domain) ) {
				    versionNode.add(child);
		        }
	   		}

	   		root.add(versionNode);
	   	}
	   				   	
	   	treeModel.setRoot(root);      
	   	// The tree is fully expanded so every table and attribute is a visible row. doApply relies
	   	// on this when it selects all rows.
	   	tree.expandAll();		   	   	
	}

	
	/**
	 * create a partial data structure from domain key info, to be retrieved from the data dictionnary
	 * The attribute id is initialized to 0 and the parent key id to an empty string
	 */
	private XpsDataStructure createPartialDataStructure(AttributeDescConstraint domainsKey[]) {
	    // The keys come from DataDictionary.getKeysFromDomain. An int-typed key is added as a
	    // geometric key, and any other as an ordinary field flagged as a domain key, keeping the
	    // given order.
	    XpsDataStructure ds = new XpsDataStructure();
	    
	    for( AttributeDescConstraint adc : domainsKey ) {
	    	XpsAttributeDesc ad = new XpsAttributeDesc(adc.getAttributeDesc(), 0, "");
	    	if( ad.getType() == int.class ) {
	    		ds.addGeometricKey(ad.getName(), ad.getAttrType(), ad.getAttrid(), ad.getParentKeyID());
	    	}
	    	else {
	    		ds.addField(true, ad.getName(), ad.getAttrType(), ad.getType(), ad.getAttrid(), ad.getParentKeyID());
	    	}
	    }

	    return ds;
	}
	
	/**
	 * Holds the free attribute types of one domain's view table and whether type checks are off
	 * for it. The list is stored as given, and doAddToView and removeViewNode change it in place.
	 */
	private class AttributeOption {
	   private List<String>                chosenAttList_  = new ArrayList<>();
	   private boolean                     bypassAttList_ = false;
	   
		public List<String> getChosenAttList() {
			return chosenAttList_;
		}
		
		public void setChosenAttList(List<String> chosenAttList) {
			this.chosenAttList_ = chosenAttList;
		}
		
		public boolean isBypassAttList() {
			return bypassAttList_;
		}
		
		public void setBypassAttList(boolean bypassAttList) {
			this.bypassAttList_ = bypassAttList;
		}						
	}

	
	/**
	 * Asks XpsDatasetWriter whether the table's structure is a writable dataset, through the
	 * adapter below. On success it records the matching attribute set key, which createView later
	 * writes as xpstype. On failure it builds a message listing the accepted layouts.
	 */
	private Status checkViewDefinition(String projectName, ViewDefinition viewDefinition, TableViewDefinition table, XpsDataStructure ds) {	
		   XpsCheckViewDefinition xpsCheck = new XpsCheckViewDefinition(projectName, viewDefinition, table, ds);
		   
		   int ans = XpsDatasetWriter.canDumpDatasetJ(xpsCheck);
		   if( ans == 0 ) {		      
		      // record the attribute set key of the structure
		      table.setAttSetKey(DataDictionary.getAttributeSetKey(viewDefinition.getViewType(), table.getTableDomain(), xpsCheck.getAttributesKeyArray()));		      		      
		      return Status.fromSuccess();
		   }
		   else {		      
			   StringBuffer msg = new StringBuffer(CreateXpsViewDialog.LABEL_NAMES.getString("BAD_STRUCTURE_1_MSG") + table.getTableName() + " " + CreateXpsViewDialog.LABEL_NAMES.getString("BAD_STRUCTURE_2_MSG"));			   
		      String type = xpsCheck.getBusinessType();			      
		      String domain = xpsCheck.getDomain();

		      DataStructureConstraint dsc = DataDictionary.getDomainsDataStructure(domain);
		      AttributeDescConstraint adcArray[] = dsc.getAttributesDescConstraint();
			  						   			  
			  // The key prefix lists the domain's key types once. It is repeated before each
			  // accepted layout below.
			  StringBuffer key = new StringBuffer("=> "); 
			  for( AttributeDescConstraint adc : adcArray ) {
				  AttributeDesc ad = adc.getAttributeDesc();  
				  key.append(ad.getAttrType() + " ");
			  }
				  
			  // One line for each attribute set of the type and domain, with optional types in
			  // brackets. Example: keys X Y and a set with mandatory A and optional B give "=> X Y
			  // A [B] ".
			  for( String attSetKey : DataDictionary.getAttributeSetKeyForDataTypeDomain(type, domain) ) {				  
			      msg.append(key);
				  dsc = DataDictionary.getAttributeSetStructure(attSetKey);
				  adcArray    = dsc.getAttributesDescConstraint();
				
				  for( AttributeDescConstraint adc : adcArray ) {
					  AttributeDesc ad = adc.getAttributeDesc();  
					  
					  if( ! adc.isMandatory() ) msg.append("[");										  										  										  
					  msg.append(ad.getAttrType());
					  if( ! adc.isMandatory() ) msg.append("]");
					  msg.append(" ");			      
				  }
				  msg.append("\n");
			  }
			                   			   
			  return Status.fromError(msg.toString()); 
		   }
	}	

	private boolean removeViewNode(StringTreeNode node) {
	    CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
	    DefaultTreeModel treeModel = (DefaultTreeModel)gui.getViewTree().getModel();

	    CreateXpsViewModel model     = (CreateXpsViewModel)getView().getModel();
	    ViewDefinition     viewDef   = model.getViewDefinition();
	    
	    // A leaf is an attribute. A domain-key attribute can't be removed, and it is the only case
	    // that returns false.
	    if( node.isLeaf() ) {                        
	        XpsAttributeDesc ad = (XpsAttributeDesc)node.getUserInformation();
	        if( ad.isDomainKey() ) {
	        	return false;
	        }
	        else {			        
	            XpsDataStructure ds = (XpsDataStructure)((StringTreeNode)node.getParent()).getUserInformation();
	            // A failure to remove from the structure is logged, and the node and definition
	            // are still removed.
	            Status st = ds.removeAttribute(ad);
	            if( st.hasFailed() ) {
	            	LOGGER.error("Error type : " + st.getErrorType() + " - " + st.getShortMsg());
	            }
	            
	            // update the model
		        StringTreeNode     tableNode = (StringTreeNode)node.getParent();
		        TableViewDefinition tableView = viewDef.getTable((String)tableNode.getUserObject());        
		        XpsAttributeDesc xpsAD = (XpsAttributeDesc)node.getUserInformation();		        
		        // The definition entry is found by the table's current name, then by the
		        // attribute's parent key id and attrid.
		        tableView.removeAttribute(xpsAD.getParentKeyID(), xpsAD.getAttrid());
		        
		        String domain = tableView.getTableDomain();
		        AttributeOption attOpt = domainChosenAttMap_.get(domain);		        
		        
			    if( ! attOpt.isBypassAttList() ) {			    	
			    	// The attribute's type becomes free again for its domain, unless type checks
			    	// are bypassed there.
			    	attOpt.getChosenAttList().add(xpsAD.getAttrType());
			    }			        	    	

			    treeModel.removeNodeFromParent(node);
	        }
	    }
	    else {                        
	    	// A table node goes from the tree together with its attribute nodes. Its definition is
	    	// dropped by name.
	    	treeModel.removeNodeFromParent(node);	 
	    	// update the model
	        viewDef.removeTable((String)node.getUserObject());
	    }         
	    
	    return true;
	}


	private void removeViewAttWithPresAtt(List<PreselectedElementInfo> elementsToRemove) {
	    CreateXpsViewModel model           = (CreateXpsViewModel)getView().getModel();
	    CreateXpsViewDialog gui = (CreateXpsViewDialog)getGUI();
	    
	    // update the view treee
	    if( elementsToRemove != null && elementsToRemove.size() > 0 ) {
	        ViewDefinition viewDefinition = model.getViewDefinition();
	        	        
	        if( viewDefinition != null ) {
	            for( PreselectedElementInfo info : elementsToRemove ) {
		            List<StringTreeNode> childrenList = info.getChildrenList();		    
		            for( StringTreeNode child : childrenList ) {
		                String domain = DataDictionary.getDomain(((XpsDataStructure)child.getUserInformation()).extractDataStructure());
		                
		    		    // find the table in the view		    		    
		                List<StringTreeNode>       viewTableNodes = new ArrayList<>();
		    		    XpsDataStructure           viewTableDs = null;
		    		    
		    		    JTree viewTree = gui.getViewTree();
		    		    DefaultTreeModel viewTreeModel = (DefaultTreeModel)viewTree.getModel();
		    		    StringTreeNode    rootViewTree = (StringTreeNode)viewTreeModel.getRoot();
		    		    
		    		    Enumeration<StringTreeNode> viewChildren = rootViewTree.children();		    
		    		    while( viewChildren.hasMoreElements() ) {
		    		    	StringTreeNode node = viewChildren.nextElement();
		    		    	viewTableDs = (XpsDataStructure)node.getUserInformation();
                            
		    		    	// Unlike doAddToView, this keeps every matching table rather than
		    		    	// only the first.
		    		    	if( domain.equals(DataDictionary.getDomain(viewTableDs.extractDataStructure())) ) {
		    		    		viewTableNodes.add(node);
		    		    	}
		    		    }
	
		                for( StringTreeNode viewTableNode : viewTableNodes ) {
		                    // Same "version - table" form that doAddToView stores on each added
		                    // attribute.
		                    String attinfo = info.getVersionName() + " - " + child.getUserObject().toString();
		                    	                    	                	
		                	// Matching nodes are collected first and removed afterwards, so the
		                	// children enumeration isn't walked while children are taken out.
		                	List<StringTreeNode> nodeToRemove = new ArrayList<>();
		                	
			    		    Enumeration<StringTreeNode> viewAttNodes = viewTableNode.children();
			    		    while( viewAttNodes.hasMoreElements() ) {
			    		    	StringTreeNode attnode = viewAttNodes.nextElement();			    		    	
			    		    	XpsAttributeDesc attDesc = (XpsAttributeDesc)attnode.getUserInformation();			    		    			    		    			    		    				    		    
			    		    	String attViewInfo = attDesc.getAttributeInformation();
			    		    	// Key nodes are never given an information string by this
			    		    	// controller, so only added attributes can match.
			    		    	if( attViewInfo != null && attViewInfo.equals(attinfo) ) {
			    		    		nodeToRemove.add(attnode);
			    		    	}			    		    			    		    	
			    		    }
			    		    			    					    
				    	    for( StringTreeNode attNode : nodeToRemove ) {
				    	    	// Goes through removeViewNode so the structure, definition and
				    	    	// free-type list are updated along with the tree.
				    	    	removeViewNode(attNode);
				    	    }
		                }
		            }
	            }   	            
	        }	        
	    }
	}
	
	/**
	 * Checks the name, attribute names and structures, then creates the view. It returns false on
	 * any check failure or when creation reports an error code, showing a message.
	 */
	private boolean createView() {
	    CreateXpsView           view          = (CreateXpsView)getView();
	    CreateXpsViewModel      model         = (CreateXpsViewModel)view.getModel();
	    CreateXpsViewDialog     gui           = (CreateXpsViewDialog)getGUI();
	    
	    ViewDefinition viewDefinition = model.getViewDefinition();
	    if( viewDefinition == null ) {
	    	LOGGER.error("Normally it's not possible, viewDef == null !!!!!");
	    	return false;
	    }

	    // Check the view name: not empty, not too long, not already exist
	    String name = gui.getViewNameText().getText();
	    // The name must be non-empty, at most 15 characters, and unused by any existing version.
	    // Example: 16 characters is refused. Only a name that passes is stored in the definition.
	    if( name != null && name.length() > 0 ) {
		    int size = name.length();
		    if( size > 15 ) {                            
		        JOptionPane.showMessageDialog(gui, CreateXpsViewDialog.LABEL_NAMES.getString("VIEW_NAME_TOO_LONG_MSG"),
		                                      CreateXpsViewDialog.LABEL_NAMES.getString("NAME_TOO_LONG_TITLE"), 
		                                      JOptionPane.ERROR_MESSAGE);
		        return false;
		    }		    		

		    Map<String, ElementModelI>  versionMap = model.getVersionMap();
		    if( versionMap.get(name) != null ) {			    
		    	JOptionPane.showMessageDialog(gui, HTMLToolTipBuilder.fromMultiLinesDetail(CreateXpsViewDialog.LABEL_NAMES.getString("NEW_NAME_ALREADY_EXIST_MSG")), 
                                              CreateXpsViewDialog.LABEL_NAMES.getString("NAME_ALREADY_EXIST_TITLE"), 
		                                      JOptionPane.ERROR_MESSAGE);			    			    
		    	
		    	return false;
		    }		    

		    viewDefinition.setViewName(name);		    		    
	    }
	    else {
	    	JOptionPane.showMessageDialog(gui, CreateXpsViewDialog.LABEL_NAMES.getString("NAME_EMPTY_MSG"), 
                                          CreateXpsViewDialog.LABEL_NAMES.getString("NAME_EMPTY_TITLE"), 
	                                      JOptionPane.ERROR_MESSAGE);
	        return false;	
	    }

	   
	    XpsViewContext           context   = view.getXpsViewContext();		    		    		    
	    XpsDataBase              xpsDataBase = context.getInput(XpsDataBase.class);
  	        
	    String projectName = xpsDataBase.getLocation();
	    
	    // check the table name, attribute names and then the structure
	    for( ViewDefinition.TableViewDefinition table : viewDefinition.getTableList() ) {
	        ViewDefinition.AttributeViewDefinition [] attArray = table.getAllAttributes();
	        List<String>                             attnames     = new ArrayList<>(attArray.length);
	        // Key attributes are renamed to the VIEW_KEY_NAME label plus a counter that runs over
	        // the whole table, across all groups. The result matches the key nodes' names in the
	        // tree.
	        int keyNumber = 1;
	        for( ViewDefinition.AttributeViewDefinition att : attArray ) {
	            // check and modify the name of the attribute key
	            if( att.isDomainKey() ) {
	                att.setAttName(CreateXpsViewDialog.LABEL_NAMES.getString("VIEW_KEY_NAME") + keyNumber);
	                keyNumber++;
	            }

	            // check if the attribute name already exists in the table or not - we use its name without parent name
	            if( attnames.contains(att.getAttName()) ) {
		    		JOptionPane.showMessageDialog(gui, 
		    				HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(CreateXpsViewDialog.LABEL_NAMES.getString("BAD_VIEW_STRUCTURE_TITLE"), 
			                CreateXpsViewDialog.LABEL_NAMES.getString("BAD_STRUCTURE_NAME_1_MSG") + table.getTableName() + 
				            CreateXpsViewDialog.LABEL_NAMES.getString("BAD_STRUCTURE_NAME_2_MSG") + att.getAttName() + 
				            CreateXpsViewDialog.LABEL_NAMES.getString("BAD_STRUCTURE_NAME_3_MSG")), 
			                CreateXpsViewDialog.LABEL_NAMES.getString("CHECK_VIEW_STRUCTURE_TITLE"), 
				            JOptionPane.ERROR_MESSAGE);
	            		
	                return false;
	            }
	            
	            attnames.add(att.getAttName());
	        }
	        
	        // to be sure that we have at least one attribute in the dataset !
	        if( attArray.length < keyNumber ) {
	    		JOptionPane.showMessageDialog(gui, 
	    				HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(CreateXpsViewDialog.LABEL_NAMES.getString("BAD_VIEW_STRUCTURE_TITLE"), 
		                CreateXpsViewDialog.LABEL_NAMES.getString("BAD_STRUCTURE_ATT_1_MSG") + table.getTableName() + 
			            CreateXpsViewDialog.LABEL_NAMES.getString("BAD_STRUCTURE_ATT_2_MSG")), 
		                CreateXpsViewDialog.LABEL_NAMES.getString("CHECK_VIEW_STRUCTURE_TITLE"), 
			            JOptionPane.ERROR_MESSAGE);
                return false;	        
	        }	          
	    }		    	    			    		    		    
	    LOGGER.info("View Definition before check the structure: " + viewDefinition.toString());
	    
	    StringTreeNode root = (StringTreeNode)((DefaultTreeModel)gui.getViewTree().getModel()).getRoot();
	    
	    // The structure is checked per tree table, looked up in the definition by the node name.
	    // The first failure stops creation, and tables checked before it may already have their
	    // attribute set key recorded.
	    Enumeration<StringTreeNode> children = root.children();	    
	    while( children.hasMoreElements() ) {
	    	StringTreeNode tableNode = children.nextElement();
	    	// check the structure: it must be a valid attribute set key structure
	    	XpsDataStructure ds = (XpsDataStructure)tableNode.getUserInformation();	      			
	    	Status st = checkViewDefinition(projectName, viewDefinition, viewDefinition.getTable((String)tableNode.getUserObject()), ds);
			if( st.hasFailed() ) {
	    		JOptionPane.showMessageDialog(gui, 
	    				HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(CreateXpsViewDialog.LABEL_NAMES.getString("BAD_VIEW_STRUCTURE_TITLE"), st.getShortMsg()), 
		                CreateXpsViewDialog.LABEL_NAMES.getString("CHECK_VIEW_STRUCTURE_TITLE"), 
			            JOptionPane.ERROR_MESSAGE);
	    		
    			return false;
	    	}
	    }					    
	    
	    // all is fine we can create the view !	    	    	
	    int rep = 0;
	    // Writing holds XpsProtocol.LOCK, which serializes it with other code synchronizing on the
	    // same lock.
	    synchronized( XpsProtocol.LOCK ) {
            rep = createView(xpsDataBase.getLocation(), viewDefinition);     
        }
	    
	    if( rep != 0 ) {
	        String msg = CreateXpsViewDialog.LABEL_NAMES.getString("XPS_FAILED_MSG") + rep;    		        		        		       
	        JOptionPane.showMessageDialog(gui, msg, CreateXpsViewDialog.LABEL_NAMES.getString("FAILED_TO_CREATE_VIEW"), JOptionPane.ERROR_MESSAGE);
	        return false;
	    }  		    
	    // notify that the view has been created
        send("CREATED_VIEW_SIGNAL", viewDefinition);
        
	    return true;
	}
		
	/**
	 * Presents one view table to XpsDatasetWriter.canDumpDatasetJ: the field types of its
	 * structure, the view type as business type, the table's domain, its field count and the
	 * project.
	 */
	private static class XpsCheckViewDefinition implements XpsCheckDataStructureI {
		private String                    projectName_;
		private ViewDefinition            viewDef_;
		private TableViewDefinition tableView_;
		private XpsDataStructure          dataStructure_;
		
		public XpsCheckViewDefinition(String                    projectName, 
				                      ViewDefinition viewDefinition,
				                      TableViewDefinition tableView, 
				                      XpsDataStructure          ds) 
		{
			projectName_ = projectName;
			viewDef_  = viewDefinition;
			tableView_ = tableView;
			dataStructure_ = ds;
		}
		
		
		@Override
		public String[] getAttributesKeyArray() {
			// Returns the type of every field, keys and attributes, in structure order.
			XpsAttributeDesc attDescArray[] = dataStructure_.getFieldsList().toArray(new XpsAttributeDesc[0]);		      
		      String attKeys[] = new String[attDescArray.length];
		      int i = 0;
		      for( XpsAttributeDesc attDesc : attDescArray ) {
		         attKeys[i] = attDesc.getAttrType();
		         i++;
		      }
	      
		      return attKeys;
		}

		
		@Override
		public String getBusinessType() {
			return viewDef_.getViewType();
		}

		
		@Override
		public String getDomain() {
			return tableView_.getTableDomain();
		}

		
		@Override
		public int getNbAttKey() {
			// Counts all fields of the structure, not only the keys.
			return dataStructure_.getFieldsList().size();
		}

		
		@Override
		public String getXpsProject() {
			return projectName_;
		}						
	}
}
