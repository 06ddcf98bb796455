/*
 * Keeps an in-memory cache, per table, of profiles, registers, values, views, locks and register
 * statistics, filled on demand from the "DATA" data service and kept in step by the change lists
 * that the subscribed messages deliver to insert, update, delete, lock and unlock. createTableData
 * creates a table's entry and its subscriptions, and on a full load fills it; getValues then
 * indexes the same GValue objects twice, by profile and by register. Changes are applied to the
 * cached lists and then start statistics tasks, which send UPDATE_REGISTER_STATISCTICS when they
 * finish. Reverse maps from register, profile and view to table let an incoming list find its
 * table entry. Many accessors read the entry without creating it, so createTableData or
 * loadTableData must run first for that table.
 */
package ru.telbeza.planner.component.aspro.model;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.io.dao.Filter;
import ru.telbeza.planner.appli.DataModel;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GenDataModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Association;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.ProfileAssociation;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.ViewRegister;
import ru.telbeza.planner.thread.SwingTask;
import ru.telbeza.planner.thread.Task;
import ru.telbeza.planner.thread.ThreadManager;
import ru.telbeza.utils.Translator;

public class AsproData extends GenDataModel implements DataModel {
	private static final Logger LOGGER = Logger.getLogger( AsproData.class );


	/**
	 * Orders registers by the ident of the ViewRegister that links each one into a view, so a
	 * view's columns follow the view's own order and not the register ids. Example: entries (ident
	 * 3 for register 10) and (ident 1 for register 20) make compare(reg10, reg20) return 1, so
	 * register 20 sorts first.
	 */
	static class RegisterComparator implements Comparator<Register> {		
		List<ViewRegister> _viewRegisters;

		public RegisterComparator(List<ViewRegister> viewRegisters) {
			_viewRegisters = viewRegisters;
		}
		
		@Override
		public int compare(Register o1, Register o2) {
			// Zero means "not found yet"; the scan stops as soon as both idents are positive. If
			// either register has no entry in the view, the loop runs out and the pair compares as
			// 0.
			int id1 = 0;
			int id2 = 0;
			
			for (ViewRegister vr : _viewRegisters) {
				if (vr.getIdent_register() == o1.getIdent_register()) {
					id1 = vr.getIdent();
				}
				if (vr.getIdent_register() == o2.getIdent_register()) {
					id2 = vr.getIdent();
				}
				
				if (id1 > 0 && id2 > 0) {
					if (id1 > id2) {
						return 1;
					} else {
						return -1;
					}
				}
			}
			
			return 0;
		}
		
	}

	/**
	 * Statistics are shown through these two formats: "##.##" keeps at most two decimals (3.14159
	 * becomes "3.14"), and "##" is used for values that isInteger reports as whole.
	 */
	DecimalFormat formatDouble = new DecimalFormat( "##.##" );
	DecimalFormat formatInt = new DecimalFormat( "##" );
	
	/**
	 * Contient les elements 
	 *   - Profiles
	 *   - Registers
	 *   - Values
	 *   Pour une table
	 */
	protected ConcurrentHashMap<Integer, AsproTableData> _asproTableData = new ConcurrentHashMap<>();
	/**
	 * Register id to its table, filled whenever registers are loaded or added; insert, update and
	 * delete use it to find the table of an incoming GValue list from its ident_register.
	 */
	private ConcurrentHashMap<Integer, AsproTable> _asproTableIds = new ConcurrentHashMap<>();
	/**
	 * View id to its table, filled when a view's sorted registers are built or a view is added;
	 * ViewRegister messages carry only a view id and are resolved through this map.
	 */
	private ConcurrentHashMap<Integer, AsproTable> _viewTableData = new ConcurrentHashMap<Integer, AsproTable>();
	/**
	 * Profile id to table id, filled by getProfiles and addProfiles and read by
	 * getTableIdFromProfile.
	 */
	private ConcurrentHashMap<Integer, Integer> _profileTableMap = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Association set id to table, read by getTableFromAssociationSet.
	 */
	private ConcurrentHashMap<Integer, AsproTable> _asproTableIdentAssSet = new ConcurrentHashMap<>();

	/**
	 * ViewRegister and Association messages are subscribed for every table at once, while the
	 * per-table subscriptions are made in createTableData.
	 */
	public AsproData( GDContext ctx ) {
		super( ctx );
		
		subscribe(ViewRegister.class.getName(), null, null, false);
		subscribe(Association.class.getName(), null, null, false);
	}

	/**
	 * Looks up the cached entry without creating it; null table or an uncached table both give
	 * null.
	 */
	protected AsproTableData getTableData( AsproTable table ) {
		return ( ( table == null ) ? null : _asproTableData.get( Integer.valueOf( table.getIdent_table() ) ) );
	}

	protected AsproTableData getTableData( int id ) {
		return _asproTableData.get( Integer.valueOf( id ) );
	}

	
	/**
	 * chaque table non table dynamique aura sont table data correpsondant.
	 * une donnée table data contient
	 * 		les profils <List>
	 * 		les registres <List> 
	 * 		les values <HashMap>
	 * 		les locked profiles <HashMap>
	 * 		les registerStatistics <Map>
	 * 
	 * @param table
	 * @param load : load toutes les informations de la table
	 * @return
	 */
	protected AsproTableData createTableData( AsproTable table, boolean load ) {
		// A null table gives null and creates nothing.
		if ( table == null ) {
			return null;
		}
		AsproTableData t = getTableData( table.getIdent_table() );
		// An existing entry is reused when only the entry is needed, or when a full load has
		// already built _profileValues; any other case falls through and loads.
		if ( t != null && ( !load || t._profileValues != null ) ) {
			return t;
		}
		AsproTableData data = _asproTableData.get( Integer.valueOf( table.getIdent_table() ) );
		if ( data == null ) {
			data = new AsproTableData();
			_asproTableData.put( Integer.valueOf( table.getIdent_table() ), data );
		}
		if ( load ) {
			// While _loading is true, checkLoading makes insert, update, delete, lock and unlock
			// wait, so that incoming changes are not applied to lists that this load is still
			// building.
			data._loading = true;
		}
		try {
		// Subscribes to changes for this table only: the table itself by its id, and its profiles,
		// registers, values and views by parent table id.
		subscribe( AsproTable.class.getName(), "" + table.getIdent_table(), null, false );
		subscribe( Profil.class.getName(), null, "" + table.getIdent_table(), true );
		subscribe( Register.class.getName(), null, "" + table.getIdent_table(), false );
		subscribe( GValue.class.getName(), null, "" + table.getIdent_table(), false );
		subscribe(AsproView.class.getName(), null, "" + table.getIdent_table(), false);
		// This nested getProfiles call re-enters createTableData with load false, which returns at
		// once because the entry now exists.
		getProfiles( table, false );
		if ( load ) {
			// Profiles and registers must be loaded before getValues, which sizes its two indexes
			// from data._profiles.size() and data._registers.size().
			getLockedProfiles( table );
			getRegisters( table );
			getValues( table, true );
			
			// For each view of the table, its registers are fetched and sorted by the view's
			// ViewRegister order, and the view is mapped back to this table.
			List<AsproView> views = getViews(table);
			
			// une liste de registers pour chaque view, triée selon les ViewRegister
			data._viewRegisters = new ConcurrentHashMap<>();
			for (AsproView view : views) {
				DataServiceI _dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA");
				List<Register> registers;
				registers = _dataservice.loadKids(view, Register.class );
				
				List<ViewRegister> viewRegisters = _dataservice.loadKids(view, ViewRegister.class );
				
				RegisterComparator comp = new RegisterComparator(viewRegisters);
				
				Collections.sort(registers, comp);
				data._viewRegisters.put(view.getIdent_view(), registers);
				_viewTableData.put(view.getIdent_view(), table);
			}
		}
		} finally {
		// Reset in finally, so a failing load does not leave later change messages waiting in
		// checkLoading.
		data._loading = false;
		}
		return data;
	}	

	/**
	 * Polls every 500 ms until the table's full load ends; a null entry or an entry that is not
	 * loading returns at once.
	 */
	private void checkLoading(AsproTableData t) {
		if (t != null) {
			while (t._loading == true) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					LOGGER.error("Cannot use the sleep command", e);
				}
			}
		}
	}
	
	/**
	 * Returns the view's registers sorted by createTableData, or null when the view's table has no
	 * cache entry.
	 */
	public List<Register> getViewRegisters(AsproView view) {
		AsproTableData t = getTableData(view.getIdent_table());
		
		return  t!=null?t._viewRegisters.get(view.getIdent_view()) : null;
	}
	
	
	/**
	 * Full load of one table, then a background computation of every register's statistics when
	 * the table has at least one register and one profile.
	 */
	public void loadTableData( AsproTable table ) {
		createTableData( table, true );

		List<Register> registers = getRegisters( table );

		List<Profil> profiles = getProfiles( table, false );
		if ( registers != null && registers.size() != 0 && profiles != null && profiles.size() != 0 ) {

			computeAllRegisterStatistics( table );

		}

	}

	/**
	 * Scans the cached register list itself, loading it first if needed, and returns the first
	 * register whose name matches, or null.
	 */
	public Register getRegisterByName( AsproTable table, String name ) {
		List<Register> registers = getRegisters_( table );
		if ( registers != null ) {
			for ( Register r : registers ) {
				if ( r.getName().equals( name ) ) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * Statistics are keyed by register name, so a renamed register is looked up under its new
	 * name.
	 */
	public RegisterStatistics getRegisterStatistics( AsproTable table, Register register ) {
		if ( table == null ) {
			return null;
		}
		AsproTableData data = _asproTableData.get( Integer.valueOf( table.getIdent_table() ) );
		return ( ( ( data == null || data._registersStatistic == null ) ? null : data._registersStatistic.get( register.getName() ) ) );
	}

	/**
	 * Three paths: with a cache entry but no locks yet, the locks are fetched and cached; with
	 * cached locks, that map is returned as is; with no cache entry, the locks are fetched on
	 * every call and not kept.
	 */
	public Map<Integer, String> getLockedProfiles( AsproTable table ) {
		if ( table == null ) {
			return null;
		}
		Map<Integer, String> map = null;
		AsproTableData data = getTableData( table );
		DataServiceI _dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA");
		if ( data != null && data._lockedProfiles == null ) {
			Map<Integer, String> locks = _dataservice.getLocks( "" + table.getIdent_table(), "table" );
			// A null answer leaves _lockedProfiles unset and the method returns null, so the next
			// call asks the service again.
			if ( locks != null ) {
				data._lockedProfiles = new ConcurrentHashMap<>();
				data._lockedProfiles.putAll( locks );
				map = data._lockedProfiles;
			}
		}
		else if ( data != null && data._lockedProfiles != null ) {
			map = data._lockedProfiles;
		}
		else {
			map = _dataservice.getLocks( "" + table.getIdent_table(), "table" );
		}
		return map;
	}
	
	
	/**
	 * Views are fetched once per table, ordered by name, and then served from the cache through
	 * cloneDataList. A cache entry for the table must exist.
	 */
	public List<AsproView> getViews(AsproTable table) {
		if (table == null) {
			return null;
		}
		
		AsproTableData data = getTableData(table);
		if (data._views == null) {
			data._views = new CopyOnWriteArrayList<AsproView>();
			DataServiceI _dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA");
			List<AsproView> views = _dataservice.loadKids(table, AsproView.class, "name");
			if ( views != null ) {
				data._views = new CopyOnWriteArrayList<AsproView>();
				data._views.addAll(views);
			}
		}
		
		return cloneDataList(data._views);
	}
	
	
	/**
	 * Finds the view whose "name" property equals viewName among the table's views.
	 */
	public AsproView getView(AsproTable table, String viewName) {
		List<AsproView> views = getViews(table);
		return (AsproView) DataUtilities.getData(views, "name",viewName);
	}
	

	/**
	 * Fetches the table's registers once, ordered by ident_register, and records each register's
	 * table in _asproTableIds. A cache entry must exist; the result goes through cloneDataList.
	 */
	public List<Register> getRegisters( AsproTable table ) {
		if ( table == null ) {
			return null;
		}
		AsproTableData data = getTableData( table );
		subscribe( Register.class.getName(), null, "" + table.getIdent_table(), false );
		if ( data._registers == null ) {
			//on va aller chercher les donnees et faire la requete.
			DataServiceI _dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA");
			//on va chercher les registres liés à cette table 
			List<Register> registers = _dataservice.loadKids( table, Register.class, "ident_register" );
			if ( registers != null ) {
				//on les mets dans la table cmd.
				data._registers = new CopyOnWriteArrayList<>();
				data._registers.addAll( registers );
				for ( Register register : registers ) {
					_asproTableIds.put( Integer.valueOf( register.getIdent_register() ), table );
				}
			}
		}
		
		return cloneDataList(data._registers);
	}

	/**
	 * Same loading as getRegisters, without the subscription, and returns the cached list itself;
	 * callers that rename or remove cached registers use this form so that their changes reach the
	 * cache.
	 */
	private List<Register> getRegisters_( AsproTable table ) {
		if ( table == null ) {
			return null;
		}
		AsproTableData data = getTableData( table );
		if ( data._registers == null ) {
			//on va aller chercher les donnees et faire la requete.
			DataServiceI _dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA");
			//on va chercher les registres liés à cette table 
			List<Register> registers = _dataservice.loadKids( table, Register.class, "ident_register" );
			if ( registers != null ) {
				//on les mets dans la table cmd.
				data._registers = new CopyOnWriteArrayList<>();
				data._registers.addAll( registers );

				for ( Register register : registers ) {
					_asproTableIds.put( Integer.valueOf( register.getIdent_register() ), table );
				}
			}
		}
		return data._registers;
		
	}

	/**
	 * Reads the register index built by getValues; null when values are not loaded or the register
	 * has no values.
	 */
	public List<GValue> getRegisterValues( Register register ) {
		List<GValue> values = null;

		AsproTableData data = getTableData( register.getIdent_table() );
		if ( data._registerValues != null ) {
			values = data._registerValues.get( Integer.valueOf( register.getIdent_register() ) );
		}
		return values;
	}

	
	/**
	 * Permet de récupérer les valeurs dans le cadre où les _registerValues sont NULL.
	 * @param _table
	 * @param register
	 * @return
	 */
	public List<GValue> getRegisterValuesOnTable( AsproTable _table, Register register ) {
		// Unlike getRegisterValues, this one runs a full createTableData load when the register
		// index is missing, and then reads it.
		List<GValue> values = null;

		AsproTableData data = getTableData( register.getIdent_table() );
		if ( data._registerValues != null ) {
			values = data._registerValues.get( Integer.valueOf( register.getIdent_register() ) );
		}else {
			//permets d'initialiser la Table seul.
			data = createTableData(_table, true);
			values = data._registerValues.get( Integer.valueOf( register.getIdent_register() ) );
		}
		return values;
	}
	
	/**
	 * Filters the register's values by exact text equality; returns an empty list, not null, when
	 * nothing matches or nothing is loaded.
	 */
	public List<GValue> getRegisterValues( Register register, String value ) {
		List<GValue> allValues = null;
		List<GValue> values = new ArrayList<>();
		
		AsproTableData data = getTableData( register.getIdent_table() );
		if ( data._registerValues != null ) {
			allValues = data._registerValues.get( Integer.valueOf( register.getIdent_register() ) );
		}
		
		if ( allValues != null ) {
			for (GValue valr : allValues) {
				String val = valr.getValue();
				if ( val.equals(value)) {
					values.add(valr);
				}
			}
		}
		
		return values;
	}

	
	/**
	 * renvois la valeur d'un profil et un registre donné
	 * @param table
	 * @param profile
	 * @param register
	 * @return
	 */
	public GValue getValue( AsproTable table, Profil profile, Register register ) {

		// Returns null for a table without a cache entry; otherwise scans the profile's values for
		// the first one on the given register.
		AsproTableData data = getTableData( table.getIdent_table() );
		if ( data == null ) {
			return null;
		}
		List<GValue> values = getProfileValues( profile );
		
		if ( values != null ) {
			for ( GValue value : values ) {
				if ( value.getIdent_register() == register.getIdent_register() ) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup without the table check; when values are not cached, getProfileValues reads them
	 * from the service.
	 */
	public GValue getValue( Profil profile, Register register ) {

		List<GValue> values = getProfileValues( profile );
		if ( values != null ) {
			for ( int i = 0; i < values.size(); i++ ) {
				GValue value = values.get( i );
				if ( value.getIdent_register() == register.getIdent_register() ) {
					return value;
				}
			}
		}
		return null;
	}

	
	/**
	 * The one-argument form asks for a full load of the table.
	 */
	public List<Profil> getProfiles( AsproTable table ) {
		return getProfiles( table, true );
	}

	/**
	 * Profiles are fetched once per table, ordered by ident_profile, and each is recorded in
	 * _profileTableMap.
	 */
	public List<Profil> getProfiles( AsproTable table, boolean load ) {

		if ( table == null ) {
			return null;
		}
		AsproTableData data = createTableData( table, load );
		
		if ( data._profiles == null ) {
			//on va aller chercher les donnees et faire la requete.
			DataServiceI _dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA");
			List<Profil> profiles = _dataservice.loadKids( table, Profil.class, "ident_profile" );
			if ( profiles != null ) {
				//on les mets dans la table cmd.
				
				data._profiles = new CopyOnWriteArrayList<Profil>();
				
				data._profiles.addAll( profiles );
				for ( Profil p : profiles ) {
					_profileTableMap.put( Integer.valueOf( p.getIdent_profile() ), Integer.valueOf( table.getIdent_table()) );
				}
			}
		}
		
		//on retourne les profiles. ATTENTION reference directe
		return data._profiles;
	}

	/**
	 * Returns -1 for a profile that no getProfiles or addProfiles call has recorded.
	 */
	public int getTableIdFromProfile( int identProfile ) {
		Integer id = _profileTableMap.get( Integer.valueOf( identProfile ) );
		return ( ( id == null ) ? -1 : id.intValue() );
	}

	/**
	 * The AsproTable built here carries only the id, which is all the lookups need; only the name
	 * of the cached profile is changed, in place.
	 */
	public void updateProfile( Profil profile ) {
		AsproTable table = new AsproTable();
		table.setIdent_table( profile.getIdent_table() );
		AsproTableData data = _asproTableData.get( Integer.valueOf( profile.getIdent_table() ) );
		if ( data != null ) {
			Profil p = getProfileById_( table, profile.getIdent_profile() );
			if ( p != null ) {
				p.setName( profile.getName() );
			}

		}
	}

	/**
	 * Linear scan of the cached profile list by id; null when absent.
	 */
	private Profil getProfileById_( AsproTable table, int id ) {
		List<Profil> profiles = getProfiles_( table );
		for ( Profil p : profiles ) {
			if ( p.getIdent_profile() == id ) {
				return p;
			}
		}
		return null;
	}

	
	/**
	 * Does nothing unless reload is true; it then replaces both value indexes in one pass over the
	 * table's values. Example: values (p1,r1), (p1,r2) and (p2,r1) give _profileValues
	 * {p1:[v11,v12], p2:[v21]} and _registerValues {r1:[v11,v21], r2:[v12]}.
	 */
	protected void getValues( AsproTable table, boolean reload ) {
		if ( table == null ) {
			return;
		}
		AsproTableData data = getTableData( table );
		if ( reload ) {
			//on va charger toutes les valeurs relatif à tous les profils de cette table.
			DataServiceI _dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA");
			List values = _dataservice.loadKids( table, GValue.class, "ident_profile" );
			// Both indexes hold the same GValue objects, so a setValue through one is seen through
			// the other.
			data._profileValues = new ConcurrentHashMap( data._profiles.size(), 0.75f );
			data._registerValues = new ConcurrentHashMap( data._registers.size(), 0.75f, 10 );
			if ( values != null ) {
				for ( GValue value : (List<GValue>) values ) {
					int profileId = value.getIdent_profile();
					int registerId = value.getIdent_register();
					List<GValue> profilValues = data._profileValues.get( Integer.valueOf( profileId ) );
					if ( profilValues == null ) {
						// The initial capacity is the register count, since a profile holds at
						// most one value per register. The copies made once the loop is done fit exactly.
						profilValues = new ArrayList<GValue>( data._registers.size() );
						data._profileValues.put( Integer.valueOf( profileId ), profilValues );
					}
					profilValues.add( value );

					List<GValue> registerValues = data._registerValues.get( Integer.valueOf( registerId ) );
					if ( registerValues == null ) {
						// Starts with a large capacity so a register shared by many profiles does
						// not need repeated growth. The copy below releases what is unused.
						registerValues = new ArrayList<GValue>( 10000 );
						data._registerValues.put( Integer.valueOf( registerId ), registerValues );
					}
					registerValues.add( value );
				}
				Iterator<Map.Entry<Integer, List<GValue>>> entryIter;
				// Each list filled above becomes a CopyOnWriteArrayList of its values, as insertValues
				// makes, so that values added later do not break a reader such as the statistics task.
				for ( Map.Entry<Integer, List<GValue>> entry : data._registerValues.entrySet() ) {
					entry.setValue( new CopyOnWriteArrayList<GValue>( entry.getValue() ) );
				}
				for (  entryIter = data._profileValues.entrySet().iterator(); entryIter.hasNext(); ) {
					Map.Entry<Integer, List<GValue>> entry = entryIter.next();
					entry.setValue( new CopyOnWriteArrayList<GValue>( entry.getValue() ) );
				}
			}
		}
	}

	/**
	 * The batch is taken to belong to one table, the table of its first register; when that
	 * table's registers are not loaded there is no cached list to extend and the batch is ignored.
	 */
	private void addRegisters( List<Register> registers ) {
		if ( registers == null || registers.isEmpty() ) {
			return;
		}
		Register register = registers.get( 0 );
		AsproTableData data = getTableData( register.getIdent_table() );
		if ( data == null || data._registers == null ) {
			return;
		}
		data._registers.addAll( registers );
		AsproTable table = new AsproTable();
		table.setIdent_table( register.getIdent_table() );
		for ( int i = 0; i < registers.size(); i++ ) {
			_asproTableIds.put( Integer.valueOf( registers.get( i ).getIdent_register() ), table );
		}

		// Schedules a background statistics run for the register at the head of the batch.
		computeRegisterStatistics( table, register, true );
	}

	/**
	 * The profiles are appended to the cached list only when it is loaded, and each is mapped to
	 * its table.
	 */
	private void addProfiles( List<Profil> profiles ) {
		if ( profiles == null || profiles.isEmpty() ) {
			return;
		}
		Profil profile = profiles.get( 0 );
		AsproTableData data = getTableData( profile.getIdent_table() );
		if ( data == null || data._profiles == null ) {
			return;
		}

		data._profiles.addAll( profiles );
		for ( Profil p : profiles ) {
			_profileTableMap.put( Integer.valueOf( p.getIdent_profile() ), Integer.valueOf( p.getIdent_table() ) );
		}
		AsproTable table = new AsproTable();
		table.setIdent_table( profile.getIdent_table() );

		// Every register is recomputed, since adding profiles changes each register's defined and
		// undefined counts.
		computeAllRegisterStatistics( table );
	}

	
	/**
	 * Does nothing until getValues has built both indexes. Incoming values are first grouped by
	 * profile and by register in local maps, so each cached CopyOnWriteArrayList grows with one
	 * addAll per group instead of one copy per value.
	 */
	private void insertValues( AsproTable table, List values ) {
		AsproTableData data = getTableData( table );
		if ( data._profileValues == null || data._registerValues == null ) {
			return;
		}
		List<Register> footerColumnToUpdate = null;

		Iterator iter = values.iterator();
		Map<Integer, List<GValue>> pValues = new HashMap<Integer, List<GValue>>();
		Map<Integer, List<GValue>> rValues = new HashMap<Integer, List<GValue>>();
		while ( iter.hasNext() ) {
			GValue value = (GValue) iter.next();

			Register register = getRegisterById_( table, value.getIdent_register() );
			// Collects each distinct register touched by the batch, so statistics run once per
			// register.
			if ( footerColumnToUpdate == null ) {
				footerColumnToUpdate = new ArrayList<Register>();
			}
			if ( !footerColumnToUpdate.contains( register ) ) {
				footerColumnToUpdate.add( register );
			}

			int profileId = value.getIdent_profile();
			int registerId = value.getIdent_register();
			List<GValue> profilValues = data._profileValues.get( Integer.valueOf( profileId ) );
			// An empty list is created for a new profile or register, so that the addAll loops
			// below find one for every key.
			if ( profilValues == null ) {
				// Lists created here are CopyOnWriteArrayList, like those getValues leaves.
				List<GValue> newProfileValues = new CopyOnWriteArrayList<GValue>();
				data._profileValues.put( Integer.valueOf( profileId ), newProfileValues );
			}

			List<GValue> list = pValues.get( Integer.valueOf( value.getIdent_profile() ) );
			if ( list == null ) {
				list = new ArrayList<GValue>();
				pValues.put( Integer.valueOf( value.getIdent_profile() ), list );
			}
			list.add( value );
			

			List<GValue> registerValues = data._registerValues.get( Integer.valueOf( registerId ) );
			if ( registerValues == null ) {
				List<GValue> newRegisterValues = new CopyOnWriteArrayList<GValue>();
				data._registerValues.put( Integer.valueOf( registerId ), newRegisterValues );
			}
			
			list = rValues.get( Integer.valueOf( value.getIdent_register() ) );
			if ( list == null ) {
				list = new ArrayList<GValue>();
				rValues.put( Integer.valueOf( value.getIdent_register() ), list );
			}
			list.add( value );
		}

		for ( Integer key : pValues.keySet() ) {
			List<GValue> profilValues = data._profileValues.get( key );
			profilValues.addAll( pValues.get( key ) );
		}

		for ( Integer key : rValues.keySet() ) {
			List<GValue> registerValues = data._registerValues.get( key );
			registerValues.addAll( rValues.get( key ) );
		}

		// Each touched register gets its own background statistics task.
		for ( int i = 0; footerColumnToUpdate != null && i < footerColumnToUpdate.size(); i++ ) {
			Register r = footerColumnToUpdate.get( i );

			computeRegisterStatistics( table, r, true );

		}
	}
	
	/**
	 * With background set, the work runs in a SwingTask given to ThreadManager, with table and
	 * register passed through the task's data, and onFinish sends UPDATE_REGISTER_STATISCTICS for
	 * the table; otherwise it runs on the caller's thread and sends no message.
	 */
	public void computeRegisterStatistics( final AsproTable table, final Register register, boolean background ) {
		if ( table == null || register == null ) {
			return;
		}

		if ( background ) {
			//calcul en tache de fond.
			Task task = new SwingTask() {
				@Override
				public void execute() {
					AsproTable table = (AsproTable)getData( "table" );
					Register register = (Register)getData( "register" );

					computeRegisterStatistics_( table, register );
				}

				@Override
				@SuppressWarnings( "unchecked" )
				public void onFinish() {
					AsproTable table = (AsproTable)getData( "table" );
					Messaging.instance().send( new Message( "UPDATE_REGISTER_STATISCTICS", table ) );
				}
			};
			task.addData( "table", table );
			task.addData( "register", register );
			ThreadManager.instance().execute( task );
		}
		else {
			computeRegisterStatistics_( table, register );
		}

	}

	/**
	 * Scans the cached register list itself, which may be loaded first; null when no register has
	 * that id.
	 */
	private Register getRegisterById_( AsproTable table, int id ) {
		List<Register> registers = getRegisters_( table );
		if ( registers != null ) {
			for ( int i = 0; i < registers.size(); i++ ) {
				Register r = registers.get( i );
				if ( r.getIdent_register() == id ) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * Holding the register's monitor keeps two runs for the same Register instance from updating
	 * its statistics object at the same time.
	 */
	protected void computeRegisterStatistics_( AsproTable table, Register register ) {
		synchronized ( register ) {
			AsproTableData data = getTableData( table );
			if ( data._registersStatistic == null ) {
				data._registersStatistic = new ConcurrentHashMap<>();
			}
			//ici on déroule le calcul de statistiques 
			//min, max, sum, ...
			double sum = 0.0D;
			double min = Double.MAX_VALUE;
			double max = Double.NEGATIVE_INFINITY;
			double avg = 0.0D;
			int def = 0;
			int undef = 0;
			boolean applicable = true;
			// The RegisterStatistics object is kept per register name and its fields are
			// overwritten, so a holder of the object sees later results.
			RegisterStatistics stat = data._registersStatistic.get( register.getName() );

			if ( stat == null ) {
				stat = new RegisterStatistics();
				data._registersStatistic.put( register.getName(), stat );
			}
			applicable = true;
			// With a user selection set, only profiles whose lock holder equals the context user
			// are counted; a null or empty selection counts all profiles.
			List<Profil> profileList = ( data._user != null && data._user.length() > 0 ) ? getUserProfiles( table ) : getProfiles( table, false );

			// When the register has no value list, the statistics object keeps its previous fields
			// (all null for a new one).
			List<GValue> values = getRegisterValues( register );

			if ( values != null ) {
				// Profile id to value; if one profile had two values for this register, the later
				// one wins.
				Map<Integer, GValue> profileValues = new HashMap<Integer, GValue>( values.size() );
				for ( int j = 0; values != null && j < values.size(); j++ ) {
					GValue val = values.get( j );
					profileValues.put( val.getIdent_profile(), val );
				}

				// Counting goes over the profile list, so values of profiles outside it are
				// ignored, and a profile without a value counts as undefined. Example: values "2",
				// "4" and "" over four profiles give def 2, undef 2, sum 6, min "2", max "4" and
				// average "3".
				for ( int j = 0; values != null && j < profileList.size(); j++ ) {
					GValue val = null;
					Profil p = profileList.get( j );
					GValue v = profileValues.get( p.getIdent_profile() );
					if ( v != null && true ) {
						
						String ob = v.getValue();
						if ( ob == null || "".equals( ob ) ) {
							undef++;
						}
						else {
							def++;
							try {

								double d = Double.valueOf( ob ).doubleValue();
								sum += d;
								
								if ( d < min ) {
									min = d;
								}
								if ( d > max ) {
									max = d;
								}
							}
							catch ( NumberFormatException e ) {
								// A single non-numeric text turns min, max, average and sum into
								// the translated ASPRO_NA, while def and undef are still counted.
								applicable = false;
							}
						}
					}
					else {
						undef++;
					}
				}

				String ASPRO_NA = Translator.translate( "ASPRO_NA" );
				if ( !applicable ) {
					stat._min = ASPRO_NA;
					stat._max = ASPRO_NA;
					stat._average = ASPRO_NA;
					stat._sum = ASPRO_NA;
				}
				else {
					
					// Both bounds still at their start values means no numeric value was seen.
					if ( min == Double.MAX_VALUE && max == Double.NEGATIVE_INFINITY ) {
						stat._min = ASPRO_NA;
						stat._max = ASPRO_NA;
					}
					else {
						
						if ( isInteger( min ) ) {
							stat._min = formatInt.format( min );
						}
						else {
							stat._min = formatDouble.format( min );
						}
						if ( isInteger( max ) ) {
							stat._max = formatInt.format( max );
						}
						else {
							stat._max = formatDouble.format( max );
						}
					}
					if ( def > 0 ) {
						// Average over defined values only: "3" and "4" give 7 / 2 = 3.5, shown as
						// "3.5".
						avg = sum / def;
						if ( isInteger( avg ) ) {
							stat._average = formatInt.format( avg );
						}
						else {
							stat._average = formatDouble.format( avg );
						}
					}
					else {
						stat._average = ASPRO_NA;
					}
					if ( isInteger( sum ) ) {
						stat._sum = formatInt.format( sum );
					}
					else {
						stat._sum = formatDouble.format( sum );
					}
				}
				stat._def = "" + def;
				stat._undef = "" + undef;
			}
		}
	}

	/**
	 * Tests the text of String.valueOf: the part after the point must be all zeros. 3.0 gives
	 * "3.0", whose tail "0" passes; 2.5 fails on "5"; 1.0E10 fails on "0E10", so it is shown
	 * through formatDouble. Text without a point, such as "NaN", gives false.
	 */
	private boolean isInteger( double val ) {
		String value = String.valueOf( val );
		int indexPoint = value.indexOf( "." );
		if ( indexPoint == -1 ) {
			return false;
		}
		
		String exponent = value.substring( indexPoint + 1 );
		
		int length_exponent = exponent.length();
		char[] reste = new char[ length_exponent ];
		for ( int i = 0; i < length_exponent; i++ ) {
			reste[ i ] = '0';
		}
		
		String reste_String = new String( reste );
		
		return reste_String.equals( exponent );
	}

	/**
	 * Same loading as getProfiles but without creating the entry or filling _profileTableMap;
	 * returns the cached list for in-place edits.
	 */
	private List<Profil> getProfiles_( AsproTable table ) {
		if ( table == null ) {
			return null;
		}
		AsproTableData data = getTableData( table );
		if ( data._profiles == null ) {
			//on va aller chercher les donnees et faire la requete.
			DataServiceI _dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get( "DATA");
			List<Profil> profiles = _dataservice.loadKids( table, Profil.class, "ident_profile" );
			if ( profiles != null ) {
				//on les mets dans la table cmd.
				data._profiles = new CopyOnWriteArrayList<>();
				data._profiles.addAll( profiles );
			}
		}
		
		return data._profiles;
	}

	/**
	 * Returns the lock holder of the profile, or "" when it has no lock or no locks are known.
	 */
	public String getProfileLock( AsproTable table, Profil profile ) {
		String lock = "";
		Map<Integer, String> profileLocks = getLockedProfiles( table );
		if ( profileLocks != null ) {
			lock = profileLocks.get( Integer.valueOf( profile.getIdent_profile() ) );
		}
		return ( ( lock == null ) ? "" : lock );
	}

	/**
	 * Stores the user selection on the table entry, then recomputes every register's statistics in
	 * the background under that selection.
	 */
	public void selectUserProfiles( AsproTable table, String user ) {
		AsproTableData data = getTableData( table );
		if ( data != null ) {
			data._user = user;
			computeAllRegisterStatistics( table );
		}
	}

	/**
	 * Needs a cache entry for the table.
	 */
	public String getUserSelection( AsproTable table ) {
		AsproTableData data = getTableData( table );
		return data._user;
	}

	/**
	 * Served from the profile index once values are loaded; before that, each call reads the
	 * profile's values from the service, ordered by ident_register, and nothing is cached.
	 */
	public List<GValue> getProfileValues( Profil profil ) {
		AsproTableData data = getTableData( profil.getIdent_table() );
		if ( data != null && data._profileValues != null ) {
			return data._profileValues.get( Integer.valueOf( profil.getIdent_profile() ) );
		}
		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		return _dataservice.loadKids( profil, GValue.class, "ident_register" );
	}

	
	
	/**
	 * Builds a new list of the table's profiles whose lock holder equals the context user.
	 */
	public List<Profil> getUserProfiles( AsproTable table ) {
		List<Profil> userProfiles = new ArrayList<Profil>();
		List<Profil> profiles = getProfiles( table, false );
		for ( int i = 0; profiles != null && i < profiles.size(); i++ ) {
			Profil profil = profiles.get( i );
			String lock = getProfileLock( table, profil );
			if ( lock != null && lock.equals( getContext().getUser() ) ) {
				userProfiles.add( profil );
			}
		}
		return userProfiles;
	}


	/**
	 * The register list is taken when the task is scheduled; inside the task each register is
	 * computed synchronously and one UPDATE_REGISTER_STATISCTICS message is sent at the end.
	 */
	private void computeAllRegisterStatistics( final AsproTable table ) {
		List<Register> registers = getRegisters( table );
		Task task = new SwingTask() {
			@Override
			public void execute() {
				AsproTable table = (AsproTable)getData( "table" );
				List<Register> registers = (List<Register>)getData( "registers" );
				
				if ( registers != null ) {
					Iterator<Register> iter = registers.iterator();
					while ( iter.hasNext() ) {
						Register r = iter.next();

						computeRegisterStatistics( table, r, false );
					}
				}
			}

			@Override
			public void onFinish() {
				AsproTable table = (AsproTable)getData( "table" );
				Messaging.instance().send( new Message( "UPDATE_REGISTER_STATISCTICS", table ) );
			}
		};
		task.addData( "table", table );
		task.addData( "registers", registers );
		ThreadManager.instance().execute( task );
	}

	/**
	 * Does nothing until both indexes are loaded; a null table gives no entry, so the call ends
	 * quietly.
	 */
	private void updateValues( AsproTable table, List values ) {
		AsproTableData data = getTableData( table );
		if ( data != null && data._registerValues != null && data._profileValues != null ) {

			List<Register> footerColumnToUpdate = null;
			for ( int i = 0; i < values.size(); i++ ) {
				GValue value = (GValue) values.get( i );

				Register register = getRegisterById_( table, value.getIdent_register() );
				if ( footerColumnToUpdate == null ) {
					footerColumnToUpdate = new ArrayList<Register>();
				}
				if ( !footerColumnToUpdate.contains( register ) ) {
					footerColumnToUpdate.add( register );
				}
				// Changes go through the profile index; because both indexes share GValue objects,
				// replacing the text of an existing value also shows in the register index.
				updateValue( data, value );
			}

			for ( int i = 0; footerColumnToUpdate != null && i < footerColumnToUpdate.size(); i++ ) {
				Register r = footerColumnToUpdate.get( i );

				computeRegisterStatistics( table, r, true );

			}
		}
	}

	/**
	 * Returns the result of DataUtilities.cloneData for the cached register with that id, or null.
	 */
	public Register getRegisterById( AsproTable table, int id ) {
		Register r = getRegisterById_( table, id );
		return (r == null) ? null : (Register) DataUtilities.cloneData( r );
	}

	/**
	 * Values of a profile absent from the profile index are skipped.
	 */
	private void updateValue( AsproTableData data, GValue value ) {
		if ( data == null || value == null ) {
			return;
		}

		List<GValue> profilValues = data._profileValues.get( Integer.valueOf( value.getIdent_profile() ) );
		if ( profilValues != null ) {
			updateProfileValues( profilValues, value );
		}
	}

	/**
	 * A profile holds at most one value per register: a matching register gets the new text in
	 * place, and otherwise the value is appended.
	 */
	private void updateProfileValues( List<GValue> valuesList, GValue value ) {
		for ( int i = 0; i < valuesList.size(); i++ ) {
			GValue val = valuesList.get( i );
			if ( val.getIdent_register() == value.getIdent_register() ) {
				//il a déjà une valeur sur ce profile et pour ce registre.
				val.setValue( value.getValue() );
				return;
			}
		}
		//si on est pas returné ca veut dire que l'on a pas remplacé la valeurs, donc il faut ajouter la nouvelle valeur.
		valuesList.add( value );
	}

	/**
	 * Removes the entries whose profile id and register id both match the given value.
	 */
	private void deleteValues( List<GValue> valuesList, GValue value ) {
		if ( valuesList != null ) {
			for ( int i = 0; i < valuesList.size(); i++ ) {
				GValue val = valuesList.get( i );
				if ( val.getIdent_profile() == value.getIdent_profile() && val.getIdent_register() == value.getIdent_register() ) {
					valuesList.remove( val );
				}
			}
		}
	}

	/**
	 * Each value is removed from both indexes, then statistics are recomputed in the background
	 * for every distinct register touched; a failure is logged with the table id and stops the
	 * rest of the batch.
	 */
	public void deleteValues( AsproTable table, List<GValue> values ) {
		AsproTableData data = getTableData( table );
		if ( data._profileValues == null || data._registerValues == null ) {
			return;
		}
		List<Register> footerColumnToUpdate = null;
		Iterator<GValue> iter = values.iterator();
		try {
			while ( iter.hasNext() ) {
				GValue value = iter.next();

				Register register = getRegisterById_( table, value.getIdent_register() );
				if ( footerColumnToUpdate == null ) {
					footerColumnToUpdate = new ArrayList<Register>();
				}
				if ( !footerColumnToUpdate.contains( register ) ) {
					footerColumnToUpdate.add( register );
				}

				List<GValue> profilValues = data._profileValues.get( Integer.valueOf( value.getIdent_profile() ) );
				deleteValues( profilValues, value );

				List<GValue> registerValues = data._registerValues.get( Integer.valueOf( value.getIdent_register() ) );
				deleteValues( registerValues, value );

			}
			for ( int i = 0; footerColumnToUpdate != null && i < footerColumnToUpdate.size(); i++ ) {
				Register r = footerColumnToUpdate.get( i );

				computeRegisterStatistics( table, r, true );

			}
		}
		catch ( Exception e ) {
			LOGGER.error( "Cannot delete values in the aspro table with the ident: " + table.getIdent_table(), e );
		}
	}

	/**
	 * Copies only the names of the incoming profiles onto the cached profiles with the same ids;
	 * profiles not cached, or a table without an entry, are skipped.
	 */
	public void updateProfiles( List<Profil> profiles ) {
		if ( profiles == null || profiles.isEmpty() ) {
			return;
		}
		Profil profil = profiles.get( 0 );
		AsproTable table = new AsproTable();
		table.setIdent_table( Integer.valueOf( profil.getIdent_table() ).intValue() );
		AsproTableData data = _asproTableData.get( Integer.valueOf( profil.getIdent_table() ) );
		if ( data != null ) {
			Profil p = null;
			for ( Profil updatedProfile : profiles ) {
				p = getProfileById_( table, updatedProfile.getIdent_profile() );
				if ( p != null ) {
					p.setName( updatedProfile.getName() );
				}
			}

		}
	}

	/**
	 * Copies name and description onto the cached registers with the same ids; statistics are
	 * keyed by name, so a rename leaves the earlier entry under the old name.
	 */
	public void updateRegisters( List<Register> registers ) {
		if ( registers == null || registers.isEmpty() ) {
			return;
		}
		Register register = registers.get( 0 );
		AsproTable table = new AsproTable();
		table.setIdent_table( Integer.valueOf( register.getIdent_table() ).intValue() );
		AsproTableData data = _asproTableData.get( Integer.valueOf( register.getIdent_table() ) );
		if ( data != null ) {
			Register r = null;
			for ( Register updatedRegister : registers ) {
				r = getRegisterById_( table, updatedRegister.getIdent_register() );
				if ( r != null ) {
					r.setDescription( updatedRegister.getDescription() );
					r.setName( updatedRegister.getName() );
				}
			}

		}
	}

	
	
	/**
	 * The cached instances with matching ids are collected and removed, so removeAll does not
	 * depend on the incoming objects being the same instances; statistics for all registers are
	 * then recomputed.
	 */
	private void removeProfiles( List<Profil> profiles ) {
		try {
			if ( profiles == null || profiles.isEmpty() ) {
				return;
			}
			Profil profile = profiles.get( 0 );
			AsproTableData data = getTableData( profile.getIdent_table() );
			if ( data == null ) {
				return;
			}
			AsproTable table = new AsproTable();
			table.setIdent_table( profile.getIdent_table() );
			List<Profil> tableProfiles = getProfiles_( table );
			List<Profil> profilesToremove = new ArrayList<Profil>();
			Iterator<Profil> iter = profiles.iterator();
			while ( iter.hasNext() ) {
				Profil profile2 = null;
				profile = iter.next();
				for ( int n = 0; n < tableProfiles.size(); n++ ) {
					Profil p2 = tableProfiles.get( n );
					if ( profile.getIdent_profile() == p2.getIdent_profile() ) {
						profile2 = p2;
						break;
					}
				}
				if ( profile2 != null ) {
					profilesToremove.add( profile2 );
				}
			}
			tableProfiles.removeAll( profilesToremove );

			computeAllRegisterStatistics( table );
		}
		catch ( Exception e ) {
			LOGGER.error( "Failed to remove profiles", e );
		}
	}

	
	/**
	 * Removes the cached registers whose ids match; values and statistics of those registers are
	 * left as they are.
	 */
	private void removeRegisters( List<Register> registers ) {
		try {
			if ( registers == null || registers.isEmpty() ) {
				return;
			}
			Register firstRegister = registers.get( 0 );
			AsproTableData data = getTableData( firstRegister.getIdent_table() );
			if ( data == null ) {
				return;
			}
			AsproTable table = new AsproTable();
			table.setIdent_table( firstRegister.getIdent_table() );
			List<Register> allRegisters = getRegisters_( table );
			List<Register> regsToRemove = new ArrayList<Register>();
			for ( Register reg : registers ) {
				int identReg = reg.getIdent_register();
				for ( Register r : allRegisters ) {
					if ( r.getIdent_register() == identReg ) {
						regsToRemove.add( r );
						break;
					}
				}
			}
			data._registers.removeAll( regsToRemove );
		}
		catch ( Exception e ) {
			LOGGER.error( "Failed to remove registers", e );
		}
	}

	
	private void removeAssociations( List<Association> associations ) {
		//TODO enlever les assoications supprimées.
		try {
			if ( associations == null || associations.isEmpty() ) {
				return;
			}
			Association assFirst = associations.get( 0 );
			int identAssSetFirst = assFirst.getIdent_associationSet();
			AsproTable childTable = getTableFromAssociationSet( identAssSetFirst );
			
			List<AsproTable> tableParents =  getParentTables(identAssSetFirst);
			
			tableParents.add(childTable);
			
		} catch ( Exception e ) {
			LOGGER.error( "Failed to remove associations", e );
		}

	}
	
	
	
	
	/**
	 * Dispatches on the type of the first element and treats the whole list as that type, after
	 * waiting for any running full load of that table.
	 */
	@Override
	public boolean insert( List data ) {
		if ( data == null || data.isEmpty() ) {
			return false;
		}
		Object o = data.get( 0 );
		
		checkLoading(getTableData( o ));
		if ( o instanceof Profil ) {
			addProfiles( data );
		}
		else if ( o instanceof Register ) {
			addRegisters( data );
		}
		else if ( o instanceof GValue ) {
			// A value's table is found from its register through _asproTableIds; a register never
			// loaded or added gives false and nothing is inserted.
			AsproTable table = _asproTableIds.get( Integer.valueOf( ( (GValue) o ).getIdent_register() ) );
			if ( table == null ) {
				return false;
			}
			insertValues( table, data );
		}
		else if (o instanceof AsproView) {
			addViews(data);
		}
		else if (o instanceof ViewRegister) {
			insertViewRegister(data);
		}
		else if (o instanceof Association) {
		}
		return true;
	}

	
	
	/**
	 * Resolves an incoming object to its table entry by its ident_table, except ViewRegister,
	 * which has only a view id and goes through _viewTableData; other types give null.
	 */
	AsproTableData getTableData( Object data ) {
		AsproTableData tableData = null;
		if ( data == null ) {
			return null;
		}
		if ( data instanceof Profil ) {
			Profil p = (Profil) data;
			tableData = getTableData( p.getIdent_table() );
		}
		else if ( data instanceof Register ) {
			Register r = (Register) data;
			tableData = getTableData( r.getIdent_table() );
		}
		else if ( data instanceof GValue ) {
			GValue v = (GValue) data;
			tableData = getTableData( v.getIdent_table() );
		}
		else if (data instanceof AsproView) {
			AsproView view = (AsproView)data;
			tableData = getTableData(view.getIdent_table());
		}
		else if (data instanceof ViewRegister) {
			ViewRegister viewReg = (ViewRegister)data;
			AsproTable table = _viewTableData.get(viewReg.getIdent_view()); 
			
			if (table == null) {
				return null;
			}
			
			tableData = getTableData(table);
		}
		
		return tableData;
	}

	
	/**
	 * Same dispatch as insert; a ViewRegister update appends the register to the view's list
	 * through insertViewRegister.
	 */
	@Override
	public boolean update( List data ) {
		if ( data == null || data.isEmpty() ) {
			return false;
		}
		Object o = data.get( 0 );
		
		checkLoading(getTableData( o ));
		
		if ( o instanceof GValue ) {
			AsproTable table = _asproTableIds.get( Integer.valueOf( ( (GValue) o ).getIdent_register() ) );
			updateValues( table, data );
		}
		else if ( o instanceof Register ) {
			updateRegisters( data );
		}
		else if ( o instanceof Profil ) {
			updateProfiles( data );
		}
		else if (o instanceof AsproView) { 
 			updateViews( data );
 		} 
		else if (o instanceof ViewRegister) { 
 			insertViewRegister( data );
 		} 
		else if (o instanceof Association) {
		} 
		
		return true;
	}

	/**
	 * Same dispatch; deleting an AsproTable removes the five subscriptions that createTableData
	 * made for it, while its cache entry stays.
	 */
	@Override
	public boolean delete( List data ) {
		if ( data == null || data.isEmpty() ) {
			return false;
		}
		Object o = data.get( 0 );
		
		checkLoading(getTableData( o ));
		if ( o instanceof Profil ) {
			removeProfiles( data );
		}
		else if ( o instanceof GValue ) {
			
			AsproTable table = _asproTableIds.get( Integer.valueOf( ( (GValue) o ).getIdent_register() ) );
			deleteValues( table, data );
		}
		
		else if (o instanceof AsproView) {
			deleteViews(data);
		}
		else if (o instanceof ViewRegister) {
			deleteViewRegister(data);
		}
		else if ( o instanceof AsproTable ) {
			AsproTable table = (AsproTable) o;
			unsubscribe( AsproTable.class.getName(), "" + table.getIdent_table(), null, false );
			unsubscribe( Profil.class.getName(), null, "" + table.getIdent_table(), true );
			unsubscribe( Register.class.getName(), null, "" + table.getIdent_table(), false );
			unsubscribe( GValue.class.getName(), null, "" + table.getIdent_table(), false );
			unsubscribe(AsproView.class.getName(), null, "" + table.getIdent_table(), false);
		}
		
		else if (o instanceof ViewRegister) {
			insertViewRegister(data);
		}
		else if (o instanceof Association) {
			removeAssociations(data);
		}
		else if (o instanceof Register) {
			removeRegisters(data);
		}
		return true;
	}

	/**
	 * Every element is taken as a Profil of the first profile's table; each profile id maps to the
	 * lock holder string, creating the lock map when missing.
	 */
	@Override
	public boolean lock( List data, String lock ) {
		if ( data == null || data.isEmpty() ) {
			return false;
		}
		Profil profile = (Profil) data.get( 0 );
		
		checkLoading(getTableData( profile ));
		AsproTableData tableData = getTableData( profile.getIdent_table() );
		if ( tableData == null ) {
			return false;
		}
		if ( tableData._lockedProfiles == null ) {
			tableData._lockedProfiles = new ConcurrentHashMap<>();
		}
		for ( Profil lockedProfile : (List<Profil>) data ) {
			tableData._lockedProfiles.put( Integer.valueOf( lockedProfile.getIdent_profile() ), lock );
		}
		
		return true;
	}

	/**
	 * Removes the lock entries of the given profiles; nothing is done when the table has no entry
	 * or no lock map.
	 */
	@Override
	public boolean unlock( List data ) {
		if ( data == null || data.isEmpty() ) {
			return false;
		}
		Profil profile = (Profil) data.get( 0 );
		
		checkLoading(getTableData( profile ));
		AsproTableData tableData = getTableData( profile.getIdent_table() );
		if ( tableData != null && tableData._lockedProfiles != null ) {
			for ( Profil unlockedProfile : (List<Profil>) data ) {
				tableData._lockedProfiles.remove( Integer.valueOf( unlockedProfile.getIdent_profile() ) );
			}
		}
		
		return true;
	}
	


	
	
	/**
	 * Only tables with a cache entry are handled. Each added view is mapped to its table so later
	 * ViewRegister messages can find it.
	 */
	private void addViews(List<AsproView> views) {

		if ( views == null || views.isEmpty() ) {
			return;
		}
		AsproView view = views.get( 0 );
		AsproTableData data = getTableData( view.getIdent_table() );
		if ( data == null ) {
			return;
		}

		AsproTable table = new AsproTable();
		table.setIdent_table(view.getIdent_table());

		
		// When the table's views have not been loaded, getViews_ returns a new list that is not
		// stored in the entry, so the additions are not kept in the view list.
		List<AsproView> tableViews = getViews_(table);
		
		tableViews.addAll(views);
		
		for (int i = 0; i < views.size(); i++) {
			view = views.get( i );
			
			_viewTableData.put(view.getIdent_view(), table);
		}
	}
	
	
	/**
	 * Each cached view with a matching id is replaced by the incoming object.
	 */
	private void updateViews(List<AsproView> views) {

		if ( views == null || views.isEmpty() ) {
			return;
		}
		AsproView view = views.get( 0 );
		AsproTableData data = getTableData( view.getIdent_table() );
		if ( data == null ) {
			return;
		}
		
		AsproTable table = new AsproTable();
		table.setIdent_table(view.getIdent_table());
		
		List<AsproView> tableViews = getViews_(table);
		
		for (AsproView updatedView : views) {
			for (int n = 0; n < tableViews.size(); n++) {
				AsproView v2 = tableViews.get(n);
				if (updatedView.getIdent_view() == v2.getIdent_view()) {
					tableViews.set(n, updatedView);
				}
			}
		}
		
	}
	
	
	/**
	 * Each matched view is removed together with its sorted register list and its view-to-table
	 * mapping.
	 */
	private void deleteViews(List<AsproView> views) {

		if ( views == null || views.isEmpty() ) {
			return;
		}
		AsproView view = views.get( 0 );
		
		AsproTableData data = getTableData( view.getIdent_table() );
		if ( data == null ) {
			return;
		}
		
		AsproTable table = new AsproTable();
		table.setIdent_table(view.getIdent_table());
		
		
		List<AsproView> tableViews = getViews_(table);
		
		List<AsproView> viewsToremove = new ArrayList<AsproView>();
		Iterator<AsproView> iterView = views.iterator();
		while ( iterView.hasNext() ) {
			AsproView view2 = null;
			view = iterView.next();
			for ( int n = 0; n < tableViews.size(); n++ ) {
				AsproView v2 = tableViews.get( n );
				if ( view.getIdent_view() == v2.getIdent_view() ) {
					view2 = v2;
					break;
				}
			}
			if ( view2 != null ) {
				viewsToremove.add( view2 );
				data._viewRegisters.remove(view2.getIdent_view());
				_viewTableData.remove(view2.getIdent_view());
			}
		}
		tableViews.removeAll( viewsToremove );
	}
	
	
	/**
	 * Returns the cached view list for in-place edits, or a new empty list when views were never
	 * loaded.
	 */
	private List<AsproView> getViews_( AsproTable table ) {
		if ( table == null ) {
			return null;
		}
		AsproTableData data = getTableData( table );
		
		return ( data._views == null ) ? new CopyOnWriteArrayList<AsproView>() : data._views;
	}

	/**
	 * The view must already be mapped to a table; each register is appended at the end of the
	 * view's list, not placed by ViewRegister order.
	 */
	private void insertViewRegister( List<ViewRegister> viewRegisters) {
		if (viewRegisters == null || viewRegisters.isEmpty()) {
			return;
		}
		ViewRegister viewReg = viewRegisters.get(0);
		AsproTable table = _viewTableData.get(viewReg.getIdent_view());
		
		if (table == null) {
			return;
		}
		
		AsproTableData data = getTableData(table);
		
		if (data == null) {
			return;
		}
		
		if (data._viewRegisters == null) {
			data._viewRegisters = new ConcurrentHashMap<Integer,List<Register>>(); 
		}
		
		for (int i = 0; i < viewRegisters.size(); i++) {
			viewReg = viewRegisters.get(i);
			// getRegisterById may load the table's registers first.
			Register register = getRegisterById(table, viewReg.getIdent_register());
			List<Register> registers = data._viewRegisters.get(viewReg.getIdent_view());
			
			if (registers == null) {
				registers = new ArrayList<Register>();
				data._viewRegisters.put(viewReg.getIdent_view(), registers);
			}
			
			registers.add(register);
		}
		
	}
	
	/**
	 * Removes from each view's list the registers whose id matches the ViewRegister's
	 * ident_register.
	 */
	private void deleteViewRegister( List<ViewRegister> viewRegisters) {
		if (viewRegisters == null || viewRegisters.isEmpty()) {
			return;
		}
		ViewRegister viewReg = viewRegisters.get(0);
		AsproTable table = _viewTableData.get(viewReg.getIdent_view());
		
		if (table == null) {
			return;
		}
		
		AsproTableData data = getTableData(table);
		
		if (data == null) {
			return;
		}
		
		for (int i = 0; i < viewRegisters.size(); i++) {
			viewReg = viewRegisters.get(i);
			List<Register> registers2 = data._viewRegisters.get(viewReg.getIdent_view());
			List<Register> registersToRemove = new ArrayList<Register>();
			
			if (registers2 != null) {
				for (Register reg2 : registers2) {
					if (reg2.getIdent_register() == viewReg.getIdent_register()) {
						registersToRemove.add(reg2);
					}
				}
				registers2.removeAll(registersToRemove);
			}
		}
		
	}
	
	/**
	 * Loads every association set and returns the id of the first one on this table, or -1.
	 */
	public int getIdentAssociationSet( AsproTable table ) {

		int identTable = table.getIdent_table();
		
		DataServiceI  _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		List<AssociationSet> lstAssociationsSet = _dataservice.load( AssociationSet.class );
		
		for(AssociationSet assSet : lstAssociationsSet ) {
			int ident = assSet.getIdent_table();
			if( ident == identTable) {
				return assSet.getIdent_associationSet();
			}
		}
		return -1; 
	}
	
	
	/**
	 * Asks for the sets of this table only and returns an id only when exactly one set matches;
	 * none or several give -1.
	 */
	public int getIdentAssociationSet_bis( AsproTable table ) {

		int ident_table  = table.getIdent_table();
		
		DataServiceI  _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		Filter<AssociationSet> f = new Filter<AssociationSet>( AssociationSet.class );
		f.where("ident_table", ""+ident_table); 
		List<AssociationSet> associationsSet = _dataservice.load(AssociationSet.class,f);
		

		if(associationsSet.size() ==1) {
			AssociationSet assSet = associationsSet.get(0);
			return assSet.getIdent_associationSet();
		}
		return -1; 
	}

	/**
	 * renvois les associations des associationSet liés à la table father
	 * (liens TableAssociation dont order_table est positif).
	 * @param table
	 * @return
	 */
	public List<Association> getAssociationsForTableParent( AsproTable table ) {
	
		// Keeps the distinct association set ids of links whose order_table is positive, then
		// loads the associations of those sets in one filtered query; null when the link query
		// returns null.
		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		List<TableAssociation> tabAssociations = getTableAssociations( table.getIdent_table() );
		if ( tabAssociations != null ) {
			List<String> ids = new ArrayList<String>();

			for (TableAssociation tabAss : tabAssociations) {
				int orderTab = tabAss.getOrder_table();
				if(orderTab > 0) {
					String identAss = ""+tabAss.getIdent_associationSet();
					if(!ids.contains(identAss)) {
						ids.add(identAss);
					}
				}
			}
			Filter<Association> f = new Filter<Association>( Association.class );
			
			f.where("Ident_associationSet", ids); 
			
			return _dataservice.load(Association.class, f); 
		}
		return null;
	}
	
	
	/**
	 * Loads the association sets whose ident_table is the given id.
	 */
	public List<AssociationSet> getAssociationsSetsForTable( int ident_table ) {

		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		Filter<AssociationSet> f = new Filter<AssociationSet>( AssociationSet.class );
		f.where("ident_table", ""+ident_table); 
		return _dataservice.load(AssociationSet.class,f);
	}
	
	/**
	 * Unlike getAssociationsForTableParent, any non-zero order_table counts and repeated set ids
	 * are kept; returns an empty list when there are no links.
	 */
	public List<String> getidentOfChilds( int ident_database ) {

		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		List<TableAssociation> tabAssociations = getTableAssociations( ident_database );
		
		List<String> ids = new ArrayList<String>();
		if ( tabAssociations != null ) {

			for (TableAssociation tabAss : tabAssociations) {
				int orderTab = tabAss.getOrder_table();
				if(orderTab != 0) {
					String identAss = ""+tabAss.getIdent_associationSet();
					ids.add(identAss);
				}
			}

		}
		return ids;
	}
	
	/**
	 *  renvois une liste d'association pour un assiociationSet donnée
	 * @param identAssociationSet
	 * @return
	 */
	public List<Association> getAssociations( int identAssociationSet ) {

		// Loads every association of one association set.
		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		Filter<Association> f = new Filter<Association>( Association.class );
		f.where("Ident_associationSet", ""+identAssociationSet); 
		return _dataservice.load(Association.class, f);
	}
	
	
	/**
	 * Loads the association sets with the given id.
	 */
	public List<AssociationSet> getAssociationSets( int identAssociationSet ) {

		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		Filter<AssociationSet> f = new Filter<AssociationSet>( AssociationSet.class );
		f.where("Ident_associationSet", ""+identAssociationSet); 
		return _dataservice.load(AssociationSet.class, f);
	}
	

	/**
	 * Loads the table-association links of one table.
	 */
	public List<TableAssociation> getTableAssociations( int identTable) {

		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		Filter<TableAssociation> f = new Filter( TableAssociation.class );
		f.where("ident_table", ""+identTable); 
		return _dataservice.load(TableAssociation.class, f);
	}
	
	
	/**
	 * Loads the links of one association set, ordered by order_table.
	 */
	public List<TableAssociation> getTabAssocForIdAssSet( String identAssociation ) {

		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		Filter<TableAssociation> f = new Filter( TableAssociation.class );
		f.where("ident_AssociationSet", ""+identAssociation); 
		f.setOrder("order_table");
		return _dataservice.load(TableAssociation.class, f);
	}
	
	/**
	 * Loads the profile associations of all given profiles in one query on their ids; null when
	 * the profile list is null.
	 */
	public List<ProfileAssociation> getProfilesAssociation( List<Profil> profils ) {
		ArrayList<ProfileAssociation> prAssociations = null;
		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		
		if(profils != null) {
			ArrayList<String> ids = new ArrayList<String>();
			for (Profil pr : profils) {
				String identPr = "" + pr.getIdent_profile();
				ids.add(identPr);
		}
		Filter<ProfileAssociation> f = new Filter<ProfileAssociation>( ProfileAssociation.class );
		f.where("Ident_Profile", ids); 
		prAssociations = (ArrayList<ProfileAssociation>) _dataservice.load(ProfileAssociation.class, f);
		}
		return prAssociations;
	}
	
	
	/**
	 * Returns a stub AsproTable, carrying only its id, for each table linked to the set, whatever
	 * its order_table; -1 gives null.
	 */
	public List<AsproTable> getParentTables( int identAssociationSet ) {
		if ( identAssociationSet == -1) {
			return null;
		}
		
		DataServiceI _dataservice = (DataServiceI) getContext().getInput( ServiceManager.class ).get( "DATA" );
		List<AsproTable> asproTab = new ArrayList<AsproTable>();
		Filter<TableAssociation> f = new Filter( TableAssociation.class );
		f.where("ident_associationSet", ""+identAssociationSet); 
		
		List<TableAssociation> lst = _dataservice.load(TableAssociation.class, f);
		
		for (TableAssociation tabAss : lst) {
			int identTab = tabAss.getIdent_table();
			AsproTable tab = new AsproTable();
			tab.setIdent_table(identTab);
			asproTab.add(tab);
		}
		return asproTab;
		
	}
	/**
	 * Reads _asproTableIdentAssSet; null when no table is recorded for the set.
	 */
	public AsproTable getTableFromAssociationSet( int identAssociationSet ) {
		return _asproTableIdentAssSet.get(identAssociationSet);
	}
	
	
	
	/**
	 * Cache entry of one table; each field stays null until its part is loaded, and a non-null
	 * _profileValues marks a finished full load for createTableData.
	 */
	public static class AsproTableData {
		boolean _loading = false;
		CopyOnWriteArrayList<Profil> _profiles = null;
		CopyOnWriteArrayList<Register> _registers = null;
		CopyOnWriteArrayList<AsproView> _views = null;
		ConcurrentHashMap<Integer, List<Register>> _viewRegisters;
		ConcurrentHashMap<Integer, List<GValue>> _profileValues = null;
		ConcurrentHashMap<Integer, List<GValue>> _registerValues = null;
		ConcurrentHashMap<Integer, String> _lockedProfiles = null;
		ConcurrentHashMap<String, RegisterStatistics> _registersStatistic;
		String _user = null;
	}
}
