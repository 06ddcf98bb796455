/*
 * Per-component context that carries the session identity (user, project, connection name), the
 * server address, the configuration and derived project state. Every constructor creates the path
 * helpers first. init then stores the session values and, unless the user name contains "_maspro",
 * builds the project description model and asks the authorization checker whether the project is
 * editable. Later project queries reach the "PROJECT" data model through the DataModelManager
 * obtained with getInput.
 */
package ru.telbeza.planner.appli;

import java.util.Iterator;
import java.util.Map;

import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.gcomponent.GContext;
import ru.telbeza.core.foundation.project.ProjectType;
import ru.telbeza.planner.component.project.ProjectAuthorizationCheckerProvider;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectDescriptionModel;
import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.data.utils.NodeManager;
import ru.telbeza.planner.util.ClientPathManager;
import ru.telbeza.planner.util.InitStartPaths;
import ru.telbeza.planner.util.PathManager;

public class GDContext extends GContext
{

    private String _user;
    private String _project;
    private ProjectType _projectType;
    private ConfigI _config;
    /**
     * Set only by initProjectData. It stays false until then and is not recomputed when setProject
     * changes the project.
     */
    private boolean _isProjectEditable;
    private String _connectName;
    private PathManager _pathMgr;
    /**
     * Null until initProjectData runs; getProjectData dereferences it.
     */
    private ProjectDescriptionModel _projectDescriptionModel = null;
    private InitStartPaths _startPath;
    private String _host;
    private String _port;
    private String _serverContext;
    
    private boolean _remote = false;

    public GDContext()
    {
        super(null);
        this.initialize();
    }

    public GDContext(GComponent cp)
    {
        super(cp);
        this.initialize();
    }

    public GDContext(GDContext parentCtx, GComponent cp)
    {
        super(parentCtx, cp);
        this.initialize();
    }

    /**
     * Both helpers are handed this context; they are built before any init call.
     */
    private void initialize()
    {
        _pathMgr = new ClientPathManager(this);
        _startPath = new InitStartPaths(this);
    }


    public void init(String user, String project, String connectName,
                     ConfigI config,String host, String port,
                     String serverContext)
    {
        _user = user;
        _project = project;
        _config = config;
        _connectName = connectName;
        _host=host;
        _port=port;
        _serverContext=serverContext;

        // Users whose name contains "_maspro" skip project loading, so the description model stays
        // null and editability stays false.
        if(!user.contains("_maspro"))
        	this.initProjectData();
    }
    
    public boolean isRemote() {
        return _remote;
    }
    public void remote(boolean remote) {
        this._remote = remote;
 }


    public String getHost() {
        return _host;
    }

    public String getPort() {
        return _port;
    }

    public String getServerContext() {
        return _serverContext;
    }

    public String getServerURL()
    {
        return "http://" + _host + ':' + _port + '/' + _serverContext;
    }

    public void setHost(String host) {
        this._host = host;
    }

    public void setPort(String port) {
        this._port = port;
    }

    public void setServerContext(String serverContext) {
        this._serverContext = serverContext;
    }


    public void setConnectName(String connectName) {
        this._connectName = connectName;
    }

    public ConfigI getConfig()
    {
        return _config;
    }

    public void setConfig(ConfigI _config)
    {
        this._config = _config;
    }

    public String getProject()
    {
        return _project;
    }

    public void setProject(String _project)
    {
        this._project = _project;
    }
    
    public ProjectType getProjectType() {
		return _projectType;
	}

    public void setProjectType(ProjectType projectType) {
		this._projectType = projectType;
	}

    public String getUser()
    {
        return _user;
    }

    public void setUser(String _user)
    {
        this._user = _user;
    }

    /**
     * The model is built before the check because the checker reads it. Calling this again
     * rebuilds both values.
     */
    public void initProjectData()
    {
    	_projectDescriptionModel = new ProjectDescriptionModel(this);
    	ProjectAuthorizationCheckerProvider provider = ProjectAuthorizationCheckerProvider.getInstance();
        _isProjectEditable = provider.get().checkEdition(_projectDescriptionModel);
    }

    public boolean isProjectEditable()
    {
        return _isProjectEditable;
    }
  
    public ProjectDescriptionModel getProjectDescriptionModel() {
		return _projectDescriptionModel;
	}
    
	public Project getProjectData() {
		return _projectDescriptionModel.getProjectDescription();
	}

    public PathManager getPathManager()
    {
        return _pathMgr;
    }

    public InitStartPaths getInitStartPaths()
    {
        return _startPath;
    }
	public String getConnectName() {
		return _connectName;
	}

	/**
	 * Produces one "KEY=value" string per environment variable, in the map's iteration order.
	 */
	public String[] getEnvVariable()
    {
        Map<String, String> env = System.getenv();
        Iterator<Map.Entry<String, String>> iter = env.entrySet().iterator();
        String[] envVariables = new String[env.size()];
        int count = 0;
        while(iter.hasNext()) {
        	Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            envVariables[count] = key + "=" + val;
            count++;
        }
        return envVariables;
    }
	
	/**
	 * Reads the "immutableList" property of node 1 from the PROJECT node manager; only the exact
	 * value "yes" gives true. Unlike isDirectoryMatching, it does not check for a missing manager
	 * or model.
	 */
	public boolean isImmutableList() {
        NodeManager mgr = ((ProjectData)getInput(DataModelManager.class).getDataModel("PROJECT")).getNodeManager();
        String isImmutableListFile = mgr.getPropertyValue(mgr.getNode(1), "immutableList");
        return isImmutableListFile == null ? false : "yes".equals(isImmutableListFile);
	}
	
	/**
	 * Returns false when the DataModelManager input, the PROJECT model or its node manager is
	 * missing.
	 */
	public boolean isDirectoryMatching() {
		DataModelManager dataModelManager = this.getInput(DataModelManager.class);
		if (dataModelManager != null) {
			ProjectData pData = (ProjectData) dataModelManager .getDataModel("PROJECT");
			if (pData != null) {
				NodeManager mgr = pData.getNodeManager();
				if (mgr != null)
					return mgr.isDirectoryMatching();
			}
		}
		return false;
	}
}
