/*
 * Backs one planner table node: it holds the table's registers (columns), profiles (rows) and cell
 * values, reads them through the AsproData model and writes them through the "DATA" service taken
 * from the context. Cell edits from updateValue are queued in hashtables keyed by profile and
 * register, and modifyProfile flushes them in one updateTable call and then empties the queues.
 * init subscribes to messaging channels and per-class change notifications for the table, and
 * close drops most of them. onInsert, onUpdate and onDelete react to those notifications, mostly
 * to keep the current view name in step. It also builds combined tables whose rows are the cross
 * product of profiles from an ordered list of source tables, and the row order of that product
 * must match the place values from createIndex so each combined profile links back to the right
 * source profiles.
 */
package ru.telbeza.planner.component.aspro.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.io.dao.DataAccessException;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.views.CombineTableModelElement;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Association;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.ProfileAssociation;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.ViewRegister;

public class AsproModel extends GenericTableModel implements SubscriberI
{
        private static final Logger LOGGER = Logger.getLogger( AsproModel.class );
 
        /**
         * Pending value updates, keyed "profileId#registerId" (for example "12#7"), so a second
         * edit of the same cell before a flush replaces the first instead of adding another row.
         */
        private Hashtable<String, GValue> _currentModsUpdate = null ;
        /**
         * Pending value inserts for cells that had no value yet, with the same key format as the
         * update queue.
         */
        private Hashtable<String, GValue> _currentModsInsert = null ;
        /**
         * Pending value deletions, queued when an existing cell is set to null or to an empty
         * string.
         */
        private Hashtable<String, GValue> _currentModsDelete = null ;

        /**
         * Profiles renamed by edits to register R1, keyed by profile ident, and sent with the
         * value queues in modifyProfile.
         */
        private Hashtable<String, Profil> _currentProfilesUpdate = null ;
        /**
         * Name of the view whose columns are shown; the empty string means the full table, and
         * getSelectedView then returns null.
         */
        private String                    viewRef_ = "" ;     

        /**
         * Ident of the association set of this combined table, or -1 when there is none; init and
         * close subscribe to or unsubscribe from the set's parent tables only when it is not -1.
         */
        private int _identAssociationSet = -1;  
        /**
         * Ordered source table nodes of a combined table; list position i becomes order_table i+1
         * and fixes the digit order used by createIndex and createProfileAssociation.
         */
        private List<Node> _orderTables = null; 
        /**
         * Profiles chosen per source table, keyed by node id, in the same shape that
         * createProfileAssociation and createIndex accept.
         */
        private HashMap<Integer, List<Profil>> selectedProfiles = null;
        
        /**
         * The four queues are created before setNode and init, because init calls loadData, which
         * clears them.
         */
        public AsproModel(GDContext ctx, Node nodeTable) 
        {
                super(ctx);
                _nodeTable              = nodeTable;
                _currentModsUpdate      = new Hashtable<String, GValue>();
                _currentModsInsert      = new Hashtable<String, GValue>();
                _currentModsDelete      = new Hashtable<String, GValue>();
                _currentProfilesUpdate  = new Hashtable<String, Profil>();
                // _nodeTable already holds this node, so the ident comparison in setNode finds
                // them equal and the empty view reference is left as it is.
                setNode(nodeTable);
                init();
        }

        /**
         * Rebuilds the table from the current node and loads its data; any queued edits that were
         * never flushed are dropped here.
         */
        public void loadData() 
        {
                if (_nodeTable == null)
                {
                        // With no node, _table is nulled first, so the profile and register caches
                        // are looked up and cleared under a null table key.
                        _table = null;
                        if (getAsproData().getProfiles(_table) != null)
                                getAsproData().getProfiles(_table).clear();
                        if (getAsproData().getRegisters(_table) != null)
                                getAsproData().getRegisters(_table).clear();
                }
                else 
                {
                        // Reloading discards every pending insert, update, delete and profile
                        // rename, so callers must run modifyProfile first to keep them.
                        _currentModsInsert.clear();
                	_currentModsUpdate.clear();
        	        _currentModsDelete.clear();
        	        _currentProfilesUpdate.clear();
        	        
        	        _table = null;
                        createTable(_nodeTable);
                        _asproData.loadTableData(_table);
                }
        }

        /**
         * The view reference is cleared only when both the old and the new node are non-null and
         * their ids differ; switching to or from null keeps it.
         */
        public void setNode(Node node)
        {
                if (node != null && _nodeTable != null && _nodeTable.getId() != node.getId())
                        setViewRef("");
                
                _nodeTable = node;
        }
        
    @Override
    public void init()
    {
    	// Create the global table
        createTable(getNodeTable()); 
        // loadData builds the table again from the same node and loads it, so getTable below
        // returns the loaded table whose ident keys the subscriptions.
        loadData();
        
        AsproTable table = getTable();
        // These two channel subscriptions deliver through the SubscriberI interface, apart from
        // the per-class subscriptions below.
        Messaging.instance().subscribe(this, "UPDATE_PRODUCTION_FIRST_REG_COLOR");
        Messaging.instance().subscribe(this, "UPDATE_REGISTER_STATISCTICS");
        // The table ident is passed in the second argument for the table itself and in the third
        // for profiles, registers, values and views; properties use the node id instead of the
        // table ident.
        subscribe(AsproTable.class.getName(), table.getIdent_table() + "", null, false, null, null);
        subscribe(Profil.class.getName(), null, table.getIdent_table() + "", true, null, null);
        subscribe(Register.class.getName(), null, table.getIdent_table() + "", false, null, null);
        subscribe(GValue.class.getName(), null, table.getIdent_table() + "", false, null, null);
        subscribe(AsproView.class.getName(), null, table.getIdent_table() + "", false, null, null);
        // View registers are subscribed with no ident at all, which is why the handlers below
        // check that the view belongs to this table.
        subscribe(ViewRegister.class.getName(), null, null, false, null, null);
        subscribe(Property.class.getName(), null, getNodeTable().getId() + "", false, null, null);

        // A combined table also listens to each table returned by getParentTables for its
        // association set, so changes in source tables reach this model.
        if (getIdentAssociationSet() != -1) { 
                
                List<AsproTable> asprotables = getAsproData().getParentTables(getIdentAssociationSet());
                for (AsproTable asproTab : asprotables) {
                        subscribe(AsproTable.class.getName(), asproTab.getIdent_table() + "", null, false, null, null);
                }
        }
    }

    @Override
    public void close()
    {
        // Every subscription that init added is removed here with the same arguments except the
        // view register one, which close leaves in place; the argument lists must match init for
        // the removal to apply.
        Messaging.instance().unsubscribe(this, "UPDATE_PRODUCTION_FIRST_REG_COLOR");
        Messaging.instance().unsubscribe(this, "UPDATE_REGISTER_STATISCTICS");
        
        AsproTable table = getTable();
        // When no table was ever built, only the two channel subscriptions are removed.
        if (table != null)
        {
            unsubscribe(AsproTable.class.getName(), table.getIdent_table() + "", null, false, null, null);
            unsubscribe(Profil.class.getName(), null, table.getIdent_table() + "", true, null, null);
            unsubscribe(Register.class.getName(), null, table.getIdent_table() + "", false, null, null );
            unsubscribe(GValue.class.getName(), null, table.getIdent_table() + "", false, null, null );
            unsubscribe(AsproView.class.getName(), null, table.getIdent_table() + "", false, null, null );
            unsubscribe(Property.class.getName(), null, getNodeTable().getId() + "", false, null, null );

            // Parent tables are fetched again here, so the list can differ from the one seen by
            // init if the association set changed since then.
            if (getIdentAssociationSet() != -1) {
                List<AsproTable> asprotables = getAsproData().getParentTables(getIdentAssociationSet());
                for (AsproTable asproTab : asprotables) {
                        unsubscribe(AsproTable.class.getName(), asproTab.getIdent_table() + "", null, false, null, null);
                }
        }
    }
  }

  public void setViewRef(String viewRef) {viewRef_ = viewRef;}
  public String getViewRef() {return viewRef_;}
  
  /**
   * Returns the node's "subtype" property, the same property updateTable writes the import type
   * into.
   */
  public String getTableType()
  {
          return _projectData.getPropertyValue(_nodeTable, "subtype");
  }
  
  /**
   * Updates the table name and properties, then inserts the imported
   * registers, profiles and values.
   */
  public void importAspro(String filePath, String name, String type, Vector names, Vector desk, Vector data) 
  {
	  // Renames the table, then inserts all rows with reloadRegisters false and nbRegisters equal
	  // to names.size(), so each data row is capped at one value per new register; any exception
	  // is logged and not rethrown.
	  try
	  {
	    DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
	    updateTable(name, type, filePath);
	    insertTableData(names, desk, data, getTable(), false, names.size());
	  }
	  catch (Exception e)
	  {
	    LOGGER.error( "import excel(): ", e );
	  }
  }

  /**
   * Renames the node and its table, saves both, then writes the type, path and current time into
   * the "subtype", "import path" and "import date" properties; a property that does not exist is
   * skipped, not created.
   */
  private void updateTable(String name, String type, String filePath) 
  {
	  try
	  {
		  DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		  getNodeTable().setName(name);
		  getTable().setName(name);
		  dataservice.update(getTable());
		  dataservice.update(getNodeTable());

		  String importdate = "";
		  Date date = new Date();
		  // The pattern has two spaces between date and time, so stored import dates look like
		  // "yyyy-MM-dd  HH:mm".
		  SimpleDateFormat formater_ = new SimpleDateFormat( "yyyy-MM-dd  HH:mm" );
		  importdate = formater_.format( date );

		  Property p = _projectData.getProperty( getNodeTable(), "subtype" );
		  if( p != null )
		  {
			  p.setValue( type );
			  dataservice.update( p );
		  }
        
		  p = _projectData.getProperty( getNodeTable(), "import path" );
		  if( p != null )
		  {
			  p.setValue( filePath );
			  dataservice.update( p );
		  }

		  p = _projectData.getProperty(getNodeTable(), "import date" );
		  if (p != null)
		  {
			  p.setValue( importdate );
			  dataservice.update(p);
		  }
	  }
	  catch (Exception e)
	  {
		  LOGGER.error( "updateTable :", e );
	  }
  }
  
  
	/**
	 * Appends rows to the existing table: reloadRegisters is true, so values are matched to the
	 * table's registers in ascending ident order instead of to newly inserted ones.
	 */
	public void appendFile(int nbRegisters, Vector<String> names, Vector<String> desk, Vector data)
    {
        insertTableData(names, desk, data, _table, true, nbRegisters);
    }

    /**
     * put data (register, profile, profil value) into database
     * if register origin it from update table existing.
     * It needs to reload table to get correct Id.
     * @param names
     * @param desk
     * @param data
     * @param table
     */
    private void insertTableData(Vector<String> names, Vector<String> desk, Vector<Vector<String>> data, AsproTable table, boolean reloadRegisters, int nbRegisters)
    {
        List<Register> registers = new ArrayList<Register>();
        List<Profil> profiles = new ArrayList<Profil>();
        List<GValue> gvalues = new ArrayList<GValue>();
        try
        {
            //Object Register
            if( names != null )
            {
                // names and desk are read in parallel, so a non-null desk shorter than names
                // throws before anything is inserted, and the exception is only logged.
                for( int i = 0; i < names.size(); i++ )
                {
                    Register register = new Register();
                    register.setName( names.get( i ) );
                    // The description is set only when desk is non-null. The table ident is
                    // always set.
                    register.setIdent_table( table.getIdent_table() );
                    if( desk != null )
                    {
                        register.setDescription( desk.get( i ) );
                    }
                    registers.add( register );
                }
            }

            //object Profile
            for( int i = 0; i < data.size(); i++ )
            {
                Profil profile = new Profil();
                profiles.add(profile);
                Vector<String> p = data.get(i);
               	profile.setName( p.elementAt( 0 ) );
                profile.setIdent_table(table.getIdent_table());
            }

            DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
            // insert returns the stored registers, and those are used below for the register
            // idents.
            if (registers != null && !registers.isEmpty())
            	registers = dataservice.insert( registers );
            // After a reload the list holds every register of the table sorted by ident, so column
            // j of a row maps to the j-th register overall.
            if( reloadRegisters )
                registers = dataservice.loadKids(table, Register.class, "ident_register ASC");

            // Profiles are inserted before the values so their idents exist; the code relies on
            // the returned list keeping the order of data rows, because profile i is paired with
            // row i.
            profiles = dataservice.insert(profiles);
            if (data != null)
            {
                for (int i = 0; i < data.size(); i++)
                {
                    Vector<String> p = data.get(i);
                    Profil profile = profiles.get(i);
                    // Column 0, the profile name itself, is also stored, under the first register.
                    // Example: row ["P1","5",""] with nbRegisters 3 stores "P1" in register 0 and
                    // "5" in register 1, and skips the empty third cell.
                    for (int j = 0; j < nbRegisters && j < p.size(); j++)
                    {
                        String value = p.get(j); // display field one after the other
                        if( value == null || value.length() == 0)
                        	continue;
                        GValue val = new GValue();
                        Register register = registers.get(j);
                        val.setIdent_profile(profile.getIdent_profile());
                        val.setIdent_register(register.getIdent_register());
                        val.setValue(value);
                        val.setIdent_table(profile.getIdent_table());
                        gvalues.add(val);
                    }
                }
                // All values go in one insert, then each combined table built from this one
                // receives matching combined profiles.
                dataservice.insert(gvalues, false);
                propagateProfileAddedToCombinedTable(dataservice, profiles);
	        }
        }
        catch (Exception e)
        {
            LOGGER.error("insertTableData: ", e);
        }
    }

    /**
     * Linear scan of the table's registers returning the first whose name matches exactly, or null
     * when none does; callers below dereference the result without a null check.
     */
    public Register getRegisterByName(String name)
    {
        Register register = null;

        for (Register r : getAsproRegisters())
        {
            if (r.getName().equals(name))
            {
                register = r;
                break;
            }
        }
        return register;
    }

    /**
     * Plain pass-through to the data service; failures are not caught here.
     */
    public void addRegisters(List<Register> registers)
    {
      	DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
      	dataservice.insert(registers);
    }
    
    /**
     * Plain pass-through to the data service; failures are not caught here.
     */
    public void deleteRegisters(List<Register> registers)
    {
      	DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
      	dataservice.delete(registers);
    }

    /**
     * For every association set listed by getidentOfChilds for this table, builds the combined
     * profiles for the new profiles, inserts them, writes each name into the combined table's
     * first register and links them through new associations. It returns true when there is
     * nothing to propagate, and false on any exception, possibly after some inserts have already
     * been made.
     */
    public boolean propagateProfileAddedToCombinedTable(DataServiceI dataservice, List<Profil> profiles) {

    	try {

    		List<String> ids = getAsproData().getidentOfChilds(_table.getIdent_table());    	
    		if (ids == null || ids.size() == 0)
	    		return true;
	    		
    		for (String identAssociationSet : ids )   
    		{
	    		    		
	    		List<TableAssociation> allTabAssForAssSet = getAsproData().getTabAssocForIdAssSet(identAssociationSet);
	    		// Association set idents arrive as strings; a non-numeric one throws and ends
	    		// propagation for all remaining sets.
	    		int identAss = Integer.parseInt(identAssociationSet);
		        List<Profil> newProfilesCombTab = createNewProfiles(profiles, identAss, allTabAssForAssSet );
		        newProfilesCombTab = dataservice.insert(newProfilesCombTab);

		        // The combined table's ident is taken from the first inserted profile; an empty
		        // result throws here and the method returns false.
		        Profil pr = newProfilesCombTab.get(0);
		        int ident_tab_comb = pr.getIdent_table();
		        
		        AsproTable combTable = new AsproTable();
		        combTable.setIdent_table(ident_tab_comb);
	        
		        // A bare AsproTable with only the ident set is enough to look up the combined
		        // table's registers.
		        List<Register> regs = getAsproData().getRegisters(combTable);
		        Register firtsReg = regs.get(0);
	        
		        List<GValue> gvalues = new ArrayList<GValue>();
		        for (Profil profil : newProfilesCombTab) {
			        GValue value = new GValue();
			        value.setIdent_profile(profil.getIdent_profile());
			        value.setIdent_register(firtsReg.getIdent_register());
			        value.setValue(profil.getName());
			        value.setIdent_table(profil.getIdent_table());
			        gvalues.add(value);
		        }
	        
	        dataservice.insert(gvalues);
	        // One association is created per combined profile, so associations and
	        // newProfilesCombTab have the same length and are paired by index.
	        List<Association> associations = createAssociation(newProfilesCombTab.size(), identAss);
	        createProfileAssociationForAdd(newProfilesCombTab, profiles, allTabAssForAssSet, associations);
	    }
            return true;
    	}
    	catch (Exception e) {
    		LOGGER.error("propagateProfileAddedToCombinedTable ;", e);
    		return false;
    	}
    }

    /**
     * Updates only the registers whose description differs from the cached register with the same
     * ident, in one call; the return value is 0 whenever no exception is thrown.
     */
    public int updateRegisters(List<Register> regs) {
        List<Register> regsToUpdate = new ArrayList<Register>();
        DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
        
        for (Register r : regs) {
            int id= r.getIdent_register();
            Register regRef = getAsproData().getRegisterById(_table, id);
            if (!(r.getDescription().equals(regRef.getDescription()))) 
                    regsToUpdate.add(r);
        }
        dataservice.update(regsToUpdate);
        return 0;
    }

    /**
     * Only the current view name changes here; nothing is written to the data service, and the
     * result of the name lookup does not affect what happens.
     */
    public void createView(String nameView)
    {
    	Node node = getNodeTable();
    	getViewByName(node, nameView);
    	setViewRef(nameView);
    }

    /**
     * Returns the first view of the current table with that name, or null; the scan uses getTable,
     * not the node argument.
     */
    public AsproView getViewByName(Node tableNode, String viewName)
    {
        for (AsproView view : _asproData.getViews(getTable())) 
        {
        	if (viewName.equals(view.getName())) 
        	{
        		return view;
        	}
        }
        return null;
    }
    
    /**
     * Selects the view and tells observers to redraw with a "MODIFY_TABLE_VIEW" message carrying
     * the table's registers; the method always returns null.
     */
    public Vector<String> resetTableColumnsView(String nameView)
    {
    	createView(nameView);
    	setChanged();
    	notifyObservers(new Message( "MODIFY_TABLE_VIEW", getAsproRegisters()));
    	return null;
    }

    /**
     * Inserts a new view for the current table, then one ViewRegister per column name; returns 0
     * on success and -1 on any exception.
     */
    public int exportTableView(String nameView, Vector mnemoview) throws DataAccessException
    {
        int status = 0;
        //create view
        try 
        {
            AsproView view = new AsproView();
            view.setName(nameView);
            view.setIdent_table(getTable().getIdent_table());
            DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
            // The stored view is needed for its ident, which each ViewRegister below references.
            view = (AsproView)dataservice.insert(view);

            List<ViewRegister> viewRegisters = new ArrayList<ViewRegister>();
            for (String colName : (Vector<String>)mnemoview) 
            {
                // A column name with no matching register leaves register null and throws; the
                // view inserted above stays in the database and -1 is returned.
                Register register = getRegisterByName(colName);
                ViewRegister vr = new ViewRegister();
                vr.setIdent_register(register.getIdent_register());
                vr.setIdent_view(view.getIdent_view());
                viewRegisters.add(vr);
            }
            if (!viewRegisters.isEmpty()) {
            	dataservice.insert(viewRegisters);
            }
        }
        catch (Exception e) {
        	
        	LOGGER.error("exportTableView ", e);
        	
        	return -1;
        }
        return status;
    }
    
    /**
     * Renames a view and brings its columns in line with colsView by computing which view
     * registers to add and which to remove. Example: view holds R1 and R2 and colsView is [R2,
     * R3], so R3 is inserted and R1 deleted. Returns 0 on success, -1 on any exception, including
     * an initTitle that matches no view.
     */
    public int exportModifyTableView(String initTitle, String newTitle, Vector<String> colsView) 
    {
        int status = 0;

        try 
        {
            List<AsproView> views = getViews();
            AsproView view = (AsproView)  DataUtilities.getData(views, "name" , initTitle);
            List<Register> viewRegisters = _asproData.getViewRegisters(view);
            List<ViewRegister> registersToInsert = new ArrayList<ViewRegister>();
            List<ViewRegister> registersToDelete = new ArrayList<ViewRegister>();
            Register register;
            // With columns already in the view, the new set is diffed against them; otherwise
            // every column is new.
            if (viewRegisters != null && !viewRegisters.isEmpty()) 
            {
                for(int i=0; i<colsView.size(); i++) 
                {
                    String regName = colsView.get(i);
        
                    
                    register = null;
                    // Column names are matched against the view's own registers, while a missing
                    // one is looked up among all table registers to get its ident.
                    for (Register reg : viewRegisters) 
                    {
                    	if (reg.getName().equals(regName)) 
                    	{
                            register = reg;
                            break;
                        }
                    }
                    if (register == null) 
                    {
                    	ViewRegister vr = new ViewRegister();
                    	vr.setIdent_register(getRegisterByName(regName).getIdent_register());
                    	vr.setIdent_view(view.getIdent_view());
                    	registersToInsert.add(vr);
                    }
                }
                
                

                
                // A view register whose name is no longer in colsView is removed; the ViewRegister
                // built here carries only the two idents that identify the link.
                for (Register reg : viewRegisters) 
                {
                	if (!colsView.contains(reg.getName())) 
                	{
                            ViewRegister vr = new ViewRegister();
                            vr.setIdent_register(reg.getIdent_register());
                            vr.setIdent_view(view.getIdent_view());
                            registersToDelete.add(vr);
                    }
                }
            }
            else 
            { //all registers are new in this view, it is for the case when create view from scratch
            	for(int i=0; i<colsView.size(); i++) 
                {
            		Register reg = getRegisterByName(colsView.get(i));
                    ViewRegister vr = new ViewRegister();
                    vr.setIdent_register(reg.getIdent_register());
                    vr.setIdent_view(view.getIdent_view());
                    registersToInsert.add(vr);
               }
            }
            
            DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
            
            // The rename and register changes are sent after both diffs are built, in the order
            // rename, inserts, deletes.
            view.setName(newTitle);
            dataservice.update(view);
            if (!registersToInsert.isEmpty())
            		dataservice.insert(registersToInsert);
            
            if (!registersToDelete.isEmpty()) {
            		dataservice.delete(registersToDelete);
            }
        }
        catch (Exception e) 
        {
        	LOGGER.error("exportModifyTableView :", e);
        	return -1;
        }
    
    	return status;
    	
    }
    
    
    public List<AsproView> getViews()
    {
    	return _asproData.getViews(getTable());
    }
    
    /**
     * Drops the current view and the my-profiles filter, then sends "RESET_FULLTABLE" with the
     * registers so observers show every column.
     */
    public void resetFullTable()
    {
    	setViewRef("");
    	setMyProfiles(false);
    	setChanged();
    	notifyObservers(new Message( "RESET_FULLTABLE", getAsproRegisters()));
    }

    /**
     * 
     * @return
     * 0 ok
     * -1 pb
     */
    public int lockOrUnlockAllProfile()
    {
        int status = 0;
    	try 
    	{
    		ArrayList<Profil> lockProfiles = new ArrayList<Profil>();
    		ArrayList<Profil> unlockProfiles = new ArrayList<Profil>();
            // Column 0 here is the row index of the first profile, which decides the direction for
            // the whole table.
            int firstCol = 0;    	
            int nbRow = getNbProfiles();
            boolean toLock = false;
            boolean lockUnlockDefined = false;    
    	
          
            
            // We check for locked profiles :  If first profile is lock (or not lock) we lock (or unlock) all profiles
            // Else it will be necessary to differentiate which to lock and which to unlock
            String value = getProfileLock(getProfile(firstCol));
            if (value.equals("")) 
            {
            	toLock = true;
            	lockUnlockDefined = true;
            }
            else if (value.equals(getContext().getUser())) 
            {
            	toLock = false;
            	lockUnlockDefined = true;
            }

            for (int i=0; i< nbRow; i++) 
            {
            	Profil profile = getProfile(i);
            	String oriVal = getProfileLock(profile);
        		// While the direction is still open, the first free or user-held profile in row
        		// order decides it, and profiles held by other users are skipped. Example: rows
        		// held by another user, free and by the current user lock only the second row.
        		if (!lockUnlockDefined)  
        		{
                    if (oriVal.equals("")) 
                    {
                    	toLock = true;
                    	lockUnlockDefined = true;
                    	lockProfiles.add(profile);
                    }
                    else if (oriVal.equals(getContext().getUser())) 
                    {
                        toLock = false;
                        lockUnlockDefined = true;
                        unlockProfiles.add(profile);
                    }
        		}
        		else 
        		{
                    // Once the direction is known, profiles locked by other users are never
                    // touched, and the user's own profiles are not unlocked when the direction is
                    // to lock.
                    if (toLock && (oriVal == null || oriVal.equals("")))
                        lockProfiles.add(profile);
                    else if (!toLock && oriVal.equals(getContext().getUser()))
                        unlockProfiles.add(profile);
                }
            }
        
            // When no profile qualifies, 0 is returned without contacting the data service.
            if ((unlockProfiles.size()==0)&&(lockProfiles.size()==0))
                return 0;
        
            
            DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
            if (!lockProfiles.isEmpty())
            	dataservice.lock(getTable().getIdent_table()+"", lockProfiles);
            if (!unlockProfiles.isEmpty()) 
            	dataservice.unlock(getTable().getIdent_table()+"", unlockProfiles);
    	
    	}
    	catch (Exception e) 
    	{
    		LOGGER.error("lock or unlock table profiles: ", e);
    		return -1;
    	}
        return status;
    }
        
	/**
	 * Flushes the queued value edits and profile renames in one updateTable call; on a false
	 * result it returns -1 and keeps the queues, so a later call retries them, and on success it
	 * empties the queues.
	 */
	public int modifyProfile()
	{
            int status = 0;
    	
            try 
            {
                List<GValue> insert = getModsInsert();
        	List<GValue> delete = getModsDelete();
        	List<GValue> update = getModsUpdate();
        	Collection<Profil> profiles = _currentProfilesUpdate.values();
        	// values() is a live view of the hashtable that updateChange clears, so the profiles
        	// are copied into a separate list first.
        	List<Profil> profiles2 = new ArrayList<Profil>();
        	profiles2.addAll(profiles);
    	
        	boolean retour = updateTable(insert, update, delete, profiles2);
        	if (!retour)
        		return -1;
                    
        	updateChange();
            }
            catch (Exception e) 
            {
                LOGGER.error("modifyProfile :", e);
                return -1;
            }
            return status;
	}
    
	/**
	 * Returns what the data service reports for deleting the values, or false if it throws.
	 */
	public boolean deleteValues( List<GValue> values)
	{
            boolean status = true;
		
            try
            {
                DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
                return dataservice.delete(values);
            }
            catch (Exception e)
            {
                LOGGER.error("deleteValues ", e);

                return false;
            }
	}

        /**
         * Snapshot of the queued updates in a new list, so clearing the queue later leaves the
         * returned list intact; Hashtable enumeration order is not the order of the edits.
         */
        public ArrayList<GValue> getModsUpdate() 
        {
        	ArrayList<GValue> modsUpdate = new ArrayList<GValue>();
        	Enumeration<GValue> e = _currentModsUpdate.elements();
        	while( e.hasMoreElements())
        	{
        		modsUpdate.add(e.nextElement());
        	}
        	return modsUpdate;
        }
    
		/**
		 * Snapshot of the queued inserts, built the same way as the update snapshot.
		 */
		public ArrayList<GValue> getModsInsert() 
        {
        	ArrayList<GValue> modsInsert = new ArrayList<GValue>();
        	Enumeration<GValue> e = _currentModsInsert.elements();
        	while( e.hasMoreElements())
        	{
        		modsInsert.add(e.nextElement());
        	}
        	return modsInsert;
        }
    
        
		/**
		 * Snapshot of the queued deletions, built the same way as the update snapshot.
		 */
		public ArrayList<GValue> getModsDelete() 
        {
        	ArrayList<GValue> modsDelete = new ArrayList<GValue>();
        	Enumeration<GValue> e = _currentModsDelete.elements();
        	while( e.hasMoreElements())
        	{
        		modsDelete.add(e.nextElement());
        	}
        	return modsDelete;
        }
		
        /**
         * Empties all four queues; modifyProfile calls it only after a successful flush.
         */
        private void updateChange()
        {
            _currentModsUpdate.clear();
            _currentModsInsert.clear();
            _currentModsDelete.clear();
            _currentProfilesUpdate.clear();
        }
        
        /**
         * Deletes the view with that title; when it is the view being shown, the table switches
         * back to all columns. Exceptions are logged and not rethrown.
         */
        public void deleteView(String titleView)
        {
            try 
            {   
                List<AsproView> views = getViews();
                AsproView view = (AsproView) DataUtilities.getData(views, "name", titleView);
                DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
                dataservice.delete(view);
                if (titleView.equals(getViewRef())) {
                	resetFullTable();
                }
            }
            catch (Exception e) {
            	LOGGER.error("deleteView :", e);
            }
        }
        
        /**
         * Loads the jobs of the parent process node that reference this profile, using the
         * parent's "id_oracle" as the process ident; returns null when the parent is missing or is
         * not of type "process". A non-numeric ident throws to the caller.
         */
        public List<Job> getProfileJobs(Profil profile)
        {
        	Node node = _projectData.getParent(getNodeTable());
        	if (node != null && node.getType().equals("process")) 
        	{
        		String idDatabase = _projectData.getPropertyValue(node, "id_oracle");
        		GProcess process = new GProcess();
        		process.setIdent_process(Integer.parseInt(idDatabase));
                DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
                return dataservice.loadKids(process, Job.class, "ident_profile", profile.getIdent_profile()+"");
        	}
        	return null;
        }

        
        /**
         * Fills the current table with nbRegisters registers and one profile per name, then stores
         * each profile name as its value in the first register. Returns the inserted profiles, or
         * null when nameProfiles is empty or anything throws.
         */
        public List<Profil> createTable(String filePath, String name, String type, Vector<String> nameRegisters, Vector<String> nameProfiles, int nbRegisters) 
        {
            
            try
            {
                List<Profil> profiles = new ArrayList<Profil>();
                // An empty profile list returns before the table is renamed, so nothing at all is
                // written.
                if (nameProfiles.size() == 0) {
                        return null;
                }
                
                //insert table configuration
                updateTable(name, type, filePath);

                //inser Reg
                List<Register> registers = new ArrayList<Register>();
                for (int i=0; i < nbRegisters; i++) 
                {
                    Register register = new Register();
                    registers.add(register);
                        // Registers are always named R1 to Rn; descriptions come from
                        // nameRegisters. Example: nbRegisters 3 and names ["Type", "", "Cost"]
                        // give descriptions "Type", "FREE2", "Cost". A non-empty nameRegisters
                        // shorter than nbRegisters throws and null is returned.
                        register.setName("R" + (i+1));
                        register.setIdent_table(getTable().getIdent_table());
                    // With no register names at all, every description defaults to "FREE" followed
                    // by the register number.
                    if (nameRegisters.size() <= 0) {
                        register.setDescription("FREE" + (i+1));
                    }
                    else {
    	                if (nameRegisters.elementAt(i).equals(""))
    	                    register.setDescription("FREE" + (i+1));
    	                else  register.setDescription(nameRegisters.elementAt(i));
                    }
                }

                //insert profiles
                for (int i=0; i<nameProfiles.size(); i++) 
                {
                    Profil profile = new Profil();
                    profiles.add(profile);
                        profile.setIdent_table(getTable().getIdent_table());
                        profile.setName(nameProfiles.elementAt(i));
                }
                
                //insert reg in data base
                DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
                registers = dataservice.insert(registers);
                
                //insert profile in data base
                if(!profiles.isEmpty())
                	profiles = dataservice.insert(profiles);
                //create field in table for profil
                List<GValue> values = new ArrayList<GValue>();
                // The first inserted register holds the row names; nbRegisters of 0 makes this
                // throw after the profiles are already stored.
                Register first = registers.get(0);
                for (Profil profil : profiles) {
                        GValue value = new GValue();
                        value.setIdent_profile(profil.getIdent_profile());
                        value.setIdent_register(first.getIdent_register());
                        // The name value in register R1 matches the rename rule in updateChange,
                        // where editing R1 also renames the profile.
                        value.setValue(profil.getName());
                        value.setIdent_table(profil.getIdent_table());
                        values.add(value);
                }
                dataservice.insert(values);
             
                return profiles;
            }
            catch(Exception e) 
            {
        	LOGGER.error("createTable ;", e);
        	return null;
            }
        }


        public void updateValue(Register register, Profil profile, String value) 
        {
            String lock=_asproData.getProfileLock(_table, profile);
            // The edit is queued only when the profile lock holds the application user. Pending
            // changes are flushed in any case.
            if (lock!= null && lock.equals(getContext().getUser())) 
            {
                // No stored value for this cell means the edit must become an insert rather than
                // an update or delete.
                GValue val = _asproData.getValue(profile, register);

                boolean insert=false;
                if (val == null) {
                    insert=true;
                }
                updateChange(register, profile, value, insert );
            
            }
            modifyProfile();    
        }


        /**
         * Queues one cell edit under the key "profileId#registerId": an existing cell goes to
         * deletions when emptied and to updates otherwise, while a new cell is queued only when
         * the value is non-empty. An edit in register R1 also renames the profile and queues that
         * rename.
         */
        private void updateChange (Register register, Profil profile, String value,  boolean insert) 
        {
            String    idPr   = profile.getIdent_profile()+ "";
            String    idReg  = register.getIdent_register() + "";
            String    key     = idPr + "#" + idReg;
            GValue val  = new GValue();
            val.setIdent_profile(profile.getIdent_profile());
            val.setIdent_register(register.getIdent_register());
            val.setIdent_table(profile.getIdent_table());
            val.setValue(value);
            // Update profil name if necessary
            if (register.getName().equals("R1"))
            {
                // The profile object itself is renamed, so the in-memory name changes before the
                // flush succeeds.
                profile.setName(value);
                _currentProfilesUpdate.put(profile.getIdent_profile()+"", profile);
            }
            if (!insert) {
                if(value == null ||  value.length() ==  0) 
                {
                    _currentModsDelete.put(key, val);
                }
                else {   
                    _currentModsUpdate.put(key, val);            	
                }
            }
            else if (value != null && value.length() > 0) {
                _currentModsInsert.put(key, val);
            }
        }

        /**
         * Saves the register directly; the result is 0 whenever no exception is thrown, and
         * exceptions reach the caller.
         */
        public int updateRegister(Register register) 
        {
        	DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA" );
        	dataservice.update(register);
        	return 0;
        }
        
        /**
         * Returns the columns of the current view, or null when the full table is shown.
         */
        public List<Register> getSelectedView() 
        {
        	return (getViewRef() != null && !getViewRef().equals("")) ? getColsName(getViewRef()) : null;
        }
        
        /**
         * Returns the registers of the named view of the current table, with an empty list in
         * place of null.
         */
        public List<Register> getColsName(String nameView) 
        {
           
            AsproView view = _asproData.getView(getTable(), nameView);
            List<Register> registers = _asproData.getViewRegisters(view);
            if (registers == null) 
            {
            	registers = new ArrayList<Register>();
            }
            return registers;
        }
        
        @Override
        public boolean onInsert(Message message)
        {
                // When the base class rejects the message, none of the handling below runs.
                boolean status = super.onInsert(message);
                if (!status)
                {
                        return false;
                }

                List data = (List) message.getUserData();
                // Only the first element of the message's data list is examined.
                Object o = data.get(0);
        	String user = (String) message.getParameters().get("user");
        	String user2 = getContext().getUser();
 
        	if (o instanceof AsproView)
                {
                        AsproView view = (AsproView) o;
                        // A view inserted by another user is rejected; one created by the current
                        // user becomes the view being shown.
                        if (!user2.equals(user)) return false;
                        setViewRef(view.getName());
                }
                else if (o instanceof ViewRegister)
                {
                    ViewRegister vr = (ViewRegister) o;
                    List<AsproView> views = _asproData.getViews(getTable());
                    // The handling status becomes true only for the current user's own changes to
                    // a view that belongs to this table.
                    status = (user2.equals(user) && (views != null && (DataUtilities.getData(views, "ident_view", vr.getIdent_view()) != null)))   ;
                    
                }
                else if (o instanceof Profil)
                {
                    System.out.println(" Add profile on insert Aspro Model");
                    getAsproProfiles();
                }
                else if (o instanceof Register) getAsproRegisters();
                return status;
        }

        @Override
        public boolean onUpdate(Message message)
        {
                // Unlike onInsert, the base class status is kept and the branches below still run
                // even when it is false.
                boolean status = super.onUpdate(message);

                List data = (List) message.getUserData();
                Object o = data.get(0);
        	String user = (String) message.getParameters().get("user");
        	String user2 = getContext().getUser();

        	if (o instanceof AsproView)
                {
                        AsproView view = (AsproView) o;
                        if (!user2.equals(user)) return false;
                        setViewRef(view.getName());
                }
                else if (o instanceof ViewRegister)
                {
                    ViewRegister vr = (ViewRegister) o;
                    List<AsproView> views = _asproData.getViews(getTable());
                    status = (user2.equals(user) && (views != null && (DataUtilities.getData(views, "ident_view", vr.getIdent_view()) != null))) ;
                    
                }
                else if (o instanceof Property)  
                {
                    Property p = (Property) o;
                    // A change of the "id_oracle" property re-runs init, which rebuilds and
                    // reloads the table and subscribes again, then returns to the full table.
                    if ("id_oracle".equals(p.getName())) 
                    {
                        init();
                        resetFullTable();
                    }
                }
                else if (o instanceof Profil)
                {
                    getAsproProfiles();
                }
                else if (o instanceof Register) getAsproRegisters();
                return status;
        }
        
        @Override
        public boolean onDelete(Message message)
        {
            // No base class handler runs for deletions; only the first element of the data list is
            // examined.
            List data = (List) message.getUserData();
            Object o = data.get(0);
    
    		boolean status = true;
            if (o instanceof AsproView) 
            {
                AsproView view = (AsproView) o;
                // Deleting the view being shown falls back to the full table.
                if (view.getName().equals(getViewRef())) 
                    setViewRef("");
            }
            
            else if (o instanceof ViewRegister)
            {
                ViewRegister vr = (ViewRegister) o;
                List<AsproView> views = _asproData.getViews(getTable());
                // A deleted view register counts only when its view belongs to this table; the
                // user is not checked here.
                status = (views != null && (DataUtilities.getData(views, "ident_view", vr.getIdent_view()) != null));
            }
            else if (o instanceof Profil)
            {
                getAsproProfiles();
            }
            else if (o instanceof Register) getAsproRegisters();

            return status;
        }

        /**
         * Inserts the profiles, stores each name in the table's first register and spreads the new
         * profiles into every combined table built from this one. An empty register list throws
         * after the profiles are stored, and the exception is only logged.
         */
        public void addProfiles(List<Profil> newProfiles)
        {
        	try 
        	{    	
                DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
                
                newProfiles = dataservice.insert(newProfiles);
                Register first = getAsproRegisters().get(0);
    	
                Iterator<Profil> iter = newProfiles.iterator();
                List<GValue> gvalues = new ArrayList<GValue>();
                while (iter.hasNext()) {
                
                    Profil profil = iter.next();
                    GValue value = new GValue();
                    value.setIdent_profile(profil.getIdent_profile());
                    value.setIdent_register(first.getIdent_register());
                    value.setValue(profil.getName());
                    value.setIdent_table(profil.getIdent_table());
                    gvalues.add(value);
                }
                dataservice.insert(gvalues);
                propagateProfileAddedToCombinedTable(dataservice, newProfiles);
    	
        	}
        	catch (Exception e) {
        	LOGGER.error("addProfiles: ", e);
        	}
        }
    
        /**
         * Builds a combined table in order: table content, association set, table associations,
         * one association per combined profile, then profile associations. setOrderTables must be
         * called first, because the table associations and profile associations read the ordered
         * tables.
         */
        public void createTabAssociation(String tableName, String type, Vector<String> nameRegisters, Vector<String> nameProfiles, int nbRegisters, HashMap<Integer, List<Profil>> selectedProfiles){
        
        try {
            List<Profil> profiles = createTable("none", tableName, type, nameRegisters, nameProfiles, nbRegisters);
            // Without combined profiles no association set is created and only an error is logged.
            if (profiles == null || profiles.size()==0) {
                LOGGER.error("I  cannot create profil for the table " + tableName);
            }
            else {    
                 int identAssociationSet = createAssociationSet();
                 createTableAssociation();
                 List<Association> associations = createAssociation(profiles.size(), identAssociationSet);
                 createProfileAssociation(profiles, selectedProfiles, associations);
                 
            }
            
        }
        catch (Exception e) {
            LOGGER.error("createTabAssociation : ", e);
        }
    }
        
        /**
         * Creates an association set named after the node and tied to the node's "id_oracle" table
         * ident, stores its ident in _identAssociationSet and returns it. On any error it returns
         * -1 and leaves the field unchanged.
         */
        public int createAssociationSet() 
        {
            try {
                Property pr = _projectData.getProperty(_nodeTable, "id_oracle");
                String id_database = pr.getValue();
                Integer id_databaseInt = Integer.parseInt(id_database);
                AssociationSet associationSet =  new AssociationSet();
                associationSet.setName(_nodeTable.getName());
                associationSet.setIdent_table(id_databaseInt);
                DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
                dataservice.insert(associationSet);
        	// The ident is read from the object passed to insert, not from the insert's return
        	// value.
        	return _identAssociationSet =  associationSet.getIdent_associationSet();
            }   	
            catch (Exception e) 
            {

            	LOGGER.error("createAssociationSet : ", e);
            	return -1;
            }
        }
    
        /**
         * Inserts one TableAssociation per ordered table, linked to the set from
         * createAssociationSet and numbered from 1. Example: ordered tables [A, B] give A order 1
         * and B order 2. An error is logged and the remaining tables are not stored.
         */
        public void createTableAssociation() 
        {
            
            
            try
            {
                DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
                List<Node> nodeTables = getOrderTables();
                List<TableAssociation> tabAssociations = new ArrayList<TableAssociation>();
                for (int i = 0; i < nodeTables.size(); i++)
                {
                        Node table = nodeTables.get(i);
                        Property pr = _projectData.getProperty( table, "id_oracle" );
                        String idDatabase = pr.getValue();
                        TableAssociation tabAss = new TableAssociation();
                        tabAss.setIdent_associationSet( getIdentAssociationSet());
                        tabAss.setIdent_table( Integer.parseInt( idDatabase ) );
                        tabAss.setOrder_table( i+1 );
                        tabAssociations.add( tabAss );
                }
                if (tabAssociations.size() != 0)
                	dataservice.insert( tabAssociations );	
            }
            catch (Exception e)
            {
            	LOGGER.error("createTableAssociation : ", e);
            }
        }

        /**
         * Inserts nbAssociation empty associations of the given set and returns them as stored; 0
         * gives an empty list with no service call, and any error gives null.
         */
        List<Association> createAssociation(int nbAssociation, int identAssociation) 
        {
        	try 
        	{   
                DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
                List<Association> assocations = new ArrayList<Association>();
        	for (int i = 0; i < nbAssociation; i++) 
        	{
        		Association ass = new Association();
        		ass.setIdent_associationSet(identAssociation);
        		assocations.add(ass);
        	}
        	if (assocations.size()!=0)
                	assocations = dataservice.insert(assocations);
        	return assocations;
        	}
        	catch (Exception e) 
        	{
        		LOGGER.error("createAssociation: ", e);
        		return null;
        	}
        	
        }


    /**
     * Builds unsaved combined profiles for new profiles of this table: rows are the cross product
     * of profiles across the associated tables in their given order, with this table's new
     * profiles in place of its full list. Example: this table first with new [x] and a second
     * table with [b1, b2] gives "x_b1" and "x_b2".
     */
    public List<Profil> createNewProfiles(List<Profil> newProfiles,int identAssocSet, List<TableAssociation> tabAssociations) 
    {
    		List<Profil> profileToAdd = new ArrayList<Profil>();

    		try 
    		{
                // The first association set with this ident supplies the combined table's ident
                // for every profile created here.
                List<AssociationSet> assSet = getAsproData().getAssociationSets(identAssocSet);
                AssociationSet as = assSet.get(0);
                int ident_tab_comp = as.getIdent_table();
    
    	        // size is the total number of combined rows, the product of the profile counts of
    	        // all associated tables; one table with no profiles makes it 0 and nothing is
    	        // built.
    	        int size = 1;
        	TableAssociation tabAss;
        
        	
               // get Size according to table in table Association
        	for(TableAssociation tabAss2: tabAssociations)
        	{
        	                tabAss = tabAss2;
        		        int identOracTable = tabAss.getIdent_table();
        		        int sizePr = 0;
        		        if (identOracTable == _table.getIdent_table())
        		        	sizePr = newProfiles.size();
        		        else 
        		        {
                                    List<Profil> profiles = getProfilesFromTable(identOracTable+"");
                                    sizePr = profiles.size();
        		        }
        		        size = size*sizePr;
        	}
        
        	List<Profil> profilesParent = null;
        	List<Profil> profilesChild = null;
        	int sizeTabAssoc = tabAssociations.size();
        	if (newProfiles != null) 
        	{
            		for (int i = 0; i < sizeTabAssoc; i++) 
            	{
                		tabAss = tabAssociations.get(i);
                		int identOracTable = tabAss.getIdent_table();
                		if (identOracTable == _table.getIdent_table())
                		        profilesParent = newProfiles;
                		else 
                                    profilesParent = getProfilesFromTable(identOracTable+"");
            
                	    if (profilesParent != null) 
            		{
                                    int k = 1;
                                    
            		    int v =0;
            		    for(v=0; v < size;)
            		    {
         		  
                                    // For table i, each profile j fills a block of k consecutive
                                    // rows, where k is the product of the profile counts of all
                                    // later tables, so the first table changes slowest.
                                    int profileSize = profilesParent.size();
                    	            for (int j=0; j<profileSize; j++)
                    	            {
                    	                k = 1;
                                        Profil pr = profilesParent.get(j);
                    	        
                                        String name = pr.getName();
                    	  
                                        for (int index = i+1; index <sizeTabAssoc; index++)
                    	            {
                                                 
                    	        	        tabAss = tabAssociations.get(index);     
                    	                        identOracTable = tabAss.getIdent_table();
                    	                        if (identOracTable == _table.getIdent_table())
                    	        	        profilesChild = newProfiles;
                    	                        else 
                    	        	        profilesChild = getProfilesFromTable(identOracTable+"");
                    	    	
                    	                        if (profilesChild != null)
            		  	                {
                    	                                //get Size
                    	                        	k = k*profilesChild.size();
                    	                        }
                    	            }

                    
                    	            // Positions already filled by an earlier table get "_" and
                    	            // this table's profile name appended; the first table creates
                    	            // the profiles.
                    	            for(int n = 0; n < k; n++)
                    	            {
                                        try
                                        {
                                            // A position past the end of the list throws and is
                                            // caught below, where a new profile is created at that
                                            // position; the first table fills positions in order,
                                            // so each insert lands at the list's end.
                                            Profil prI = profileToAdd.get(v+n);
                                            String nam = prI.getName();

                                            nam = nam + "_" + name ;

                                            prI.setName(nam);
                                        			
                                        }catch (Exception e){//catch out_bound exception
                                            Profil prIx = new Profil();
         	           		     		prIx.setIdent_table(ident_tab_comp);
                                            prIx.setName(name);
                                            profileToAdd.add(v+n, prIx);
                                        }
                    	            } 
                    	            // v moves to the start of the next block; after all profiles
                    	            // of table i it wraps only through the outer loop until size
                    	            // rows are covered.
                    	            v = v + k;
            		
             		        }
            		    
            	        }
                    	     
            	    }
	    	}    	
	    	
        }    
    		return profileToAdd;
    		}
    		catch (Exception e) {
    			LOGGER.error("createNewProfiles : ", e);
    		return null;
    		}
    		
    }


    /**
     * Links each association i to combined profile i and to one profile from each ordered table,
     * chosen by writing i in the mixed radix given by createIndex. Example: tables with 2 and 3
     * profiles give place values [3, 1], so i = 4 picks profile 1 of the first table (4/3) and
     * profile 1 of the second (remainder 1).
     */
    public void createProfileAssociation( List<Profil> profilCombine, HashMap<Integer, List<Profil>> selectedProfiles, List<Association> associations){
    	try {
            DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
     	    Vector<Integer> index = createIndex(selectedProfiles);
            ArrayList<ProfileAssociation> profilsAssociation = new ArrayList<ProfileAssociation>();
	
            int i=0;
            
            for (Association ass : associations) { 
                int identAssociation = ass.getIdent_association();
     	        // Associations and combined profiles are paired by position, which holds because
     	        // createAssociation was called with the combined profile count.
     	        Profil pr = profilCombine.get(i); //getPorfil for the combine table i
     	        List<Profil> profils;
     	        ProfileAssociation prAss = new ProfileAssociation();
     	        prAss.setIdent_association(identAssociation);
     	        prAss.setIdent_profile(pr.getIdent_profile());
                profilsAssociation.add(prAss);	  
     	        
                int q = 0;
     	        int r = 0;
        		int v =i;
    			for (int j=0; j < getOrderTables().size(); j++)
                {
                    	Node tab = getOrderTables().get(j);
                        profils = null;
                        // Without a selection every profile of each table takes part; with one,
                        // only the profiles selected for that node id do, and a table with no
                        // entry is left out of the links.
                        if (selectedProfiles == null) {
                            profils  = getProfilesFromTable(tab);
                        } 
                        else {
                            profils = selectedProfiles.get(tab.getId());
                        }

                        if (profils != null) {
                            int qq = index.get(j);
                            // q is the digit for this table and the remainder carries on to the
                            // later tables, matching the block order built in createNewProfiles.
                            q = v/qq;
				
                            r = v %qq;
                            v = r;
				  
                            pr = profils.get(q);
                            prAss = new ProfileAssociation();
                            prAss.setIdent_association(identAssociation);
                            prAss.setIdent_profile(pr.getIdent_profile());
                            profilsAssociation.add(prAss);	  
                        }
                }
            i++;	 

            }

            if (profilsAssociation.size() != 0 )
            	dataservice.insert(profilsAssociation);
    	} 
    	catch (Exception e) {
    		LOGGER.error("Create profil association ", e);
    	}
    }

    /**
     * Same mixed-radix linking as createProfileAssociation, but over the table association order
     * and with this table's new profiles in place of its full list, so the digits match the rows
     * built by createNewProfiles.
     */
    public void createProfileAssociationForAdd( List<Profil> combProfiles, List<Profil> newParentProfile, List<TableAssociation> tabAss, List<Association> associations){
    	try {
            DataServiceI dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
    	    Vector<Integer> index = createIndex(newParentProfile, tabAss);
            ArrayList<ProfileAssociation> profilsAssociation = new ArrayList<ProfileAssociation>();
	
            int i = 0;
            
            for (Association ass : associations) {
            	int identAssociation = ass.getIdent_association();
            	Profil pr = combProfiles.get(i);
            	List<Profil> profils;
            	ProfileAssociation prAss = new ProfileAssociation();
            	prAss.setIdent_association(identAssociation);
            	prAss.setIdent_profile(pr.getIdent_profile());
            	profilsAssociation.add(prAss);
		  
            	int q = 0;
            	int r = 0;
        		int v =i;
            	for (int j=0; j< tabAss.size(); j++)
            	{
            		TableAssociation tab = tabAss.get(j);
            		int ident_tab = tab.getIdent_table();
            		profils = null;
            		if (ident_tab == _table.getIdent_table()) {
            			profils = newParentProfile;
            		}
            		else {
            			profils  = getProfilesFromTable(ident_tab + "");
            		}
				  
					int qq =index.get(j);
					
					q = v/qq;
					
					r = v%qq;
					v = r;
		   	  
					// The digit q selects this table's source profile; every associated table must
					// return a profile list here.
					pr = profils.get(q);
		   	  
					prAss = new ProfileAssociation();
					prAss.setIdent_association(identAssociation);
					prAss.setIdent_profile(pr.getIdent_profile());
					profilsAssociation.add(prAss);
            	}
            	i++;
            }

            if (profilsAssociation.size() != 0 )
            	dataservice.insert(profilsAssociation);
    	} 
    	catch (Exception e) {
    		LOGGER.error("createProfileAssociationForAdd ", e);
    	}
     
    }
    
    
    /**
     * Computes, for each ordered table, the product of the profile counts of all later tables,
     * using either every profile or the selected profiles, the same place values as createIndex.
     */
    public Vector<Integer> createIndex_old(HashMap<Integer, List<Profil>> selectedProfiles) {
    	
    	Vector<Integer> index = new Vector<Integer>();
		if (selectedProfiles == null) {
			for (int i=0; i < getOrderTables().size(); i++)
			{
				int length = 1;
				for (int n=i+1; n< getOrderTables().size(); n++)
				{
					Node tab = getOrderTables().get(n);
					List<Profil> profils  = getProfilesFromTable(tab);
					int sizePr = profils.size();
					length= length*sizePr;
				}
				index.add(length);
			}
		} 
		else {
			for (int i=0; i < getOrderTables().size(); i++)
			{
				int length = 1;
				for (int n=i+1; n< getOrderTables().size(); n++)
				{
					Node tab = getOrderTables().get(n);
					List<Profil> profils  = selectedProfiles.get(tab.getId());
					if (profils != null) {
						int sizePr = profils.size();
						length= length*sizePr;			
					}
				}
				index.add(length);
			}
  		  
		}
    	return index;
    }
    
    /**
     * Place value of each ordered table: the product of the profile counts of all later tables, so
     * the last entry is 1. Example: counts [2, 3, 4] give [12, 4, 1]. Tables with no selected
     * entry add no factor.
     */
    public Vector<Integer> createIndex(HashMap<Integer, List<Profil>> selectedProfiles) {
        
        Vector<Integer> index = new Vector<Integer>();
        List<Profil> profils;
        for (int i=0; i < getOrderTables().size(); i++) {
               
            int length = 1;
            for (int n=i+1; n< getOrderTables().size(); n++) {
                
                Node tab = getOrderTables().get(n);
                profils = null;
                if (selectedProfiles == null) {
                   
                    profils  = getProfilesFromTable(tab); 
                }
                else {
                    profils = selectedProfiles.get(tab.getId());
                }
				 
                if (profils != null) {
                    int sizePr = profils.size();
                    length= length*sizePr;
                }
            }
            index.add(length);
        }
        return index;
    }

    /**
     * Place values over the table association order, with this table's count taken from the new
     * profiles; a null newProfiles gives an empty vector.
     */
    public Vector<Integer> createIndex(List<Profil> newProfiles, List<TableAssociation> tabAssociations) {
        
        Vector<Integer> index = new Vector<Integer>();
        
        if (newProfiles != null)
        {
            for (int i=0; i < tabAssociations.size(); i++) {
                
                int length = 1;
                for (int n=i+1; n< tabAssociations.size(); n++) {
                    
                    TableAssociation tabAss = tabAssociations.get(n);
                    int identTab = tabAss.getIdent_table();
                    List<Profil> profils = null;
                    if (identTab == _table.getIdent_table()) {
                        profils = newProfiles;
                    }
                    else {
                        profils = getProfilesFromTable(identTab + "");
                    }
                    int sizePr = profils.size();
                    length= length*sizePr;
                }
                index.add(length);
            }
        }
        return index;
    }
    
    public List<Profil> getProfilesFromTable(Node nodeTable) 
    {
    	String idDatabaseTable = _projectData.getPropertyValue( nodeTable, "id_oracle" );
    	// The local _table and _asproData shadow the fields, so loading another table here leaves
    	// this model's own table untouched.
    	AsproTable _table = new AsproTable();

    	// An empty or missing "id_oracle" leaves the ident at its default value; a non-numeric one
    	// throws to the caller.
    	if(idDatabaseTable != null && !idDatabaseTable.equals("")){
    		 _table.setIdent_table(Integer.parseInt(idDatabaseTable));
    	}
            _table.setName(nodeTable.getName());
            AsproData _asproData = (AsproData) getContext().getInput(DataModelManager.class).getDataModel("ASPRO");
    	_asproData.loadTableData(_table);
    	return  _asproData.getProfiles(_table, false); 
    }
    
    
    /**
     * Same lookup as the Node overload but from a table ident string and without setting a name.
     */
    public List<Profil> getProfilesFromTable(String idDatabaseTable) 
    {
    	AsproTable _table = new AsproTable();

    	if(idDatabaseTable != null && !idDatabaseTable.equals("")){
    		 _table.setIdent_table(Integer.parseInt(idDatabaseTable));
    	}
    	AsproData _asproData = (AsproData) getContext().getInput(DataModelManager.class).getDataModel("ASPRO");
    	_asproData.loadTableData(_table);
    	return  _asproData.getProfiles(_table, false); 
    }
    
    /**
     * Wraps each table under the same parent node in a CombineTableModelElement keyed by table
     * name; a later table with a duplicate name replaces the earlier one, and no tables give an
     * empty map.
     */
    public Map<String, ElementModelI>  getAllTables()
    {
        // This local variable shadows the inherited _projectData field.
        ProjectData _projectData = getProjectData();
        
        int id = getNodeTable().getParentId();
        Node parentNode= _projectData.getNode(id);
        List<Node> allTables = _projectData.getTables(parentNode);
        Map<String, ElementModelI> allTab = new HashMap<String, ElementModelI>();
        if (allTables!= null) 
        {
            for (int i =0; i< allTables.size(); i++) 
            {
            	CombineTableModelElement tabElement = new CombineTableModelElement(allTables.get(i));
                allTab.put(allTables.get(i).getName(), tabElement);
            }
        }
        return allTab;
}

public HashMap<Integer, List<Profil>> getSelectedProfiles() {
	return selectedProfiles;
}

public void setSelectedProfiles(HashMap<Integer, List<Profil>> selectedProfiles) {
	this.selectedProfiles = selectedProfiles;
}

public int getIdentAssociationSet() {
	return _identAssociationSet;
}

/**
 * init and close read this value to decide whether to subscribe to or unsubscribe from parent
 * tables.
 */
public void setIdentAssociationSet(int identAssociationSet) {
	this._identAssociationSet = identAssociationSet;
}

public List<Node> getOrderTables() {
	return _orderTables;
    }

    /**
     * Must be set before createTableAssociation, createProfileAssociation or createIndex(HashMap)
     * run, because each of them calls size on this list.
     */
    public void setOrderTables(List<Node> orderTablesInAssociation) {
            this._orderTables = orderTablesInAssociation;
    }
}
