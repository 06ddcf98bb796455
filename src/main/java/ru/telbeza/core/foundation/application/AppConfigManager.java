/*
 * Keeps an in-memory map of application configs keyed by id, built by merging a shared site file
 * with the per-user store inherited from ConfigModel. load() clears the map and reads the shared
 * file at SHARED_FILE_PATH. loadApplicationConfig then adds the shared entries and, outside shared
 * mode, merges the user entries onto them. dump() writes either the full list to the shared file,
 * or only user-owned and modified shared entries to the user store. A failed load clears
 * writeEnabled_, and no shown code sets it back, so every later dump on that instance is refused.
 * Adding, removing and replacing notify observers with the signal constants.
 */
package ru.telbeza.core.foundation.application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.EnumGBeanFactory;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;
import ru.telbeza.utils.Translator;

public class AppConfigManager extends ConfigModel
    {

    /**
     * Signal names passed to notify(); only ADD carries the config concerned, while REMOVE and
     * MODIF are sent without a payload.
     */
    public static final String ADD_APPLICATION_SIGNAL = "ADD_APPLICATION";
    public static final String REMOVE_APPLICATION_SIGNAL = "REMOVE_APPLICATION";
    public static final String MODIF_APPLICATION_SIGNAL = "MODIF_APPLICATION";


    /**
     * Enregistre les factories des enums de AppConfig.
     */
    static {
        // Runs once when the class is loaded, so both enum factories are registered before any
        // instance reads or writes GBeans.
        GBeanFactoriesManager.registerFactory(
                "MultiSelectionBehavior",
                ru.telbeza.core.foundation.application.AppConfig.MultiSelectionBehavior.class,
                new EnumGBeanFactory(
                        "MultiSelectionBehavior",
                        AppConfig.MultiSelectionBehavior.class));
        GBeanFactoriesManager.registerFactory(
                "ExecutionDirectory",
                ru.telbeza.core.foundation.application.AppConfig.ExecutionDirectory.class,
                new EnumGBeanFactory(
                        "ExecutionDirectory",
                        AppConfig.ExecutionDirectory.class));
        }


    /**
     * The same key holds the application GBean list in the shared file's root GBean and in the
     * user store's properties.
     */
    private static final String GENERIC_APP_CONFIG_LIST_KEY =
        "GENERIC_APP_CONFIG_LIST";

    private static final Logger LOGGER = Logger.getLogger(AppConfigManager.class);


    /**
     * Liste de GenericAppConfig mappée avec leurs ids.
     */
    private Map< String, GenericAppConfig > genericAppConfigsMap_ =
        new HashMap< String, GenericAppConfig >();


    /**
     * In shared mode only the shared site file is read and written; otherwise the user store is
     * loaded and saved as well.
     */
    private boolean sharedMode_ = false;

    /**
     *Pour savoir qui bloque la liste. On peut la bloquer si par
     *exemple on est entrain d'editer les properties d'une application
     */
    private Object lockInfo_;

    /**
     * Savoir si la liste est bloquée ou non...
     */
    private boolean lock_;


    /**A faux si une erreur s'est produite au chargement et qu'on a peur d'ecraser des 
     * modifications precedentes : on interdit alors l'ecriture sur disque.
     */
	private boolean writeEnabled_ = true;


	/**
     * Path of the shared reference file of the site applications.
     */
    public static final String SHARED_FILE_PATH = 
    	System.getProperty("APPLISITE") + 
    	System.getProperty("file.separator") + "SiteApplications_2.xml";

	/**
     * Constructor for application config manager, not in shared mode.
     *
     * @param configStore the config store
     */
    public AppConfigManager(String ... configStore)
        {
        // Delegates with sharedMode false, so shared applications cannot be removed and the user
        // store is loaded.
        this(false, configStore);
        }

    /**
     * Constructor for application config manager.
     *
     * @param sharedMode true to manage the shared applications file instead of the user file
     * @param configStore the config store
     */
	public AppConfigManager(boolean sharedMode, String ... configStore)
        {
		sharedMode_ = sharedMode;
        // The store set here is the user file read by super.load() and written by super.dump().
        setConfigStore(configStore);
        }

    /**
     * Bloque la liste. On peut la bloquer si par exemple on est entrain d'editer les
     * parametres d'une application
     * @param lockInfo doit fournir a une identification de la personne qui verrouille la liste.
     */
    public void lockEdition(Object lockInfo)
        {
        // No check for an existing lock, so a second caller silently replaces lockInfo_; nothing
        // else in this class consults lock_ before changing the map.
        lock_ = true;
        this.lockInfo_ = lockInfo;
        }

    public boolean isLock()
        {
        return lock_;
        }

    /**
     * Dvérouille la la liste des applications.
     */
    public void unLock()
        {
        lock_ = false;
        lockInfo_ = null;
        }

    /**
     * @return lock info
     */
    public Object getLockInfo()
        {
        return lockInfo_;
        }
    /**
     * Adds a GenericAppConfig
     * @param config
     */
    public Status addGenericAppConfig(GenericAppConfig config)
        {
        // Duplicates are found with GenericAppConfig.equals over the values, so an equal config is
        // rejected even if its id differs, and before any id is assigned.
        if (genericAppConfigsMap_.values().contains(config)) {
            return Status.fromError(Translator.translate("APPLICATION_ALREADY_EXISTS_MSG"));
            }
        if (config.getApplicationID() == null)
            {
            // getNewID already avoids existing keys; the loop repeats that check before assigning
            // the id.
            String id = getNewID();
            while (genericAppConfigsMap_.get(id) != null)
                {
                id = getNewID();
                }
            config.setApplicationID(id);
            }
        // A config that arrives with an id replaces any entry already stored under that id.
        genericAppConfigsMap_.put(config.getApplicationID(), config);
        notify(ADD_APPLICATION_SIGNAL, config);
        return Status.fromSuccess();
        }


    /**
     * Removes an application config from list
     * @param appConfig
     */
    public Status removeGenericAppConfig(GenericAppConfig appConfig)
        {
        
        // Outside shared mode, shared entries can't be removed; in shared mode any entry can be.
        if(appConfig.isShared() && !sharedMode_) {
    		return Status.fromError("You cannot remove an application defined by the administrator of the site.");
    	}
        
        // Removal goes by id alone; remove returns null when no entry has that id, which selects
        // the error branch.
        if (genericAppConfigsMap_.remove(appConfig.getApplicationID()) != null)
            {
            notify(REMOVE_APPLICATION_SIGNAL);
            return Status.fromSuccess();
            }
        else
            {
            return Status.fromError("This application doesn't exist. " + appConfig.getApplicationName());
            }
        }


    /**
     * Fournit la liste de tous les GenericAppConfig
     * @return
     */
    public List< GenericAppConfig> getApplicationList()
        {
        return new ArrayList<GenericAppConfig>(genericAppConfigsMap_.values());

        }

    /**
     * Defini une nouvelle liste de GenericAppConfig
     * @param appList
     */
    public void setApplicationList(List< GenericAppConfig> appList)
        {
        // The old map is discarded; entries with the same id overwrite earlier ones, and no
        // equality check is made as in addGenericAppConfig.
        genericAppConfigsMap_ = new HashMap<String, GenericAppConfig>(appList.size());
        for (GenericAppConfig appConfig : appList)
            {
            String id = appConfig.getApplicationID();
            if (id == null)
                {
                id = getNewID();
                while (genericAppConfigsMap_.get(id) != null)
                    {
                    id = getNewID();
                    }
                appConfig.setApplicationID(id);
                }
            genericAppConfigsMap_.put(id, appConfig);
            }
        // One MODIF signal is sent for the whole replacement, not one per entry.
        notify(MODIF_APPLICATION_SIGNAL);
        }


    @Override
    public Status dump()
        {
        // writeEnabled_ is false only after a failed load, so saving now could overwrite data that
        // was never read.
        if(writeEnabled_ == false){
        	return Status.fromError("Dump is currently disabled on purpose" +
        			" because of a previous load error");
        }
    	List< GBeanI > gbeanList = new ArrayList<GBeanI>();
        GBeanI genAppGBean;
        for (GenericAppConfig genAppConfig : genericAppConfigsMap_.values())
            {
            // Shared mode writes every non-null config. Otherwise only non-shared configs and
            // shared ones reporting isModified are kept, leaving unchanged shared entries to the
            // shared file.
            if (genAppConfig != null && 
                (sharedMode_ ||
                 (!genAppConfig.isShared() || 
                  (genAppConfig.isShared() && genAppConfig.isModified())))
                 )
                {
                genAppGBean = genAppConfig.getGBean();
                gbeanList.add(genAppGBean);
                }
            }

    	// The list is wrapped under GENERIC_APP_CONFIG_LIST_KEY in a fresh root GBean and written
    	// to SHARED_FILE_PATH, bypassing the user store.
    	if(sharedMode_){
    		VersionedGBeanWriter sharedWriter = new VersionedGBeanWriter();
    		sharedWriter.init(SHARED_FILE_PATH);
    		GBeanI gbean = new GBean();
    		gbean.setProperty(GENERIC_APP_CONFIG_LIST_KEY, gbeanList);
    		try {
    			sharedWriter.dumpGBean(gbean);
            } catch (IOException e) {
            	return Status.fromException(e);
            }
    	}
        else{
    		// An empty list removes the user store via destroy() instead of saving an empty
    		// property, so a user holding only untouched shared applications has no user file.
    		if(gbeanList.size()>0){
    	        setProperty(GENERIC_APP_CONFIG_LIST_KEY, gbeanList);
        		return super.dump();
        	}
        	else{
        		try {
        			destroy();
                } catch (IOException e) {
                	LOGGER.error("Cannot delete config file.", e);
                	return Status.fromException(e);
                }
        		return Status.fromSuccess();
        	}
        }
    	// Reached only after the shared file was written without an IOException.
    	return Status.fromSuccess();        
        }
    
    @Override
    public Status load(){
    	// Cleared first, so after a failure the map holds only what was read before it.
    	genericAppConfigsMap_.clear();
    	
    	/* Read the application shared file */
    	VersionedGBeanReader sharedReader = new VersionedGBeanReader();	
    	Status st = sharedReader.init(SHARED_FILE_PATH);
    	// A missing shared file is tolerated. Any other init failure returns at once, with an
    	// empty map and dumping disabled.
    	if(st.hasFailed() && st.getErrorType() != Status.RESOURCE_NOT_FOUND){
    		writeEnabled_ = false;
    		return st;
    	}
    	// A missing shared file (RESOURCE_NOT_FOUND, tolerated above) gives no shared application.
    	List<GBeanI> sharedGenAppList = new ArrayList<GBeanI>();
    	// The list is read only when init succeeded; after RESOURCE_NOT_FOUND it stays empty and
    	// only user entries are loaded.
    	if (st.isOK()) try{
    		sharedGenAppList = sharedReader.loadGBean().getList(GENERIC_APP_CONFIG_LIST_KEY);
    	} catch (IOException e) {
        	writeEnabled_ = false;
    		return Status.fromException(e);
    	}
    	
    	/* Read the application user file */
        st = loadApplicationConfig(sharedGenAppList);
    	
        /* check for any critical error encountered */
        if(st.hasFailed() && st.getErrorType() != Status.RESOURCE_NOT_FOUND){
    		// A user store that does not exist yet counts as success. Other failures keep the
    		// shared entries already in the map but disable dumping.
    		writeEnabled_ = false;
    		return Status.fromError("Failed to load user file applications." +
    							" Only the shared applications are loaded.\n" +
    							st.getShortMsg());
    	}
        
    	return Status.fromSuccess();
    }
    
    /**
     * @return true if the dump() function has been enabled
     */
    public boolean isWriteEnabled(){
    return this.writeEnabled_;
    }

	@Override
	public String getModelID() {
		return "default_2";
	}

    /**
     * Nothing to preset: a missing list property comes back as null and is skipped in
     * loadApplicationConfig.
     */
    @Override
	protected void setEmptyProperties() {
	}
	
	/**
	 * Expects load() to have cleared the map. Each shared GBean becomes a config flagged shared
	 * (constructor argument true), and any config without an id gets a fresh one.
	 */
	protected Status loadApplicationConfig(List<GBeanI> sharedGenAppList){
		
    		for (GBeanI gbean : sharedGenAppList)
    		{
    		//creation d'un nouvelle GenericAppConfig
    			GenericAppConfig genAppConfig = new GenericAppConfig(gbean, true);
    			
    			if (genAppConfig.getApplicationID()==null)
    		    {
        			String id = getNewID();
        			while (genericAppConfigsMap_.get(id) != null)
        	        {
        	        id = getNewID();
        	        }
        			genAppConfig.setApplicationID(id);
         		}
    			
    			//rajout de gen app config a la liste des generic app config
    			genericAppConfigsMap_.put(genAppConfig.getApplicationID(), genAppConfig);

    		}
    	
	    /* Hors mode partagé, on charge aussi le fichier utilisateur */
        if (! sharedMode_) 
        {
        	// A failure here returns without removing the shared entries already added.
        	Status st = super.load();
        	if(st.hasFailed())
				return st;
            
            /* Recuperation de la liste des applications */
            List < GBeanI > userGenAppList = (List < GBeanI >) getProperty(
            GENERIC_APP_CONFIG_LIST_KEY);
            
    	    /* S'il existe, on fusionne chaque application utilisateur avec l'application partagée correspondante */
            if (userGenAppList != null)
                {
                // Each user entry is matched by id if it has one; otherwise by equals against
                // current values, adopting the matched id; otherwise it gets a fresh id. An id
                // with no entry in the map makes it a new user application.
                for (GBeanI gbean : userGenAppList)
                    {
                    boolean shared = false;
                    GenericAppConfig genAppConfigUser = new GenericAppConfig(gbean, shared);
                    GenericAppConfig genAppConfig = null;
                    if (genAppConfigUser.getApplicationID() != null)
                    {
                    genAppConfig = genericAppConfigsMap_.get(genAppConfigUser.getApplicationID());
                    }
                    else
                    {
                    List<GenericAppConfig> l = new ArrayList<GenericAppConfig>(
                        genericAppConfigsMap_.values());
                    int pos = l.indexOf(genAppConfigUser);
                    if (pos >= 0)
                        {
                        genAppConfig = l.get(pos);
                        genAppConfigUser.setApplicationID(genAppConfig.getApplicationID());
                        }
                    else
                        {
                        String id = getNewID();
                        while (genericAppConfigsMap_.get(id) != null)
                            {
                            id = getNewID();
                            }
                        genAppConfigUser.setApplicationID(id);
                        }
                    }
                    if (genAppConfig == null)
                        {
                    genericAppConfigsMap_.put(genAppConfigUser.getApplicationID(),
                                              genAppConfigUser);
                        }
                    else {
                    // The user entry is merged into the shared one. For example, shared default A
                    // with configs [A, B] and user default C with [B, C] give default C and [A, B,
                    // C], since only configs not already contained are appended.
                    if (!genAppConfig.getDefaultVersion().equals(genAppConfigUser.getDefaultVersion()))
                    {
                    genAppConfig.setDefaultVersion(genAppConfigUser.getDefaultVersion());
                    }
                    List< AppConfig > appConfigList = genAppConfig.getApplicationConfigList();
                    for (AppConfig appConfig : genAppConfigUser.getApplicationConfigList())
                    {
                    if (!appConfigList.contains(appConfig))
                    {
                    appConfigList.add(appConfig);
                        }
                        }
                    }
                    }
                }
            }
        return Status.fromSuccess();
	}
	
    public boolean isSharedMode(){
    	return sharedMode_;
    }
    
    /**
     * Return true if the application name is already existing
     * @param appName
     * @return
     */
    public boolean isApplicationNameExists(String appName) {
        // Names are compared with equals, so case matters; the scan runs over a copy made by
        // getApplicationList.
        for(GenericAppConfig appConfig : getApplicationList())
            if(appConfig.getApplicationName().equals(appName))
                return true;
        return false;
    }
    
    public List<GenericAppConfig> getGenericAppConfigListFromFamily(String family) {
        List<GenericAppConfig> gacList = new ArrayList<GenericAppConfig>();
        for (GenericAppConfig gac : genericAppConfigsMap_.values()) {
            // Exact family match; the result follows the HashMap's iteration order.
            if (gac.getApplicationFamily().equals(family)) {
                gacList.add(gac);
            }
        }
        return gacList;
    }
    
    public GenericAppConfig getGenericAppConfigFromName(String name){
    	
    	// Returns the first match in HashMap order, so which one is returned is unspecified when
    	// names repeat; null when none matches.
    	for (GenericAppConfig gac : genericAppConfigsMap_.values()){
    	 if (gac.getApplicationName().equals(name)) {
    		 return gac;
    	 }
    	}
        return null;
    	
    }
    
    public GenericAppConfig getGenericAppConfigFromID(String id){
    	
		 // Null when no config has this id.
		 return genericAppConfigsMap_.get(id);
    	
    }
    /**
     * Builds 8 lowercase letters: nextDouble in [0,1) times 26 plus 'a' spans 97 to 122; e.g. 0.5
     * gives 13 + 97 = 110, 'n'. It retries until the string is not already a key.
     */
    private String getNewID()
        {
        Random random = new Random();
        boolean ok = false;
        StringBuffer buf = null;
        while (!ok)
            {
            buf = new StringBuffer();
            for (int i = 0; i < 8; i++)
                {
                int nb = (int) (random.nextDouble() * ('z' - 'a' + 1) + (int) 'a');
                buf.append((char) nb);
                }
            if (!genericAppConfigsMap_.containsKey(buf.toString()))
                {
                ok = true;
                }
            }
        return buf.toString();
        }

    }
