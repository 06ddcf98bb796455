package ru.telbeza.planner.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.utils.NodeManager;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;

public class ClientPathManager extends PathManager {

	private GDContext _ctx;

	public ClientPathManager(GDContext ctx) {
		_ctx = ctx;
	}

	public String getProjectPath() {
		return getProjectPath(_ctx.getProjectData());
	}

	public StringBuffer getDefaultModelPath(Node parentNode)
  {
    StringBuffer pathFile = new StringBuffer("");
    if (_ctx.isDirectoryMatching()) {
      String projectPath = getProjectPath(parentNode);
      File f = new File(projectPath);

      pathFile = new StringBuffer("");
      // When the project path ends in a directory named after the project, its parent directory is
      // used instead, with a trailing separator.
      if (f.getName().equals(_ctx.getProject())) {
        pathFile.append(f.getParent() + File.separatorChar);
      } else {
        pathFile.append(projectPath);
        // Assumes a non-empty project path; an empty one would throw on charAt.
        if (pathFile.toString().charAt(pathFile.length() - 1) != File.separatorChar)
          pathFile.append((File.separatorChar));
      }
    } else {

      // Preparation du chemin 'ASPRO'
      
      try {
        // If the path cannot be resolved, the empty buffer is returned, so callers must treat an
        // empty result as no path.
        pathFile = new StringBuffer(getAsproPath(parentNode));
      } catch (GVTProjectException e) {
          return pathFile;
      }
      
      // Ajout du slash à la fin s'il n'y en a pas.
      if (pathFile.toString().charAt(pathFile.length() - 1) != File.separatorChar)
        pathFile.append((File.separatorChar));

      // Ajout du repertoire MODELS
      pathFile.append("MODELS" + File.separatorChar);

      // Creation du repertoire si inexistant
      File f = new File(pathFile.toString());
      // Only the last directory level is created; if mkdir fails, the path is still returned
      // without reporting to the user.
      if (!f.exists()) {
        boolean b = f.mkdir();
        if (!b) {
          // pas d'interface avec l'utilisateur à partir de l'interface
          return pathFile;
        }
      }
    
    }
    return pathFile;
  }

	@Override
	public String getNodeKey(Node node) {
		
		String projectPath = getProjectPath();
		// Under directory matching, a process key is its path from the node tree rather than from
		// a sub-project property.
		if(_ctx.isDirectoryMatching()&&node.getType().equals("process")){

			// récupérer le chemin du package et concaténer au chemin du projet
			ProjectData projectData = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
			// Path "spécifique" sub-project path
			return getNodePathInProject(projectData.getNodeManager(),getProjectPath(), node);
			
		}else if (node.getType().equals("process")) {
			ProjectData projectData = (ProjectData) _ctx.getInput(
					DataModelManager.class).getDataModel("PROJECT");
			// on va rechercher le node qui a la propriété "sub-project path"
			Node projectNode = this.getProjectNode(node);
			String property = projectData.getPropertyValue(projectNode,"sub-project path");
			if((property != null)&&(!property.equals(""))){
				
				return projectPath + File.separator + property;
			}
			else{
				// A process with no sub-project path on its project node has no key, so callers
				// must handle null.
				return null;
			}
		}else{
			return projectPath;
		}
	}

	@Override
	public Node getProjectNode(Node node) {
		
		ProjectData projectData = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
		
		Node n = node;
		
		if(_ctx.isDirectoryMatching()&&node.getType().equals("process")){
			
			return node; 
		}else{
			if (node.getType().equals("process")) {

				// on va rechercher le node qui a la propriété "sub-project path"
				while (!n.getType().equals("project")) {
	
					String property = projectData.getPropertyValue(n, "sub-project path");
					if ((property != null) && (!property.equals(""))) {
						return n;
					} else {
						n = projectData.getParent(n);
					}
				}
			}
			return n;
		}
	}

	
	public String getNodePathInProject(NodeManager nodeMgr, String projectPath, Node node){

		StringBuffer path = new StringBuffer(projectPath);

		int parentNodeId = node.getParentId();

		// A parent id of 1 marks a node directly under the project, so only its own name is
		// appended.
		if (parentNodeId == 1){
			if(path.charAt(path.length() - 1) != File.separatorChar)
				path.append(File.separatorChar);
			path.append(node.getName());
		}else{

			List<String> levelNames = new ArrayList<String>();
			levelNames.add(node.getName());
			
			Node parentNode = node;
			Node node2 = null;
			// Collects names from the node upward until a node whose parent id is 1; for a node c
			// under b under a, the list is c, b, a and the path becomes project/a/b/c.
			while(parentNodeId != 1){
				node2 = nodeMgr.getParent(parentNode);
				parentNode = node2;
				levelNames.add(parentNode.getName());
				parentNodeId = parentNode.getParentId();
			}

			// Append local project directory
			if (path.charAt(path.length() - 1) != File.separatorChar)
				path.append(File.separatorChar);

			//Starting iterating from first element (level below project)
			for(int i = levelNames.size() - 1; i >= 0; i--) {
				path.append(levelNames.get(i));
				if(i > 0)
					path.append(File.separatorChar);
			}
		}

		return path.toString();

	}

	
	/**
	 * Retorune le chemin d'un node par rapport à son projet
	 * 
	 * @param node
	 * @return la chaine du chemin relatif
	 */
	public String getNodePathUntilProject(Node node)
	{
		StringBuffer buf= new StringBuffer();
		ProjectData pdata= (ProjectData)_ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
		Node p= node;
		Node parent;
		// A parent id of 0 ends the walk, as does a parent that cannot be found; each parent name
		// is put at the front.
		while (p.getParentId()!= 0)
		{
			parent= pdata.getNode(p.getParentId());
			if (parent==null) break;
			buf.insert(0, parent.getName());
			buf.insert(0, File.separatorChar);
			p= parent;
		}
		buf.append(File.separatorChar);
		buf.append(node.getName());
		
		
		// The leading separator added before the first name is stripped, so the result is
		// relative, e.g. a/b/node.
		return buf.charAt(0)== File.separatorChar ? buf.substring(1) : buf.toString();
		
	}
	


	
	@Override
	public String getJobPath(Node node) throws GVTProjectException {

		String path = this.getProjectPath(node);
		// Under directory matching, the project path is used as it is, with no job subdirectory.
		if (_ctx.isDirectoryMatching())
			return path;
		else {
			return getJobPath(path);
		}
	}

	@Override
	public String getListPath(Node node) throws GVTProjectException {
		String path = this.getProjectPath(node);
		if (_ctx.isDirectoryMatching())
			return path;
		else {
			return getListPath(path);
		}
	}

	@Override
	public String getOldListsPath(Node node) throws GVTProjectException {
		String path = this.getProjectPath(node);
		if (_ctx.isDirectoryMatching())
			return path;
		else
			return getOldListsPath(path);
	}

	@Override
	protected String[] getPaths(Node node, String resource) {

		int i = 0;
		// The array holds two entries only when directory matching produced a node path; otherwise
		// one.
		String[] pathArray = new String[1];
		String projectPath = getProjectPath();
		String path = null;
		
		// concatener les 2 chemins, d'abord le chemin projet de "sub-project path" 
		// ensuite le chemin du repository (trigger)
		
		if(_ctx.isDirectoryMatching()){
			
			// récupérer le chemin du package et concaténer au chemin du projet
			if(node.getType().equals("process")){
				
				ProjectData projectData = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
				// Path "spécifique" sub-project path
				path = getNodePathInProject(projectData.getNodeManager(),getProjectPath(), node);
			}

			if (path != null){
				pathArray = new String[2];
				pathArray[i] = path;
				i++;
			}
		}
		
		// For a process, the second slot, or the only one, gets the sub-project or project path
		// followed by the resource; other node types leave the slots null.
		if (node.getType().equals("process")) {
			
			ProjectData projectData = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
			// on va rechercher le node qui a la propriété "sub-project path"
			Node projectNode = this.getProjectNode(node);
			String property = projectData.getPropertyValue(projectNode,"sub-project path");
			if((property != null)&&(!property.equals("")))
			{
				pathArray[i] = projectPath + File.separator + property + File.separatorChar + resource;

			} else{
				pathArray[i] = projectPath + File.separatorChar + resource;
			}
		}



		return pathArray;
	}
}
