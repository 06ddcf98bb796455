/*
 * Abstract base for the planner client. It loads user settings, reads the server address, sets up
 * services and opens a SOAP session whose id is kept in _sessionid. initClient is the GUI entry
 * point: it reads the configuration and then runs initSoapClient. initSoapClient shares its setup
 * with the batch path through initSoapClientCommon, and only the GUI path goes on to open the
 * session. Subclasses supply initServices, which runs after the server address and the optional
 * environment are set. initGVTProject separately reads project paths from a GVTProject resource.
 * The settings file falls back to defaults when it cannot be read, while the other startup
 * failures caught here log an error, report it and exit with status 10.
 */
package ru.telbeza.planner.component.main;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.SettingsDirPath;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.GeoProject;
import ru.telbeza.planner.services.ClientHelper;
import ru.telbeza.planner.services.Services;
import ru.telbeza.planner.util.Configuration;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gct.gvtproject.GVTProject;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;

public abstract class GeoClient implements GeoConstants, GeoClientInter{
	private static final Logger  logger = 
        Logger.getLogger(GeoClient.class);
	
	protected GVTProject gvtProject = null;
	protected GeoProject project = null;	
	/**
	 * Filled by initGVTProject or by the setters. These fields stay null until then.
	 */
	protected String projectHome = null;
	protected String projectOnedir = null;
	protected String projectCharge = null;
	protected String projectGctName = null;
	protected String projectLevel = null;

	/**
	 * Read from ClientHelper in initSoapClientCommon. The context name is fixed there.
	 */
	protected int server_port;
	protected String server_host;
    protected String server_context;
	
	protected int client_port;
	protected String client_host;

	/**
	 * Sent as the USER session parameter and copied to connectName_ when the session is prepared.
	 */
	protected String client_name;
	 
	protected GeoEnvironment client_env = null;
	protected Configuration client_conf = null;
	
	protected String _projectName = null;
    protected String _sessionid;
    protected boolean _initialized = false;
    protected boolean _panic = false;
	protected Services _services;
    protected GDContext _context;

    public static final String SEPARATOR = "&";

    public GDContext getContext() {
    	return _context;
    }
    
    public String getSessionid() {
        return _sessionid;
    }

    public boolean isPanic() {
        return _panic;
    }

    public void setPanic(boolean b) {
        _panic = b;
    }
    
    public void setSessionId(String id) {
        _sessionid = id;
    }
	
    
    /**
     * Reads planner.conf from a Planner directory under the settings path. getConf returns null
     * until this has run.
     */
    public void initClient() {
    	// the user's settings file, or the built-in defaults (node colours) when it is absent
    	try {
    		client_conf = new Configuration(new java.io.File(SettingsDirPath.getSettingsDirPath() + "Planner", "planner.conf"));
    	} catch (IOException e) {
    		logger.error("Cannot read the planner settings", e);
    		client_conf = new Configuration();
    	}
        // Always takes the GUI path without the client-project flag.
        initSoapClient();
    }
    
    public String getSessionId() {
    	return _sessionid;
    }

    /**
     * Called from initSoapClientCommon after the context, server address and optional environment
     * are set. When openSession returns an id, initSoapClient then needs _services to be non-null.
     */
    protected abstract void initServices();
    
    /** Initializes the client in batch mode (without GUI). */
    protected void initSoapClientBatch(boolean clientProject)
    {
        // Unlike the GUI path, batch mode installs no shutdown hook and opens no session. Its
        // errors go to standard error instead of a dialog.
        try
        {
            initSoapClientCommon(clientProject);
        }
        catch(IOException e) {
            logger.error("Failed to initialize SOAP client", e);
            System.err.println("Failed to initialize SOAP client [ " + e.getClass().getSimpleName()
                    + " : " + e.getMessage() + " ]" );
            System.exit(10);
        }
    }
    
    
    protected void initSoapClient(boolean clientProject)
    {
        // The hook runs saveBeforeExit when the JVM stops, including after the System.exit calls
        // below. saveBeforeExit is empty in this class, so any saving comes from an override.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                saveBeforeExit();
            }
        });
        

        // The project name is reset to empty before the session parameters are built, and the
        // connect name defaults to the user name.
        _projectName = "";
        connectName_ = client_name;

        try
        {
            initSoapClientCommon(clientProject);
        }
        catch(IOException e) {
            logger.error("Failed to initialize SOAP client", e);
            JOptionPane.showMessageDialog(null,"Failed to initialize SOAP client [ " + e.getClass().getSimpleName() + " : " + e.getMessage() + " ]" ,"ERROR while launching PVR Planner",JOptionPane.ERROR_MESSAGE);
            System.exit( 10 );
        }

        SoapClientSessionService sessionService = (SoapClientSessionService)_context.getInput(ServiceManager.class).get( "SESSION" );
        try {
           // The local address becomes the HOST parameter. Without it the client exits.
           client_host = GeoUtils.getLocalAddress();
        }
        catch(UnknownHostException e) {
        	String message = "Cannot get network address for your host";
        	logger.error(message, e);
        	
        	JOptionPane.showMessageDialog
                (null,message + " [ " + e.getClass().getSimpleName() 
                        + " : " + e.getMessage() + " ]",
                        "ERROR while launching PVR Planner",JOptionPane.ERROR_MESSAGE);
            System.exit( 10 );
        }
        
        Date date = new Date();
        // TIME is the local start time, with the month first and a 24-hour clock.
        SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String str = formater.format(date);

        sessionService.setParameter("PROJECT", _projectName);
        sessionService.setParameter("USER", client_name);
        sessionService.setParameter("CONNECTNAME" ,connectName_ );
        sessionService.setParameter("HOST", client_host);
        sessionService.setParameter("TIME", str);
		// CLIENT_PROJECT is only set when clientProject is true, so its absence marks an ordinary
		// session.
		if (clientProject) {
			sessionService.setParameter("CLIENT_PROJECT", "clientProject");
		}
        
        // If openSession returns null, no subscription is made, but the client is still marked
        // initialized.
        _sessionid = sessionService.openSession();

        if (_sessionid != null) {
        	_services.subscribe(_sessionid);
        }
        
        _initialized = true;
    }
    
    protected void initSoapClientCommon(boolean clientProject) throws IOException
    {
        // Each call builds a new context that replaces any earlier one. Registering with GeoAppli
        // before initServices lets code reached from initServices find this client through
        // GeoAppli.instance().
        _context = new GDContext();
        GeoAppli.instance().setClient(this);

        ClientHelper ch = ClientHelper.fromDistrib();

        server_host = ch.getServerHost();
        server_port = ch.getServerPort();
        server_context = "plannerserver";

        logger.info("Server Host = " + server_host);
        logger.info("Server Port = " + server_port);
        	
        // The environment file is read only when gdEnvFile_ is true. Otherwise client_env keeps
        // its previous value, which is null by default.
        if( gdEnvFile_ )
    	{
        	client_env = new GeoEnvironment();
    	}

        // services are initialized after the environment
        initServices();
        
        _initialized = true;
    }
    
    protected void initSoapClient()
    {
        initSoapClient( false );
    }

    public void initGVTProject() {
    	// Both a thrown exception and a null project end the process.
    	try {
    		gvtProject = new GVTProject("AltairMSPS" );
        } catch (GVTProjectException e) {
            logger.error("getGVTProject" + e);
        	JOptionPane.showMessageDialog(null,".gvtProject file missing","Launching PVR Planner",JOptionPane.ERROR_MESSAGE);
        	System.exit(10);
        }
        if (gvtProject == null)
        {
        	JOptionPane.showMessageDialog(null,".gvtProject file error","Launching PVR Planner",JOptionPane.ERROR_MESSAGE);
        	System.exit(10);
        }

    	// Home and Project are required. Planner, Charge and Level may be null and are only
    	// logged.
    	projectHome = gvtProject.getRessourceString("Home");
        _projectName = gvtProject.getRessourceString("Project");
        if (projectHome == null) {
        	logger.error("project Home is null");
        	JOptionPane.showMessageDialog(null,"Cannot find project Home in .gvtProject file","Launching PVR Planner",JOptionPane.ERROR_MESSAGE);
        	System.exit(10);
        }
        if (_projectName == null) {
        	logger.error("project Name is null");
        	JOptionPane.showMessageDialog(null,"Cannot find project Name in .gvtProject file","Launching PVR Planner",JOptionPane.ERROR_MESSAGE);
        	System.exit(10);
        }
        try {
        	// Home is resolved through GVTProject.analysePath before it is used. A failure shows
        	// the exception message and exits.
        	projectHome = GVTProject.analysePath(projectHome);
        } catch (GVTProjectException e) {
            logger.error("getGVTProject:projectHome" + e);
        	JOptionPane.showMessageDialog(null,e.getMessage(),"Launching PVR Planner",JOptionPane.ERROR_MESSAGE);
        	System.exit(10);
        }
        
        projectOnedir = gvtProject.getRessourceString( "Planner" );
    	logger.info("project PlannerOnedir is " + projectOnedir );
    	
    	projectCharge = gvtProject.getRessourceString( "Charge" );
    	logger.info("   projectCharge is " + projectCharge);
    	
    	// Reads the same Project resource that is already stored in _projectName.
    	projectGctName = gvtProject.getRessourceString( "Project" );
    	logger.info("   projectGctName is " + projectGctName);
    	
    	projectLevel = gvtProject.getRessourceString( "Level" );
    	logger.info("   projectLevel is " + projectLevel);

    }

    public String getProjectName()
    {
        // Before a project is loaded, this returns whatever _projectName holds. A loaded project
        // with an empty name is shown as "PLANNER".
        if( project == null ) {
        	return _projectName;
        } else {
            return project.getName().equals( "" ) ? "PLANNER" : project.getName();
        }
    }
    
	public void saveBeforeExit(){ }

	public ArrayList<String> getUsers()
	{
		// Never returns null: an empty list is returned when no project is loaded.
		return project != null ? project.getUsers() : new ArrayList<String>(); 
	}
	
	public String getName()
	{
		return client_name;
	}

	public GeoProject getProject()
	{
		return project;
	}

	public int getPort()
	{
		return client_port;
	}

	public Configuration getConf()
	{
		return client_conf;
	}

	/**
	 * @return Returns the client_env.
	 */
	public GeoEnvironment getEnv() {
		return client_env;
	}

	public void setEnv(GeoEnvironment _env) {
		client_env = _env;
	}

	public GVTProject getGvtProject() {
		return gvtProject;
	}

	public void setGvtProject(GVTProject gvtProject) {
		this.gvtProject=gvtProject;
	}

    public String getProjectHome() {
        return projectHome;
    }

    public void setProjectHome(String projectHome) {
        this.projectHome = projectHome;
    }
    
    public void updatePropertiesModelList()
    {}
    
    /**
     * Value of the CONNECTNAME session parameter. initSoapClient overwrites it with client_name
     * before sending it.
     */
    protected String connectName_;
    public String getConnectName_() {
		return connectName_;
	}

	/**
	 * Returns null in this class.
	 */
	public ProjectModel getProjectModel() {
		return null;
	}
	
	public void setConnectName_(String connectName)
    {
        connectName_ = connectName;
    }
    
    public String getProjectOnedir() {
		return projectOnedir;
	}

	public String getProjectCharge() {
		return projectCharge;
	}

	public String getProjectGctName() {
		return projectGctName;
	}

	public String getProjectLevel() {
		return projectLevel;
	}
	
	
	
    protected String servName_=null;
    /**
     * When true, initSoapClientCommon reads the environment file into client_env.
     */
    protected boolean gdEnvFile_=false;
}
