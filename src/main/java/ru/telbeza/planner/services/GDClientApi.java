/*
 * Client-side proxy for planner server operations over the SOAP layer inherited from
 * ClientService. Each method packs its arguments as strings into a parameter map, sometimes with a
 * list of data objects, and calls sendMessage with the name() of a GDServiceName constant as the
 * action. Queries then read either decoded data objects or named reply parameters from the
 * returned SoapClient's decoder, while commands ignore the reply. closeProject also clears the
 * session's project before telling the server.
 */
package ru.telbeza.planner.services;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.client.ClientService;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.container.SessionException;
import ru.telbeza.core.communication.soap.client.SoapClient;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.data.utils.ElementPasteOptions;

public class GDClientApi extends ClientService implements GDServiceI {
	private static final Logger LOGGER = Logger.getLogger(GDClientApi.class);

	/**
	 * The session is handed to ClientService; closeProject later reaches it through _session.
	 */
	public GDClientApi(SessionServiceI session) {
          super(session);
	}

	public AsproTable getNearestParameter(String id_xml){
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("ID",id_xml);
		SoapClient client = this.sendMessage(GDServiceI.GDServiceName.GETNEARESTPARAMETER.name(), param, null);
		// A null client or an empty data list both give null; otherwise the first decoded object
		// is cast to AsproTable.
		List tables = client != null ? client.getDecoder().getData() : null;
		return tables!=null && !tables.isEmpty()? (AsproTable) tables.get(0):null;
	}
	
public void closeProject(String project){
		
		 Map params=new HashMap();
	     // The session's PROJECT entry is reset to an empty string first; if that update fails the
	     // error is only logged and the CLOSEPROJECT message is still sent.
	     params.put("PROJECT", "");
	       try {
			_session.updateSession(params);
		} catch (SessionException e) {
			LOGGER.error("Cannot close project",e);
		}
	        
		this.sendMessage(GDServiceI.GDServiceName.CLOSEPROJECT.name(), null, null);
	}

public void copyNode(Node destinationNode, List<Node> nodeToPasteList, List<String> newnames, String fromproject, ElementPasteOptions pasteOption, Point point){
	Map<String,Object> param = new HashMap<String,Object>();
	// The name list goes into the map as a List object, not as text like the other entries.
	param.put("NEWNAME", newnames);
	param.put("FROMPROJECT", fromproject);
	param.put("PASTEOPTION", pasteOption.toString());
	param.put("DESTNODEID", Integer.toString(destinationNode.getId()));
	// Point(120, 45) is sent as '120x45'.
	param.put("NEWPOINT", Integer.toString(point.x) + "x" + Integer.toString(point.y));
	// The nodes to paste travel as the message's data list rather than as parameters.
	sendMessage(GDServiceI.GDServiceName.COPYNODE.name(), param, nodeToPasteList);
	}

/**
 * Same as the overload above but without FROMPROJECT, so no source project is named.
 */
public void copyNode(Node destinationNode, List<Node> nodeToPasteList, List<String> newnames, ElementPasteOptions pasteOption, Point point){
	Map<String,Object> param = new HashMap<String,Object>();
	param.put("NEWNAME", newnames);
	param.put("PASTEOPTION", pasteOption.toString());
	param.put("DESTNODEID", Integer.toString(destinationNode.getId()));
	param.put("NEWPOINT", Integer.toString(point.x) + "x" + Integer.toString(point.y));
	sendMessage(GDServiceI.GDServiceName.COPYNODE.name(), param, nodeToPasteList);
	}
	
	

	public int getMasproSessionPar(String projectName, String id, String user) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ID", "" + id);
		SoapClient client = this.sendMessage(GDServiceI.GDServiceName.GETMASPROSESSIONPAR.name(), param, null);
		// The request map is replaced by the reply parameters; STATUS must be numeric text, since
		// Integer.parseInt throws NumberFormatException otherwise.
		param = client.getDecoder().getParameters();
		return Integer.parseInt((String) param.get("STATUS"));
	}
	
	public int openMasproSession(String projectName, AsproTable table, String user, boolean lockCommons, boolean lockAllProfiles, ArrayList profiles) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("IDENTTABLE", "" + table.getIdent_table());
		// Booleans go over as the text 'true' or 'false'.
		param.put("LOCKCOMMON", "" + lockCommons);
		param.put("LOCKALLPROFILES", "" + lockAllProfiles);
		param.put("MASPROUSER", user);

		// profiles is sent as the data list alongside the parameters.
		SoapClient client = this.sendMessage(GDServiceI.GDServiceName.OPENMASPROSESSION.name(), param, profiles); 
		
		// The reply parameter MASPROSESSIONSTATUS is read as an int the same way, so it too must
		// be numeric text.
		return Integer.parseInt((String) client.getDecoder().getParameter("MASPROSESSIONSTATUS"));
	}
	
	public void closeMasproSession(String projectName, String user) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Keys here are lowercase 'project', while deleteProject and the update calls use
		// 'PROJECT'; map keys are case-sensitive, so the spelling is part of each action's
		// request.
		param.put("project", projectName);
		param.put("MASPROUSER", user);
		this.sendMessage(GDServiceI.GDServiceName.CLOSEMASPROSESSION.name(), param, null);
	}

	public void unlockMasproSessions(String projectName, String user) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("project", projectName);
		param.put("MASPROUSER", user);	
		this.sendMessage(GDServiceI.GDServiceName.UNLOCKMASPROSESSION.name(), param, null);
	}
	/**
	 * Sends CREATEPROJECT like createProject but adds test=yes and omits group, immutableList and
	 * dirMatching.
	 */
	public void createProjectTest(String userName,String projectName, String path, String geoName) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("project", projectName);
		param.put("user", userName);
		param.put("path", path);
		param.put("jobmanager", geoName);
		param.put("test", "yes");
		this.sendMessage(GDServiceI.GDServiceName.CREATEPROJECT.name(), param, null);
	}

	public void createProject(String userName,String projectName, String path, String geoName, 
			String templateGroup,
			String immutableList,
			String dirMatching) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("project", projectName);
		param.put("user", userName);
		param.put("path", path);
		param.put("jobmanager", geoName);
		param.put("group", templateGroup);
		param.put("immutableList", immutableList);
		param.put("dirMatching", dirMatching);
		this.sendMessage(GDServiceI.GDServiceName.CREATEPROJECT.name(), param, null);
	}

	public void updateProject(String oriName, String projName, String path, String jobMgrName, 
			String templateGroup,
			String immutableList,
			String dirMatching) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("project", projName);
		param.put("oldname", oriName);
		param.put("path", path);
		param.put("jobmanager", jobMgrName);
		// Concatenation turns a null templateGroup into the text 'null', whereas createProject
		// puts the null itself in the map.
		param.put("group", "" + templateGroup);
		param.put("immutableList", immutableList);
		param.put("dirMatching", dirMatching);
		this.sendMessage(GDServiceI.GDServiceName.UPDATEPROJECT.name(), param, null);
	}

	public void deleteProject(String projectName) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("PROJECT", projectName);
		this.sendMessage(GDServiceI.GDServiceName.DELETEPROJECT.name(), param, null);
	}

	public void exit() {
		this.sendMessage(GDServiceI.GDServiceName.EXIT.name(), null, null);
		
	}

	public List<Project> getUnavailableProjects() {
		SoapClient client = this.sendMessage(GDServiceI.GDServiceName.GETUNAVAILABLEPROJECTS.name(), null, null);
		// A null client gives an empty list; otherwise the decoder's data list is returned
		// unchecked as Projects.
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}

	public void updateServerWithRestoreProj(String projectName, String userName) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("PROJECT", projectName);
		param.put("USER", userName);
		this.sendMessage(GDServiceI.GDServiceName.UPDATESERVERBYRESTORE.name(), param, null);
	}

	public void updateServerWithDeletedProj(String projectName, String userName) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("PROJECT", projectName);
		param.put("USER", userName);
		this.sendMessage(GDServiceI.GDServiceName.UPDATESERVERBYDELETE.name(), param, null);
	}
	
	public void updateServerProject(String projectName, int partition) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("PROJECT", projectName);		
		// The partition number is sent as decimal text, so 3 becomes '3'.
		param.put("PARTITION", partition + "");
		this.sendMessage(GDServiceI.GDServiceName.UPDATEPARTITION.name(), param, null);
	}

	public void reloadProjects() {
		this.sendMessage(GDServiceI.GDServiceName.RELOADPROJECTS.name(), null, null);
	}

}
