/*
 * Declares the planner service calls a client can make and the action names sent for them;
 * GDClientApi implements it and sends each constant's name() as the action string.
 */
package ru.telbeza.planner.services;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.communication.clientapi.ServiceI;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.utils.ElementPasteOptions;

/**
 * closeProject, reloadProjects, createProjectTest and updateServerProject are public on
 * GDClientApi but not declared here, so callers holding this interface cannot reach them.
 */
public interface GDServiceI extends ServiceI {
    
    /**
     * Each constant's name is the literal action text sent to the server, so renaming one changes
     * what the server receives.
     */
    static enum GDServiceName{
        GETNEARESTPARAMETER,
        GETMASPROSESSIONPAR,
        OPENMASPROSESSION,
        CLOSEMASPROSESSION,
		UNLOCKMASPROSESSION,
        COPYNODE,
        EXIT,
        GETUNAVAILABLEPROJECTS,
        CREATEPROJECT,
        UPDATEPROJECT,
        DELETEPROJECT,
        UPDATESERVERBYRESTORE,
        UPDATESERVERBYDELETE,
        CLOSEPROJECT,
        RELOADPROJECTS,
        UPDATEPARTITION
    }	
	
	public AsproTable getNearestParameter(String id);
	
	public void copyNode(Node destinationNode, List<Node> nodeToPasteList, List<String> newnames, String fromproject, ElementPasteOptions pasteOption, Point point);
	
	public void copyNode(Node destinationNode, List<Node> nodeToPasteList, List<String> newnames, ElementPasteOptions pasteOption, Point point);
	
	public int getMasproSessionPar(String projectName, String id, String user);
	
	/**
	 * args carries the profiles that GDClientApi sends as the message data list.
	 */
	public int openMasproSession(String projectName, AsproTable table, String user, boolean lockCommons, boolean lockAllProfiles, ArrayList args);
	
	public void closeMasproSession(String projectName, String user);
	
	public void unlockMasproSessions(String projectName, String user);
	
	public void createProject(String userName, String projectName, String path, String geoName, 
			String templateGroup,
			String immutableList,
			String dirMatching);
	
	public void updateProject(String oriName, String projName, String path, String jobMgrName, 
			String templateGroup,
			String immutableList,
			String dirMatching);
	
	public void deleteProject(String projectName);
	
	public void exit();
	
	/**
	 * Raw List here; GDClientApi narrows the return type to List<Project>.
	 */
	public List getUnavailableProjects();
	
	public void updateServerWithRestoreProj(String projectName, String userName);
	
	public void updateServerWithDeletedProj(String projectName, String userName);

}
