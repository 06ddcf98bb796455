/*
 * Migrates on-disk XML configuration files from older layouts and names to newer ones, returning a
 * Status from each public step. Most steps first check whether the target file or a marker file
 * already exists and do nothing if so; otherwise they read the previous file, patch it and write a
 * new file. XML is read with loadXML and written with dumpXML. Edits work on JDOM trees, either by
 * walking the known gbean-list nesting or through the recursive processTree visitor. Shared state
 * is the marker directory under the config root and the CHANGED_APP and CHANGED_SHELL maps, which
 * hold short class names and their new fully qualified names for the toolbar and command
 * association rewrites.
 */
package ru.telbeza.core.tools.configmigration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.file.FileUtils;
import ru.telbeza.core.component.databoard.command.lsub.LsubParam;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.component.tapesmanagement.TapesParamMgr;
import ru.telbeza.core.component.toolbar.ToolbarModel;
import ru.telbeza.core.foundation.application.AppConfig;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.io.config.VersionedGBeanUtils;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectManager;
import ru.telbeza.core.foundation.project.ProjectType;
import ru.telbeza.utils.Translator;

/**
 * Every member is static and there is no instance state; callers invoke the migration steps
 * directly on the class.
 */
public abstract class ConfigMigration 
{

	/**
	 * Resolved once, when the class is loaded, against the configuration root, so IOConfigBuilder
	 * must already point at the right root before this class is first used. It holds marker files
	 * that record one-time migrations.
	 */
	private static File migrationMarkersDir = new File(IOConfigBuilder.instance().getRoot(), ".migrations");
	private static final Logger LOGGER = Logger.getLogger(ConfigMigration.class);
	
	/**
	 * Maps a short command-builder class name to its new fully qualified name.
	 * updateToolbarCommand and updateCommandAssociation apply an entry only when the old name sits
	 * under the old command package prefix and its last segment is a key here.
	 * updateToolbarCommand also compares a map argument to this one by reference to decide whether
	 * to use a migration marker.
	 */
	public static final Map<String, String> CHANGED_APP = new HashMap<String, String>();
	/**
	 * Used for the second toolbar pass that is gated by a "ShellDone" marker. updateToolbarCommand
	 * takes the keys from the map it is given but always looks up the replacement value in
	 * CHANGED_APP, so every key here must also be a key of CHANGED_APP.
	 */
	public static final Map<String, String> CHANGED_SHELL = new HashMap<String, String>();
	static 
	{
		// The result of mkdirs is ignored. When the directory already exists nothing happens, and
		// later marker creation relies on it being present.
		migrationMarkersDir.mkdirs();
		
		CHANGED_APP.put("DictionaryViewerCommandBuilder", "ru.telbeza.core.component.command.dictionary.DictionaryViewerCommandBuilder");
        CHANGED_APP.put("DiffCommandBuilder", "ru.telbeza.core.component.command.DiffCommandBuilder");
        CHANGED_APP.put("FastQCCommandBuilder", "ru.telbeza.core.component.command.FastQCCommandBuilder");
        CHANGED_APP.put("FastQCDropBoxCommandBuilder", "ru.telbeza.core.component.command.FastQCDropBoxCommandBuilder");
        CHANGED_APP.put("ParametersCommandBuilder", "ru.telbeza.core.component.command.ParametersCommandBuilder");
        CHANGED_APP.put("SpreadSheetCommandBuilder", "ru.telbeza.core.component.command.SpreadSheetCommandBuilder");
        CHANGED_APP.put("DefaultOpenCommandBuilder", "ru.telbeza.core.component.databoard.command.DefaultOpenCommandBuilder");
        CHANGED_APP.put("OpenWithMenuItemBuilder", "ru.telbeza.core.component.databoard.command.OpenWithMenuItemBuilder");
        CHANGED_APP.put("PropertiesCommandBuilder", "ru.telbeza.core.component.databoard.command.PropertiesCommandBuilder");
        CHANGED_APP.put("ShellCommandBuilder", "ru.telbeza.core.component.command.ShellCommandBuilder");
        
        CHANGED_SHELL.put("ShellCommandBuilder", "ru.telbeza.core.component.command.ShellCommandBuilder");
    }
	
	/**
	 * update layout files duplicating them
	 * 
	 * @param workspaces name of workspaces root directory
	 * @param workspacename name of workspace directory
	 * @param appName application name
	 * @param dirPrefix prefix of layout directory
	 * @return Status
	 */
	public static Status updateLayoutFiles(String workspaces, String workspacename, String appName, final String dirPrefix)
	{
		// The workspace directory is root/workspaces/workspacename. A missing workspace is not an
		// error: the step succeeds with no message.
		File dir = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separator + workspaces + File.separator + workspacename);
        if (!dir.exists())
        {
        	return Status.fromSuccess();
        }

        // Only the entries whose names start with dirPrefix are kept; these are the layout
        // directories that may hold a per-application subdirectory.
        File[] lsDir = dir.listFiles(new FilenameFilter() 
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith(dirPrefix);
            }
        });
        
        int count = 0;

        // Only the "Planner" application has layout files to duplicate. For any other name the
        // loop is skipped and the result reports 0 duplicated files.
        if (appName.equals("Planner"))
		{
        	for (File f : lsDir)
            {
                File f2 = new File(f.getAbsolutePath() + File.separator + appName);
                if (f2.exists())
                {
                	File[] filesToCopy = f2.listFiles();
                	for (File ff : filesToCopy)
                	{
                		String fileName = ff.getName();
                	
                		// The last "_1" in the name is turned into "_2". Example: "layout_1.xml"
                		// gives pos 6, substring(0, 7) = "layout_", then "2", then substring(8) =
                		// ".xml", producing "layout_2.xml". A name that starts with "_1" gives pos
                		// 0 and is skipped by the pos > 0 test.
                		int pos = fileName.lastIndexOf("_1");
                		if (pos > 0)
                		{
                			StringBuffer str2 = new StringBuffer();
                			str2.append(ff.getParent() + File.separator + fileName.substring(0, (pos+1)) + "2" + fileName.substring(pos+2));
                			
                			File ff2 = new File(str2.toString());
                			// An existing "_2" file is never overwritten. Running the step again
                			// therefore copies nothing new, and count reflects only the files
                			// actually created in this call.
                			if (! ff2.exists())
                			{
                			  try 
                			  {
                				  FileUtils.copyFile(ff, ff2, false);
                				  count++;
                			  } 
                			  catch (IOException ex)
                			  {
                				// The first failed copy stops the whole step. Copies made earlier
                				// in the loop stay on disk, and the next run skips them.
                				return Status.fromException(ex);  
                			  }
                			}
                		}
                	}
                }
            }
		}
        // The success message is the number of new copies followed by the translated text, for
        // example "3 " plus the translation.
        return Status.fromSuccess(Integer.toString(count) + " " + Translator.translate("FILES_HAVE_BEEN_DUPLICATED"));
	}
	 
	/**
	 * update Project Type in ProjectManager
	 * 
	 * @param workspaces name of workspaces root directory
	 * @param currentWorkspace name of workspace dir
	 * @return Status
	 */
	public static Status updateProjectTypeInProjectManager(String workspaces, String currentWorkspace)
	{
		File newProjectMgrFile;
		File previousProjectMgrFile;
		String previousProjectMgrPath;
		ProjectManager pManager;
		// The default_3 file is the target of this step. If it already exists, the step is
		// considered done and returns at once.
		String newProjectMgrPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + workspaces + File.separatorChar + currentWorkspace
				 + File.separatorChar + "ru.telbeza.core.foundation.project.ProjectManager.default_3.xml";
		newProjectMgrFile = new File(newProjectMgrPath);

		if (newProjectMgrFile != null && newProjectMgrFile.exists())
		{	
			return Status.fromSuccess();
		}
		else
			previousProjectMgrPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + workspaces + File.separatorChar + currentWorkspace
					 + File.separatorChar + "ru.telbeza.core.foundation.project.ProjectManager.default_2.xml";
		// The default_2 file is the source. When it is absent there is nothing to migrate, which
		// also counts as success.
		previousProjectMgrFile = new File(previousProjectMgrPath);

		if (previousProjectMgrFile == null || ! previousProjectMgrFile.exists())
		{
			return Status.fromSuccess();
		}
		else// copy the file 
		{
			try 
			{
				// The source is copied to the default_3 name before ProjectManager is constructed,
				// loaded, changed and dumped. A failed copy is logged with both paths and ends the
				// step.
				FileUtils.copyFile(previousProjectMgrFile, newProjectMgrFile, false);
			} 
			catch (IOException ex)
			{
				LOGGER.error("Cannot copy the file from " + previousProjectMgrPath + " to " + newProjectMgrPath, ex);
				return Status.fromException(ex);
			}

			// projects sharing a workspace with a default-type project are deleted, the others get the default type
			pManager = new ProjectManager(new String[]{workspaces, currentWorkspace});
			// A failed load is returned unchanged, and no project is touched.
			Status status = pManager.load();
			if (status.hasFailed())
			{
				return status;
			}

			Iterator<Project> projects;
			// Projects are split into two groups. Projects whose type is not the default type,
			// compared by identity, go into projectUpdated. For the default-type projects, only
			// their workspace names are recorded in pvrPName.
			projects = pManager.getProjectList().iterator();

			ProjectType defaultProjectType = ProjectType.getDefaultProjectType();
			List<String> pvrPName = new ArrayList<String>();
			List<Project> projectUpdated = new  ArrayList<Project>();

			Project p;
			while (projects.hasNext())
			{
				p = projects.next();
				if (p.getProjectType() != defaultProjectType)
				{
					projectUpdated.add(p);
				}
				else
				{
					pvrPName.add(p.getWorkSpaceName());
				}
			}

			Iterator<Project> iter = projectUpdated.iterator();
			File f; 
			File fOld;
			File fNew;
			while (iter.hasNext())
			{
				p = iter.next();
				// Example: a default-type project and a non-default project both in workspace "W1"
				// mean the non-default one is deleted with its storage directory. A non-default
				// project alone in "W2" is retyped to the default type instead.
				if (pvrPName.contains(p.getWorkSpaceName()))
				{
					pManager.deleteProject(p.getProjectID());
					// The storage path is still computed from p after deleteProject, because p is
					// held locally. The directory is removed only if it exists on disk.
					f = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + workspaces + File.separatorChar + currentWorkspace
							+ File.separatorChar + pManager.getProjectStorageName(p));
					if (f.exists())
					{
						try 
						{
							FileUtils.recursiveDelete(f);
						} 
						catch (IOException ex)
						{
							return Status.fromException(ex);
						}
					}
				}
				else
				{
					// The storage name is computed once before and once after setProjectType, so
					// the directory can be copied from the name under the old type to the name
					// under the default type. The old directory is left in place.
					fOld = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + workspaces + File.separatorChar + currentWorkspace
							+ File.separatorChar + pManager.getProjectStorageName(p));
					p.setProjectType(defaultProjectType);
					fNew = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + workspaces + File.separatorChar + currentWorkspace
							+ File.separatorChar + pManager.getProjectStorageName(p));
					try 
					{
						FileUtils.copyDirectory(fOld, fNew, false);
					} 
					catch (IOException ex)
					{
						return Status.fromException(ex);
					}
				}		
			}
			// The manager's own dump writes the deletions and type changes, and its Status becomes
			// the step's result.
			return pManager.dump();
		}
	}
	
	/**
	 * Remove the ghost applications associated to commands :
	 *           - application commands without configuration
	 *           - the old commands ViewList
	 *           
     * @param adminMode give the mode : admin or user
     * @param productName in user mode, the name of home dir
	 * @return Status
	 */
	@SuppressWarnings("unchecked")
	public static Status removeGhostApplicationsInAssociations(boolean adminMode, String productName) 
	{
		File cmdAssFile;
		File newCmdAssFile;
		
		// In admin mode the last existing versioned shared file is read and the result goes to a
		// new version. In user mode one default_1 path under the product directory is both read
		// and overwritten.
		if (adminMode)
		{
			cmdAssFile = VersionedGBeanUtils.getLastExistingVersion(CommandAssociationConfig.SHARED_PATH);
			newCmdAssFile = VersionedGBeanUtils.getNewVersion(CommandAssociationConfig.SHARED_PATH);
		}
		else
		{
			String path = IOConfigBuilder.instance().getRoot() + File.separator + productName + File.separatorChar + "ru.telbeza.core.business.application."
			        + "CommandAssociationConfig.default_1.xml";
			cmdAssFile = new File(path);
			newCmdAssFile = new File(path);
		}
		
		// A missing association file is an error. This step expects an earlier step to have
		// produced the file.
		if (! cmdAssFile.exists())
		{
			return Status.fromError(Translator.translate("THE_FILE") + " " + cmdAssFile.getAbsolutePath() + " "
					  + Translator.translate("DOESNT_EXIST_PLEASE_CHECK_YOUR_CONFIGURATION") + "\n");
		}
	    
	    StringBuffer message = new StringBuffer();
	    boolean modified = false;
	    Document doc;
	    try 
	    {
            doc = loadXML(cmdAssFile);
	    	Element root = doc.getRootElement();

    	    Namespace ns = root.getNamespace();
    	    
    	    Element list;
    	    // The admin file keeps its list directly under the root as root/gbean-list. The user
    	    // file wraps it as root/gbean/gbean-list. Each association child then holds its own
    	    // inner gbean-list of command gbeans.
    	    if (adminMode)
    	    {
    	        list = root.getChild("gbean-list", ns);
    	    }
    	    else
    	    {
    	        Element config = root.getChild("gbean", ns);
    	        list = config.getChild("gbean-list", ns);
    	    }
    	    List<Element> children = list.getChildren();
    	    boolean foundViewlist = false;
    	    for (Element associationElt : children)
    	    {
    	        Element gbeanListElt = associationElt.getChild("gbean-list", ns);
    	        List<Element> cmdListElt = gbeanListElt.getChildren();
    	        
    	        Iterator<Element> it = cmdListElt.iterator();
    	        int count = 0;
    	        while (it.hasNext())
    	        {
    	            Element cmdGbean = it.next();
    	            // The first "string" child of a command gbean carries the command-builder
    	            // class name that decides how the command is treated.
    	            Element cmdBuilderClassElt = cmdGbean.getChild("string", ns);
    	            String cmdBuilderClass = cmdBuilderClassElt.getValue();
    	            if (cmdBuilderClass.equals("ru.telbeza.core.foundation.application.ApplicationCommandBuilder"))
    	            {
    	                Element cmdConfig = cmdGbean.getChild("gbean", ns);
    	                // An application command without a nested gbean configuration is a ghost.
    	                // It is removed through the iterator, which changes the live JDOM content
    	                // list, and counted for this association.
    	                if (cmdConfig == null || cmdGbean.getChildren().size() == 0)
    	                {
    	                    // remove the command
        	                it.remove();
        	                modified = true;
        	                count++;
    	                }
    	            }
    	            else if (cmdBuilderClass.equals("ru.telbeza.core.component.jobreportviewer.ViewlistCommandBuilder"))
    	            {
    	                // Old Viewlist commands are removed as well. They are not counted per
    	                // association; a single note about them is added after the loop.
    	                it.remove();
    	                foundViewlist = true;
    	            }
    	        }
    	        
    	        if (count > 0)
    	        {
    	            // The header line naming the file is added only once, before the first
    	            // association that lost ghost commands.
    	            if (message.length() == 0)
    	                message.append(Translator.translate("REMOVE_THE_GHOST_APPLICATIONS_IN_THE_FILE") + ": " + cmdAssFile.getAbsolutePath() + "\n");
                    // The first two children of the association element provide its label in the
                    // report, written as "first - second".
                    List<Element> c = associationElt.getChildren();
    	            message.append("    => " + count + " " + Translator.translate("GHOST_APPS_REMOVED_FROM_THE_ASSOCIATION") + ": "
    	                    + c.get(0).getValue() + " - " + c.get(1).getValue() + "\n");
    	        }
    	    }
    	    
    	    if (foundViewlist)
    	    {
                String mes = Translator.translate("REMOVE_THE_OLD_COMMAND_VIEWLIST_FROM_THE_ASSOCIATION") + "\n";
                message.append(mes);
                System.out.println(mes);
    	    }
	    }
	    catch (Exception ex)
	    {
	        // Any exception, including a null pointer from an element that is missing in the
	        // expected nesting, turns into an error Status that carries the message collected so
	        // far.
	        message.append(Translator.translate("FAILED_TO_LOAD") + " " + cmdAssFile.getAbsolutePath() + "\n." + Translator.translate("ERROR_FROM_EXCEPTION") + ": " + ex.getMessage());
           	return Status.fromError(message.toString());
	    }
	    
	    // The file is written only when at least one ghost application command was removed.
	    if (modified)
	    {
	        try
	        {
	            dumpXML(doc, newCmdAssFile);
	            message.append(Translator.translate("UPDATE_THE_FILE") + " " + newCmdAssFile.getAbsolutePath() + " " + Translator.translate("SUCCESSFULLY") + ".\n");
	        } 
	        catch (IOException ex)
	        {
	            return Status.fromException(ex);
	        }
	    }
	    
	    return Status.fromSuccess(message.toString());
	}
	
	/**
	 * Correction of Property names
	 * 
	 * @param workspaces name of workspaces root directory
	 * @param workspacename name of workspace directory
	 * @param appName application name
	 * @param dirPrefix prefix of layout directory
	 * @return Status
	 */
	@SuppressWarnings("unchecked")
	public static Status updateUserPropertyName(String workspaces, String workspacename, String appName, final String dirPrefix)
	{
	    // These arrays are index-matched: oldPropName[i] is replaced by newPropName[i]. For
	    // example, "Libris name" at index 3 becomes "File name".
	    String[] oldPropName = new String[]{"Owner user", "Creation date", "Data type", "Libris name"};
	    String[] newPropName = new String[]{"Owner User", "Creation Date", "Data Type", "File name"};
        StringBuffer message = new StringBuffer();

    	File dir = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separator + workspaces + File.separator + workspacename);
    	if (!dir.exists())
    	{
    		return Status.fromSuccess();
    	}

    	File[] lsDir = dir.listFiles(new FilenameFilter() 
    	{
    		public boolean accept(File dir, String name)
    		{
    			return name.startsWith(dirPrefix);
    		}
    	});
    	
    	File f2;
    	String defaultFileName = null;
    	String saveFileName = null;

    	// Only "Planner" adds its default and save layout files from each matching layout
    	// directory. For other applications the style defaults file alone is processed.
    	if (appName.equals("Planner"))
    	{
    		defaultFileName = "ru.telbeza.core.application.planner.layout.GComponentManager.default.xml";
    		saveFileName = "ru.telbeza.core.application.planner.layout.GComponentManager.save.xml";
    	}

    	List<File> files = new ArrayList<File>();
    	if (defaultFileName != null)
    	{
    	    for (File f : lsDir)
            {
                f2 = new File(f.getAbsolutePath() + File.separator + appName + File.separator + defaultFileName);
                if (f2.exists())
                    files.add(f2);
                
                f2 = new File(f.getAbsolutePath() + File.separator + appName + File.separator + saveFileName);
                if (f2.exists())
                    files.add(f2);
            }
    	}
        // The style defaults file under "Default" is always added. If it does not exist, the
        // existence test below skips it.
        files.add(new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separator + "Default" + File.separator
                + "ru.telbeza.core.component.databoard.stylemanager.StyleManager$Defaults.config.xml"));

        for (File previousFile : files)
        {
            if (previousFile.exists())
            {
                String fileName = previousFile.getName();
                // A "_1" is inserted before the last dot. Example:
                // "...StyleManager$Defaults.config.xml" becomes
                // "...StyleManager$Defaults.config_1.xml". The original file is never modified.
                int pos = fileName.lastIndexOf(".");
                if (pos >= 0)
                {
                    String newFileName = fileName.substring(0, pos) + "_1" + fileName.substring(pos);
                    File newFile = new File(previousFile.getParent() + File.separatorChar + newFileName);
                    
                    // The copy and rename happen only when the "_1" file does not exist yet, so an
                    // already migrated file is left as it is on later runs.
                    if (!newFile.exists())
                    {
                        try 
                        {
                            FileUtils.copyFile(previousFile, newFile, false);
                        } 
                        catch (IOException ex)
                        {
                            String msg = "Cannot copy '" + previousFile.getAbsolutePath() + "' to '" + newFile.getAbsolutePath() + "'";
                            LOGGER.error(msg, ex);
                            return Status.fromError(msg + "\n" + ex.getMessage());
                        }
    
                        try 
                        {
                            Document doc = loadXML(newFile);
                            Element root = doc.getRootElement();
                            // Property names are renamed in the fresh copy. The copy is rewritten
                            // only when at least one string element changed; a successful rewrite
                            // adds one report line per file.
                            boolean b = processTree_RenameProperties(root, oldPropName, newPropName);
                            if (b)
                            {
                                dumpXML(doc, newFile);
                                message.append(Translator.translate("UPDATE_THE_FILE") + " " + newFile.getAbsolutePath() + Translator.translate("SUCCESSFULLY") + " .\n");
                            }
                        } 
                        catch (JDOMException ex)
                        {
                            return Status.fromException(ex);
                        } 
                        catch (IOException ex)
                        {
                            return Status.fromException(ex);
                        }
                    }
                }
            }
        }
        
        return Status.fromSuccess(message.toString());
	}
	
	
	/**
	 * update the execution directory and clean up arguments
	 * 
	 * @return Status
	 */
	public static Status updateExecutionDirAppCommandsAdmin_PlusArgsCleanup()
	{
		// If any version of the shared AppConfigManager file exists, the admin step is already
		// done and returns plain success.
		File newAppConfigMgr = VersionedGBeanUtils.getLastExistingVersion(AppConfigManager.SHARED_FILE_PATH);

		if (newAppConfigMgr == null)
		{
			String path = AppConfigManager.SHARED_FILE_PATH;
			// The target name gets a ".0" after "_2". Example: "X_2.xml" becomes "X_2.0.xml".
			path = path.replace("_2.", "_2." + 0 + ".");
			newAppConfigMgr = new File(path);

			StringBuffer message = new StringBuffer(Translator.translate("UPDATE_THE_EXECUTION_DIRECTORY_OF_THE_APPLICATION_COMMANDS_ADMIN") + "\n");
			String previousAppConfigMgrPath = AppConfigManager.SHARED_FILE_PATH;
			// The source is the "_1" form of the same path, for example "X_1.xml", resolved
			// through getLastExistingVersion. If no version of it exists, the step fails and asks
			// for the installation to be checked.
			previousAppConfigMgrPath = previousAppConfigMgrPath.replace("_2.", "_1.");

			File previousAppConfigMgrFile = VersionedGBeanUtils.getLastExistingVersion(previousAppConfigMgrPath);

			if (previousAppConfigMgrFile == null || ! previousAppConfigMgrFile.exists())
			{
				return Status.fromError(Translator.translate("THE_ADMIN_FILE") + " " + previousAppConfigMgrPath + " " + Translator.translate("DOESNT_EXIST") + ".\n"
						+ Translator.translate("CHECK_YOUR_INSTALLATION_BEFORE_MIGRATION"));
			}
			else
			{	
				// The helper reports into message. A false result makes the step return an error
				// Status that carries that message.
				boolean b = updateAppConfigXMLFile_ExecDirUpdate_ArgsCleanup(message, previousAppConfigMgrFile, newAppConfigMgr, true);
				if (!b)
				{
					return Status.fromError(message.toString());
				}
			}
			return Status.fromSuccess(message.toString());
	    }
		else
		{
			return Status.fromSuccess();
		}
	}
	
	/**
	 * update the execution directory and clean up arguments
	 * 
	 * @param productName in user mode, the name of home dir
	 * 
	 * @return Status
	 */
	public static Status updateExecutionDirAppCommandsUser_PlusArgsCleanup(String productName)
	{
		// For the user, the default_2 file is the target and default_1 is the source. An existing
		// target means the step was already done.
		File newAppConfigMgr = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar 
				  + "ru.telbeza.core.foundation.application.AppConfigManager.default_2.xml");
		if (newAppConfigMgr != null && newAppConfigMgr.exists())
		{	
			return Status.fromSuccess();
		}
		else
		{
			StringBuffer message = new StringBuffer();

			File previousAppConfigMgrFile = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar 
					  + "ru.telbeza.core.foundation.application.AppConfigManager.default_1.xml");

			if (previousAppConfigMgrFile == null || ! previousAppConfigMgrFile.exists())
			{
				return Status.fromError(Translator.translate("THE_USER_FILE") + previousAppConfigMgrFile.getAbsolutePath() + " " + Translator.translate("DOESNT_EXIST") 
						+ ".\n" + Translator.translate("CHECK_YOUR_INSTALLATION_BEFORE_MIGRATION"));
			}
			else
			{
				boolean b = updateAppConfigXMLFile_ExecDirUpdate_ArgsCleanup(message, previousAppConfigMgrFile, newAppConfigMgr, false);
				if (!b)
				{
					return Status.fromError(message.toString());
				}
			}
			
			return Status.fromSuccess(message.toString());
		}
	}
	
	public static Status updateApplicationCommandsAdmin()
	{
		// The admin site applications file lives in the directory given by the APPLISITE system
		// property. Its versioned "_1" name is checked first.
		String fileName = System.getProperty("APPLISITE") + System.getProperty("file.separator") + "SiteApplications_1.xml";
		File newAppConfigMgr = VersionedGBeanUtils.getLastExistingVersion(fileName);
		
		if (newAppConfigMgr == null)
		{
			// The first new version is written as "SiteApplications_1.0.xml".
			String path = System.getProperty("APPLISITE") + System.getProperty("file.separator") + "SiteApplications_1.0.xml";
			newAppConfigMgr = new File(path);
			
			StringBuffer message = new StringBuffer(Translator.translate("UPDATE_THE_APP_COMMANDS_ADMIN") + "\n");
			// The source name drops the "_1" part, so "SiteApplications_1.xml" becomes
			// "SiteApplications.xml". That name is then resolved to its last existing version.
			String previousAppConfigMgrPath = fileName.replace("_1.", ".");
			
			File previousAppConfigMgrFile = VersionedGBeanUtils.getLastExistingVersion(previousAppConfigMgrPath);

			if (previousAppConfigMgrFile == null || ! previousAppConfigMgrFile.exists())
			{
				return Status.fromError(Translator.translate("THE_ADMIN_FILE") + " " + previousAppConfigMgrPath + " " + Translator.translate("DOESNT_EXIST") + "\n"
						+ Translator.translate("CHECK_YOUR_INSTALLATION_BEFORE_MIGRATION"));
			}
			else
			{	
				boolean b = updateAppConfigXMLFile(message, previousAppConfigMgrFile, newAppConfigMgr, true);
				if (!b)
				{
					return Status.fromError(message.toString());
				}
			}
			
			return Status.fromSuccess(message.toString());
	    }
		else
		{
			return Status.fromSuccess();
		}
	}
	
	public static Status updateApplicationCommandsUser(String productName)
	{
		// For the user, default_1 is the target and the unversioned default file is the source. A
		// missing source is an error here, reported with the admin-file wording.
		File newAppConfigMgr = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar 
				  + "ru.telbeza.core.foundation.application.AppConfigManager.default_1.xml");
		if (newAppConfigMgr != null && newAppConfigMgr.exists())
		{	
			return Status.fromSuccess();
		}
		else
		{
			StringBuffer message = new StringBuffer();

			File previousAppConfigMgrFile = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar 
					  + "ru.telbeza.core.foundation.application.AppConfigManager.default.xml");

			if (previousAppConfigMgrFile == null || ! previousAppConfigMgrFile.exists())
			{
				return Status.fromError(Translator.translate("THE_ADMIN_FILE") + " " + previousAppConfigMgrFile.getAbsolutePath() + " " + Translator.translate("DOESNT_EXIST") + "\n"
						+ Translator.translate("CHECK_YOUR_INSTALLATION_BEFORE_MIGRATION"));
			}
			else
			{
				boolean b = updateAppConfigXMLFile(message, previousAppConfigMgrFile, newAppConfigMgr, false);
				if (!b)
				{
					return Status.fromError(message.toString());
				}
			}
			
			return Status.fromSuccess(message.toString());
		}
	}
	
	/**
	 * generic method that can update the admin and the old user application file
	 * @param message receives the report of the migration
	 * @param previousFile file to read
	 * @param newFile file to write
	 * @param admin give the mode : admin or user
	 * @return true on success
	 */
	@SuppressWarnings("unchecked")
	private static boolean updateAppConfigXMLFile(StringBuffer message, File previousFile, File newFile, boolean admin) 
    {
		// For each application gbean in each association, the loop finds the launch-args,
		// open-args, old multi-input and exec-dir elements. It replaces the multi-input flag with
		// a MultiSelectionBehavior enum element and rewrites the "%f" and "%u" placeholders in
		// both argument texts. The document is written to newFile only after the whole walk
		// succeeds.
		Document doc = null;
    	int appCount = 0;
	    try 
	    {
            doc = loadXML(previousFile);

            Element root = doc.getRootElement();

            Namespace ns = root.getNamespace();
            
            Element list;
            if (admin)
            {
                list = root.getChild("gbean-list", ns);
            }
            else
            {
            	Element config = root.getChild("gbean", ns);
                list = config.getChild("gbean-list", ns);
            }
            
            for (Element e : (List<Element>)list.getChildren())
            {
                Element gbeanListElement = e.getChild("gbean-list", ns);
                
                for (Element gbean : (List<Element>)gbeanListElement.getChildren())
                {
                	List<Element> appElementList = gbean.getChildren();
                	Iterator<Element> it = appElementList.iterator();
                	// appCount counts every application gbean that is visited, whether or not it
                	// is changed. It feeds the final "updated" message.
                	appCount++;
                	Element launchArgsElem = null;
                	Element openArgsElem = null;
                	Element multiSelElem = null;
                	boolean openMulti = false;
                	boolean isCurrent = false;
                	int count = 0;
                	while (it.hasNext())
                	{
                		Element appElement = it.next();
                		if (appElement == null)
                		{
                			continue;
                		}
                		
                		String appElementName = appElement.getAttributeValue("name");
                		if (appElementName.equals(AppConfig.APPLICATION_LAUNCH_ARGS_KEY))
                        {
                        	launchArgsElem = appElement;
                        	count ++;
                        }
                		else if (appElementName.equals(AppConfig.APPLICATION_OPEN_ARGS_KEY))
                		{
                        	count ++;
                			openArgsElem = appElement;
                		}
                		else if (appElementName.equals(AppConfig.APPLICATION_IS_MULTI_INPUT_OLD))
                		{	
                			String value = appElement.getText();
                			count ++;
                			String newValue;
                            // The text "false" maps to FirstSelectedElement. Any other text maps
                            // to RunCommandOnce and makes the placeholders below be wrapped in an
                            // %each(){...} block.
                            if (value.equals(Boolean.FALSE.toString()))
                            {
                                newValue = AppConfig.MultiSelectionBehavior.FirstSelectedElement.toString();
                            }
                            else
                            {
                                newValue = AppConfig.MultiSelectionBehavior.RunCommandOnce.toString();
                                openMulti = true;
                            }
                            // The old flag element is removed through the iterator. Its
                            // replacement is only built here and is appended after the loop, so
                            // the children list is not changed behind the iterator.
                            it.remove();
                            multiSelElem = createEnumElement(ns, "MultiSelectionBehavior", "Multi-selection behavior", newValue);
                		}
                		else if (appElementName.equals(AppConfig.APPLICATION_EXEC_DIR_KEY))
                        {
                        	count ++;
                            String value = appElement.getText();
                            if (value.equals("Current Directory")) 
                            {
                                isCurrent = true;
                            }
                        }
                		// When each of the four keys has been seen once, count reaches 4 and the
                		// rest of the children are not scanned.
                		if (count == 4) // stop when the 4 items has been processed
                		{
                			break;
                		}
                	}
                	
                	// The new enum element is added and the arguments are rewritten only when the
                	// launch args, open args and old multi-input flag were all found in this
                	// gbean.
                	if (launchArgsElem != null && openArgsElem != null && multiSelElem != null)
                	{
                        gbean.addContent(multiSelElem);
                        String prefix = "";
                        String suffix = "";
                        if (openMulti) {
                            prefix = "%each(){";
                            suffix = "}";
                        }
                		// Pass 0 rewrites the launch args and pass 1 the open args, using the same
                		// prefix, suffix and directory choice.
                		for (int i = 0; i < 2; i++)
                		{
                			Element appElement;
                			if (i == 0) {
                				appElement = launchArgsElem;
                			} else {
                				appElement = openArgsElem;
                			}
                            String args = appElement.getText();
                            if (args != null && args.length() > 0)
                            {
                                if (isCurrent) 
                                {
                                    // Example: with multi-run on and a non-current directory,
                                    // "view %f %u" becomes "view %each(){%{Path}}
                                    // %each(){%{URI}}". With a "Current Directory" exec dir and no
                                    // multi-run, "%f" becomes "%{File name}". Empty or null
                                    // arguments are left alone.
                                    args = args.replace("%f", prefix+"%{File name}"+suffix);
                                }
                                else 
                                {
                                    args = args.replace("%f", prefix+"%{Path}"+suffix);
                                }
                                args = args.replace("%u", prefix+"%{URI}"+suffix);
                                appElement.setText(args);
                            }
                		}
                	}
                }
            }
	    }
	    catch (Exception ex)
	    {
            // On any failure the partly edited document is discarded and nothing is written. Only
            // the message records the cause.
            message.append(Translator.translate("FAILED_TO_LOAD") + " " + previousFile.getAbsolutePath() + "\n." + Translator.translate("ERROR_FROM_EXCEPTION") + ": " + ex.getMessage());
           	return false;
	    }
	    
        try
        {
            // A write failure is reported through message, and false tells the caller to return an
            // error Status.
            dumpXML(doc, newFile);
        } 
        catch (IOException ex)
        {
        	message.append(Translator.translate("FAILED_TO_PATCH_APPLICATION_DEFINITION_FILE") + ex.getMessage());
           	return false;
        }
        
    	message.append(appCount + " " + Translator.translate("APPLICATION_CONFIGURATIONS_UPDATED_SUCCESSFULLY") + "\n");
    	return true;
    }
	
	/**
	 * generic method that can update the admin and the old user application file for the execution directory
	 * 
	 * @param message receives the report of the migration
	 * @param previousFile file to read
	 * @param newFile file to write
	 * @param admin give the mode : admin or user
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	private static boolean updateAppConfigXMLFile_ExecDirUpdate_ArgsCleanup(StringBuffer message, File previousFile, File newFile, boolean admin) 
    {
    	// For each application gbean, this helper clears launch arguments that still contain old
    	// placeholders. It also replaces the exec-dir element with an ExecutionDirectory enum
    	// element, defaulting to ProjectRoot and using CurrentDirectory only for the text "Current
    	// Directory".
    	Document doc = null;
        int appCount = 0;
        try 
        {
            doc = loadXML(previousFile);
            Element root = doc.getRootElement();
            Namespace ns = root.getNamespace();
            
            Element list;
            if (admin)
            {
                list = root.getChild("gbean-list", ns);
            }
            else
            {
            	Element config = root.getChild("gbean", ns);
                list = config.getChild("gbean-list", ns);
            }
            
            for (Element e : (List<Element>)list.getChildren())
            {
                Element gbeanListElement = e.getChild("gbean-list", ns);
                
                for (Element gbean : (List<Element>)gbeanListElement.getChildren())
                {
                	List<Element> appElementList = gbean.getChildren();
                	Iterator<Element> it = appElementList.iterator();
                	appCount++;
                	Element execDirElem = null;
                	// Each gbean starts from ProjectRoot, so a value left over from a previous
                	// gbean cannot carry over.
                	String newValue = AppConfig.ExecutionDirectory.ProjectRoot.toString();
                	while (it.hasNext())
                	{
                		Element appElement = it.next();
                		if (appElement == null)
                		{
                			continue;
                		}

                		String appElementName = appElement.getAttributeValue("name");
                		if (!appElementName.equals(AppConfig.APPLICATION_EXEC_DIR_KEY)) 
                		{
                		    if (appElementName.equals(AppConfig.APPLICATION_LAUNCH_ARGS_KEY))
                		    {
                		        String value = appElement.getText();
                		        // Launch args that contain "%f", "%u" or a "%{...}" placeholder
                		        // without a colon are emptied. Example: "run %{Path}" matches and
                		        // becomes "", while "run %{a:b}" does not match. String.matches
                		        // must cover the whole text, and "." does not cross line breaks.
                		        if (value.contains("%f") || value.contains("%u") || value.matches(".*%\\{[^:]+\\}.*"))
                		        {
                		            appElement.setText("");
                		        }
                		    }
                		}
                		else
                		{ 
                			//get the new value corresponding to the old
                			String value = appElement.getText();
                			if (value.equals("Current Directory"))
                			{
                				newValue = AppConfig.ExecutionDirectory.CurrentDirectory.toString();
                			}
                			
                			//remove the old element
                			it.remove();
                			
                			//create a new element ExecutionDirectory
                			execDirElem = createEnumElement(ns, "ExecutionDirectory", AppConfig.APPLICATION_EXEC_DIR_KEY , newValue);
                			break;
                		}
                	}
                	if (execDirElem != null)
                	{
                		gbean.addContent(execDirElem);
                	}
                }
            }
        } 
        catch (Exception ex)
        {
            message.append(Translator.translate("FAILED_TO_LOAD") + " " + previousFile.getAbsolutePath() + "\n." + Translator.translate("ERROR_FROM_EXCEPTION") + ": " + ex.getMessage());
           	return false;
        }
        
        try
        {
            dumpXML(doc, newFile);
        } 
        catch (IOException ex)
        {
        	message.append(Translator.translate("FAILED_TO_PATCH_APPLICATION_DEFINITION_FILE") + ex.getMessage());
           	return false;
        }
        
    	message.append(appCount + " " + Translator.translate("APPLICATION_CONFIGURATIONS_UPDATED_SUCCESSFULLY") + "\n");
    	return true;
    }
	
	
    /**
     * Builds a gbean element with the factoryKey and name attributes, holding one "string" child
     * named "EnumValueName" whose text is the enum value. All elements use the document's
     * namespace, so the result fits the tree it is added to.
     */
    private static Element createEnumElement(Namespace ns, String factoryKey, String enumName, String enumValue)
    {
        Element gbeanElement = new Element("gbean", ns);
        gbeanElement.setAttribute("factoryKey", factoryKey);
        gbeanElement.setAttribute("name", enumName);
        
        Element subElement = new Element("string", ns);
        subElement.setAttribute("name", "EnumValueName");
        subElement.addContent(enumValue);
        gbeanElement.addContent(subElement);
        
        return gbeanElement;
    }
    
	/**
	 * The last existing version of the unversioned path, or the path itself when it has none, so
	 * that the caller's existence check reports a missing file.
	 */
	private static String lastExistingVersionPath(String path)
	{
		// Returns the raw path when no version exists, so the caller's exists() check fails and it
		// can report the unversioned path.
		File lastFile = VersionedGBeanUtils.getLastExistingVersion(path);
		return lastFile != null ? lastFile.getAbsolutePath() : path;
	}

    /**
     * Add the command lsub in the lsub list :  lsub %f arg[s]
     * 
     */
	public static Status addLsubCommandInAdminDefinitions()
	{
		// admin part
		File newLsubMgrFile = VersionedGBeanUtils.getLastExistingVersion(LsubParamMgr.SHARED_FILE_PATH);
		// A versioned admin lsub file means the step is done. Otherwise the "_1.0." name is the
		// target and the unversioned file, resolved to its last existing version, is the source.
		if (newLsubMgrFile == null)
		{
			String path = LsubParamMgr.SHARED_FILE_PATH;
			path = path.replace("_1.", "_1." + 0 + ".");
			newLsubMgrFile = new File(path);

			path = LsubParamMgr.SHARED_FILE_PATH;
			path = path.replace("_1.", ".");
			path = lastExistingVersionPath(path);
			File previousLsubMgrFile = new File(path);

			// A missing admin source is an error of type RESOURCE_NOT_FOUND and is also logged.
			if (previousLsubMgrFile == null || ! previousLsubMgrFile.exists())
			{
				LOGGER.error("The admin file " + path + " doesn't exist.");
				return Status.fromErrorType(Translator.translate("THE_ADMIN_FILE") + " " + path + " "
						+ Translator.translate("DOESNT_EXIST"), Status.RESOURCE_NOT_FOUND);
			}
			else
			{	
				try 
				{
					// The source is copied to the versioned name before the manager is created and
					// loaded, and the manager's dump writes the prefixed commands.
					FileUtils.copyFile(previousLsubMgrFile, newLsubMgrFile, false);
				} 
				catch (IOException ex)
				{
					LOGGER.error("Cannot copy the file from " + previousLsubMgrFile + " to " + newLsubMgrFile, ex);
					return Status.fromException(ex);
				}
				
				LsubParamMgr mgr = new LsubParamMgr(true, "");
				Status st = mgr.load();
				if (st.hasFailed())
					return st;
				for (LsubParam param : mgr.getParametersList())
				{
					// Each parameter is prefixed once. Example: "grep -v" becomes "lsub %f grep
					// -v", while "lsub %f grep" is kept as it is, so running the step again
					// changes nothing.
					if (!param.getParam().startsWith("lsub %f "))
					{
						StringBuffer command = new StringBuffer("lsub %f ");
						command.append(param.getParam());
						param.setParam(command.toString());
					}
				}
				st = mgr.dump();
				// A successful dump is reported as plain success; its own Status is returned only
				// when it failed.
				return st.hasFailed() ? st : Status.fromSuccess();
			}
		}
		else
		{
			return Status.fromSuccess(); 
		}
    }
	
	
	/**
     * Add the command lsub in the lsub list :  lsub %f arg[s]
     * 
     */
	public static Status addLsubCommandInUserDefinitions(String productName)
	{
		String newLsubPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar
					  + "ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr.default_1.xml";
		File newLsubFile = new File(newLsubPath);
		// For the user, default_1 is the target and the unversioned default file is the source. An
		// existing target or a missing source both mean success with no work.
		if (newLsubFile != null && newLsubFile.exists())
		{
			return Status.fromSuccess(); 
		}
		else
		{
			String previousLsubPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar
					  + "ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr.default.xml";
			
			File f = new File(previousLsubPath);
			if (f == null || ! f.exists())
			{
				return Status.fromSuccess(); 
			}
			else
			{	
				try 
				{
					FileUtils.copyFile(f, newLsubFile, false);
				} 
				catch (IOException ex)
				{
					LOGGER.error("Cannot copy the file from " + f + " to " + newLsubPath, ex);
					return Status.fromException(ex);
				}
				// The manager is loaded in user mode for this product after the copy.
				LsubParamMgr mgr = new LsubParamMgr(false, productName);
				Status st = mgr.load();
				if (st.hasFailed())
					return st;
				for (LsubParam param : mgr.getParametersList())
				{
					// Shared parameters are skipped, so only the user's own commands receive the
					// "lsub %f " prefix.
					if (!param.isShared() && !param.getParam().startsWith("lsub %f "))
					{
						StringBuffer command = new StringBuffer("lsub %f ");
						command.append(param.getParam());
						param.setParam(command.toString());
					}
				}
				st = mgr.dump();
				return st.hasFailed() ? st : Status.fromSuccess();
			}
		}
	}
	
	/**
     * Copy the ProjectManager config to its new versioned file
     * 
     */
	public static Status updateProjectManagerConfigPathAdmin()
	{
		// admin part
		File newProjectMgrFile = VersionedGBeanUtils.getLastExistingVersion(ProjectManager.SHARED_CONFIG_FILE_PATH);
		// If any versioned admin ProjectManager file exists, nothing is done. Otherwise the
		// unversioned file is copied unchanged to the "_1.0." name. A missing source is an error
		// of type RESOURCE_NOT_FOUND.
		if (newProjectMgrFile == null)
		{
			String path = ProjectManager.SHARED_CONFIG_FILE_PATH;
			path = path.replace("_1.", "_1." + 0 + ".");
			newProjectMgrFile = new File(path);

			path = ProjectManager.SHARED_CONFIG_FILE_PATH;
			path = path.replace("_1.", ".");
			path = lastExistingVersionPath(path);
			File previousProjectMgrFile = new File(path);

			if (previousProjectMgrFile == null || ! previousProjectMgrFile.exists())
			{
				LOGGER.error("The admin file " + path + " doesn't exist.");
				return Status.fromErrorType(Translator.translate("THE_ADMIN_FILE") + " " + path + " "
						+ Translator.translate("DOESNT_EXIST"), Status.RESOURCE_NOT_FOUND);
			}
			else
			{	
				try 
				{
					FileUtils.copyFile(previousProjectMgrFile, newProjectMgrFile, false);
				} 
				catch (IOException ex)
				{
					LOGGER.error("Cannot copy the file from " + previousProjectMgrFile + " to " + newProjectMgrFile, ex);
					return Status.fromException(ex);
				}
				return Status.fromSuccess();
			}
		}
		else
		{
			return Status.fromSuccess(); 
		}
    }
	
	/**
     * Copy the user ProjectManager config to its new versioned file
     * 
     */
	public static Status updateProjectManagerConfigPathUser(String workspaces, String currentWorkspace)
	{
		File newProjectMgrFile;
		File previousProjectMgrFile;
		String previousProjectMgrPath;
		// The user's workspace file default.xml is copied unchanged to default_1.xml. If either
		// the target exists or the source is missing, the step succeeds without copying.
		String newProjectMgrPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + workspaces + File.separatorChar + currentWorkspace
				 + File.separatorChar + "ru.telbeza.core.foundation.project.ProjectManager.default_1.xml";
		newProjectMgrFile = new File(newProjectMgrPath);

		if (newProjectMgrFile != null && newProjectMgrFile.exists())
		{	
			return Status.fromSuccess();
		}
		else
		{
			previousProjectMgrPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + workspaces + File.separatorChar + currentWorkspace
					 + File.separatorChar + "ru.telbeza.core.foundation.project.ProjectManager.default.xml";
			previousProjectMgrFile = new File(previousProjectMgrPath);

			if (previousProjectMgrFile == null || ! previousProjectMgrFile.exists())
			{
				// nothing to do
				return Status.fromSuccess();
			}
			else
			{	
				try 
				{
					FileUtils.copyFile(previousProjectMgrFile, newProjectMgrFile, false);
				} 
				catch (IOException ex)
				{
					LOGGER.error("Cannot copy the file from " + previousProjectMgrFile + " to " + newProjectMgrFile, ex);
					return Status.fromException(ex);
				}
				return Status.fromSuccess();
			}
		}
	}
	
	/**
     * Rename the Style Property 'Last Modification Date' into 'Modification Date'
     * and reorder the style for the prototype file 'Default'
     */
	public static void updateStyleManager() 
	{
	    // Only the prototype style file under "Default" is handled. When it is missing, the method
	    // returns without logging anything.
	    File f = new File(IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separator + "Default" + File.separator
	            + "ru.telbeza.core.component.databoard.stylemanager.StyleManager$Defaults.config.xml");

	    if (!f.exists()) {
	    	return;
	    }

	    try {
	        Document doc;
	        doc = loadXML(f);

	        Element root = doc.getRootElement();
	        Namespace ns = root.getNamespace();

	        // needStyleReorder starts false and is set only when the file's version is below 5.
	        boolean needStyleReorder = false;
	        Element config;
	        // A versioned file has a root "int" child named "Version" followed by a "gbean" named
	        // "Config" that holds the prototypes. An unversioned file uses the root itself as that
	        // container.
	        Element versionElt = root.getChild("int", ns);
	        if (versionElt != null && versionElt.getAttribute("name").getValue().equals("Version"))
	        {
	            // The version is parsed as an integer. A non-numeric value throws, and the catch
	            // below deletes the file.
	            int version = Integer.valueOf(versionElt.getTextTrim());
	            // Example: version 3 sets needStyleReorder, and the text then becomes "5". Version
	            // 5 keeps needStyleReorder false, so the file is rewritten only if a property gets
	            // renamed.
	            if (version < 5)
	                needStyleReorder = true;
	            versionElt.setText("5");

	            config = root.getChild("gbean", ns);
	            // A versioned file whose first gbean is not named "Config" is treated as invalid
	            // and deleted.
	            if (!"Config".equals(config.getAttribute("name").getValue()))
	            {
	            	removeInvalidUserFile(f);
	                return;
	            }
	        }
	        else config = root;

	        if (config == null) {
	        	removeInvalidUserFile(f);
	        	return;
	        }
	        
	        List<Element> protoConfs = config.getChildren();

	        if (needStyleReorder)
	        {
                for (Element protoConf : protoConfs) 
                {
                    // For each prototype, the first style configuration whose "string" child named
                    // "Style" has the text "list" is detached and placed at index 0 of that
                    // prototype's content. Only the first match per prototype is moved.
                    List<Element> configs = protoConf.getChildren();
	                for (Element styleConf : configs)
	                {
	                    Element elt = styleConf.getChild("string", ns);
	                    if ("Style".equals(elt.getAttributeValue("name")) && "list".equals(elt.getTextTrim())) 
	                    {
	                        styleConf.detach();
	                        protoConf.setContent(0, styleConf);
	                        break;
	                    }
	                }
	            }
	        }

            // The rename runs over the whole tree on every call, whatever the version. Its result
            // decides, together with the reorder, whether the file is written back.
            boolean propertyNameChanged = processTree_RenameProperty(root, "Last Modification Date", "Modification Date");
	        
	        if (needStyleReorder || propertyNameChanged)
	        {
	            dumpXML(doc, f);
	        }
	    } catch (Exception ex) {
	    	// Any exception, whether from parsing, a missing attribute or child, or writing,
	    	// deletes the style file and logs the cause.
	    	removeInvalidUserFile(f);
	        LOGGER.error("Cannot update style manager", ex);
	    }
	}

	/**
	 * Deletes the style file that could not be migrated. A failed delete is only logged.
	 */
	private static void removeInvalidUserFile(File f) 
	{
		LOGGER.info("Invalid user styles file.");
		boolean deleted = f.delete();
		if (!deleted)
		{
			LOGGER.error("Failed to delete invalid user styles file.");
		}
	}
	
	/*
	 * renames, in the whole tree, the string elements whose text is oldName
	 * 
	 */
    public static boolean processTree_RenameProperty(Element root, final String oldName, final String newName)
    {
        // The MutableBoolean is passed to every patch call during the recursion, so a single
        // rename anywhere in the tree makes the method return true. Only elements named "string"
        // whose whole text equals oldName match.
        MutableBoolean touched = new MutableBoolean(false);
        processTree(new XMLNodeProcessorI()
        {
            public void patch(Element e, MutableBoolean touched)
            {
                if ("string".equals(e.getName()) && (oldName.equals(e.getText())))
                {
                    e.setText(newName);
                    touched.setValue(true);
                }
            }
        }, root, touched);
        return touched.booleanValue();
    }
    
	/*
	 * renames, in the whole tree, the string elements whose text is one of oldNames
	 * 
	 */
    public static boolean processTree_RenameProperties(Element root, final String[] oldNames, final String[] newNames)
    {
        MutableBoolean touched = new MutableBoolean(false);
        processTree(new XMLNodeProcessorI()
        {
            public void patch(Element e, MutableBoolean touched)
            {
            	// The old names are checked in order and the first match wins; i tracks the
            	// position so the name at the same index in newNames is used. Example: text "Data
            	// type" matches index 2 and becomes "Data Type".
            	if("string".equals(e.getName()))
            	{
            		int i = 0;
            		for (String oldName : oldNames)
            		{
            			if (oldName.equals(e.getText()))
            			{
                    		e.setText(newNames[i]);
                    		touched.setValue(true);
                    		break;
            			}
            			i++;
            		}
            	}
            }
        }, root, touched);
        return touched.booleanValue();
    }

	/*
	 * recursive method that can process a tree structure
	 * 
	 */
    public static void processTree(XMLNodeProcessorI processor, Element root, MutableBoolean touched)
    {
        // Post-order walk: every child subtree is patched before the element itself, and the root
        // is patched last. Patches change only the visited element's own text, not the list of
        // children being iterated.
        for (Element e : (List<Element>) root.getChildren())
        {
            processTree(processor, e, touched);
        }

        processor.patch(root, touched);
    }
    
    /**
     * update the toolbar file for admin users
     * 
     */
	public static Status updateToolbarModelAdmin()
	{
		// admin part
		File newToolbarFile = VersionedGBeanUtils.getLastExistingVersion(ToolbarModel.SHARED_TOOLBAR_ITEMS_PATH);
		// On the first run no versioned admin toolbar exists. The unversioned file, resolved to
		// its last version, is rewritten with CHANGED_APP into the "_1.0." name.
		if (newToolbarFile == null)
		{
			String path = ToolbarModel.SHARED_TOOLBAR_ITEMS_PATH;
			path = path.replace("_1.", "_1." + 0 + ".");
			newToolbarFile = new File(path);

			path = ToolbarModel.SHARED_TOOLBAR_ITEMS_PATH;
			path = path.replace("_1.", ".");
			path = lastExistingVersionPath(path);
			return updateToolbarCommand(CHANGED_APP, path, newToolbarFile.getAbsolutePath(), true);
		}
		else
		{
            // When a versioned toolbar exists, a "ShellDone" marker in an "update" subdirectory
            // beside it records that the CHANGED_SHELL pass was done. A later call that finds a
            // versioned file but no marker runs that pass once.
            File f = new File(newToolbarFile.getParent() + File.separatorChar + "update" + File.separatorChar + "ShellDone");
            if (!f.exists())
            {
                // update the actual admin toolbar file to be taken into account
                String previousToolbarPath = newToolbarFile.getAbsolutePath();
                // The next version number is taken from the text between the last two dots.
                // Example: ".../Toolbar_1.3.xml" gives pos2 before "3" and number 4, so the result
                // is written to ".../Toolbar_1.4.xml". That text must parse as an integer.
                int pos = previousToolbarPath.lastIndexOf(".");
                int pos2 = previousToolbarPath.lastIndexOf(".", pos - 1);
                int number = Integer.valueOf(previousToolbarPath.substring(pos2 + 1, pos)).intValue() + 1;
                String newToolbarPath = previousToolbarPath.substring(0, pos2 + 1) + Integer.toString(number) + ".xml";
                Status st = updateToolbarCommand(CHANGED_SHELL, previousToolbarPath, newToolbarPath, true);
                // The marker is created only after a successful pass, so a failed pass is retried
                // on the next call.
                if (st.isOK())
                {
                    try 
                    {
                        f.createNewFile();
                    } 
                    catch (IOException ex)
                    {
                        return Status.fromException(ex);
                    }
                }
                return st;
            }
            return Status.fromSuccess(); 
		}
    }
	
	/**
     * update the tapes file for admin users
     * 
     */
	public static Status updateTapesModelAdmin()
	{
		StringBuffer message = new StringBuffer();
		// admin part
		File newTapesFile = VersionedGBeanUtils.getLastExistingVersion(TapesParamMgr.SHARED_FILE_PATH);
		if (newTapesFile == null)
		{
			// When no admin tapes file exists, an empty admin manager is dumped to create one. The
			// report names the version that now exists and is also printed to standard output.
			TapesParamMgr tapesMgr = new TapesParamMgr(true, null);
			Status st = tapesMgr.dump();
			if (st.isOK())
			{
				message.append(Translator.translate("CREATION_OF_AN_EMPTY_TAPES_FILE_SUCCESSFULLY") + ": " 
						+ VersionedGBeanUtils.getLastExistingVersion(TapesParamMgr.SHARED_FILE_PATH).getAbsolutePath() + "\n");
				message.append(Translator.translate("IF_U_WANT_TO_ADD_TAPES_PLEASE_LAUNCH_THE_ADMIN_TOOLS") + "\n");
				System.out.println(message.toString());
				return Status.fromSuccess(message.toString());
			}
			return st;
		}
		else
		{
			return Status.fromSuccess(); 
		}
    }
	
    /**
     * update the toolbar file for user
     * 
     */
	public static Status updateToolbarModelUser(String productName, String appName)
	{
		String previousToolbarPath;
		String newToolbarPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar
				  + "ru.telbeza.core.component.toolbar.ToolbarModel.default_1.xml";
		
		File newToolbarFile = new File(newToolbarPath);
		if (newToolbarFile != null && newToolbarFile.exists())
		{
		    // For an already migrated user toolbar, a "ShellDone" marker in the product directory
		    // gates the CHANGED_SHELL pass. The pass writes to a ".tmp" file, which is then copied
		    // over the toolbar and deleted.
		    File f = new File(newToolbarFile.getParent() + File.separatorChar + "ShellDone");
		    if (!f.exists())
		    {
		        String tmpToolbarPath = newToolbarPath + ".tmp"; 
		        Status st = updateToolbarCommand(CHANGED_SHELL, newToolbarPath, tmpToolbarPath, false);
	            if (st.isOK())
	            {
	                try 
	                {
	                    f.createNewFile();
	                    // copy tmp toolbar file on current toolbar
	                    File tmpF = new File(tmpToolbarPath);
	                    FileUtils.copyFile(tmpF, newToolbarFile, false);
	                    tmpF.delete();
	                } 
	                catch (IOException ex)
	                {
	                    return Status.fromException(ex);
	                }
	            }
	            
	            return st;
		    }
			return Status.fromSuccess();
		}
		else
		{
			// Without the user default_1 toolbar, the old file under the application's
			// subdirectory is converted with CHANGED_APP. If that file is also missing, the step
			// succeeds with nothing to do.
			previousToolbarPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar
					  + appName + File.separatorChar + "ru.telbeza.core.application.geopad.toolbar.ToolbarModel.default.xml";
			File f = new File(previousToolbarPath);
			return f != null && f.exists() ? updateToolbarCommand(CHANGED_APP, previousToolbarPath, newToolbarPath, false)
					: Status.fromSuccess();
		}
	}

	/**
	 * update the command association file for admin users
	 * 
	 * @return Status
	 */
	public static Status updateCommandAssociationAdmin()
	{
		// admin part
		File newComAssFile = VersionedGBeanUtils.getLastExistingVersion(CommandAssociationConfig.SHARED_PATH);
		// If any versioned admin association file exists, nothing is done. Otherwise the
		// unversioned source, resolved to its last version, is rewritten with CHANGED_APP into the
		// "_1.0." name.
		if (newComAssFile == null)
		{
			String path = CommandAssociationConfig.SHARED_PATH;
			path = path.replace("_1.", "_1." + 0 + ".");
			newComAssFile = new File(path);

			path = CommandAssociationConfig.SHARED_PATH;
			path = path.replace("_1.", ".");
			path = lastExistingVersionPath(path);
			return updateCommandAssociation(path, newComAssFile.getAbsolutePath(), true);
		}
		else
		{
			return Status.fromSuccess(); 
		}
    }

	/**
     * Update the command association file for user
     * 
     * @param productName the product name
     * 
     * @return Status
     */
	public static Status updateCommandAssociationUser(String productName)
	{
		String previousComAssPath;
		String newComAssPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar
				  + "ru.telbeza.core.business.application.CommandAssociationConfig.default_1.xml";

		// The user association target is default_1 and the source is the unversioned default file.
		// An existing target or a missing source is success without work.
		File newComAssFile = new File(newComAssPath);
		if (newComAssFile != null && newComAssFile.exists())
		{
			return Status.fromSuccess();
		}
		else
		{
			previousComAssPath = IOConfigBuilder.instance().getRoot().getAbsolutePath() + File.separatorChar + productName + File.separatorChar
					  + "ru.telbeza.core.business.application.CommandAssociationConfig.default.xml";

			File f = new File(previousComAssPath);
			return f != null && f.exists() ? updateCommandAssociation(previousComAssPath, newComAssPath, false)
					: Status.fromSuccess();
		}

	}

	/**
     * update the toolbar commands
     * 
     * @param appToChange Toolbar migration info
     * @param previousToolbarPath backup file
     * @param newToolbarPath new file to write
     * @param admin give the mode : admin or user
     * 
     * @return Status
     */
	@SuppressWarnings("unchecked")
	private static Status updateToolbarCommand(Map<String, String> appToChange, 
			String previousToolbarPath, String newToolbarPath, boolean admin)
	{              
		File migrationMarker = null;
		if (!admin && appToChange == CHANGED_APP)
		{
			// The user toolbar class-name migration runs once. When the marker exists in the ".migrations"
			// directory, the method returns success without reading any file.
			migrationMarker = new File(migrationMarkersDir, "ToolbarItemClassNameRefactoring");
			if (migrationMarker.exists())
			{
				return Status.fromSuccess();
			}
		}
        
		Document doc = null;
		// Only keys of appToChange are eligible, but the replacement text always comes from
		// CHANGED_APP. That is why CHANGED_SHELL keys must appear there too.
		List<String> changedAppName = new ArrayList<String>(appToChange.keySet());
		File previousToolbarFile = new File(previousToolbarPath);
	    try 
	    {
            doc = loadXML(previousToolbarFile);
            Element root = doc.getRootElement();

            Namespace ns = root.getNamespace();
            
            Element list;
            if (admin)
            {
                list = root.getChild("gbean-list", ns);
            }
            else
            {
            	Element config = root.getChild("gbean", ns);
                list = config.getChild("gbean-list", ns);
            }
            
            for (Element e : (List<Element>)list.getChildren())
            {
				String appName;
            	Element str = e.getChild("string", ns);
                
                if (str != null)
                {
                	String text = str.getText();
                    if (text != null)
                    {
                    	// The toolbar item class in the element's first "string" child is moved
                    	// from the old toolbar package to the new component package.
                    	if (text.equals("ru.telbeza.core.application.geopad.toolbar.CommandItem"))
                    	{
                    	    str.setText("ru.telbeza.core.component.toolbar.CommandItem");
                    	}
                    }
                }
                
                Element gbeanElement = e.getChild("gbean", ns);
                if (gbeanElement != null)
                {
                    Element appElement = gbeanElement.getChild("string", ns);
                    if (appElement != null)
                	{
                		String app = appElement.getText();
                		if (app != null)
                		{
                			int pos = app.lastIndexOf(".");
                            if (pos >= 0)
                            {
                            	String appPath = app.substring(0, pos);
                            	appName = app.substring(pos+1);
                            	// Example:
                            	// "ru.telbeza.core.application.geopad.command.DiffCommandBuilder"
                            	// splits into the path and "DiffCommandBuilder". That name is a
                            	// key, so the text becomes
                            	// "ru.telbeza.core.component.command.DiffCommandBuilder". Names
                            	// outside the old command prefix are left unchanged.
                            	if (appPath.startsWith("ru.telbeza.core.application.geopad.command"))
                        		{
                            	    if (changedAppName.contains(appName))
                        		    {
                            	        // update the xml file with the new class package
                            	        appElement.setText(CHANGED_APP.get(appName));
                        		    }
                        		}
                            }
                		}
                	}
                }
            }
	    }
	    catch (Exception ex)
	    {
           	// Any parse or structure error becomes an IO_ERROR Status naming only the source path;
           	// the exception detail is not kept.
           	return Status.fromErrorType(Translator.translate("FAILED_TO_LOAD") + " " + previousToolbarPath, Status.IO_ERROR);
	    }
		
	    File newToolbarFile = new File(newToolbarPath);
	    try 
	    {
            // The target is written from the fully patched tree. A write failure is logged and
            // reported as an IO_ERROR naming the target.
            dumpXML(doc, newToolbarFile);
		} 
	    catch (IOException ex)
	    {
            LOGGER.error("Failed to patch Toolbar file", ex);
           	return Status.fromErrorType(Translator.translate("FAILED_TO_CREATE") + " " + newToolbarPath, Status.IO_ERROR);
	    }
        // the migration marker is only written for user files
        if (!admin && migrationMarker != null)
        {
            try 
            {
                migrationMarker.createNewFile();
            } 
            catch (IOException ex)
            {
                return Status.fromException(ex);
            }
        }
        return Status.fromSuccess();
	}
	
	/**
     * does nothing, always returns success
     * 
     * @param appToChange Tapes migration info
     * @param previousToolbarPath backup file
     * @param newToolbarPath new file to write
     * @param admin give the mode : admin or user
     * 
     * @return Status
     */
	@SuppressWarnings("unchecked")
	private static Status updateTapesCommand(Map<String, String> appToChange, String previousToolbarPath, String newToolbarPath, boolean admin)
	{      
		return Status.fromSuccess();  
	}
	
	/**
     * Update the command association file
     * 
     * @param previousComAssPath backup file
     * @param newComAssPath new file to write
     * @param admin give the mode : admin or user
     * 
     * @return Status
     */
	@SuppressWarnings("unchecked")
	private static Status updateCommandAssociation(String previousComAssPath, String newComAssPath, boolean admin)
	{
		Document doc = null;
		// Every command gbean in every association's inner gbean-list is checked. Its first
		// "string" child is rewritten with the same prefix and key rule that the toolbar migration
		// uses.
		List<String> changedAppName = new ArrayList<String>(CHANGED_APP.keySet());
		File previousComAssFile = new File(previousComAssPath);
		try 
		{
            doc = loadXML(previousComAssFile);
			Element root = doc.getRootElement();

			Namespace ns = root.getNamespace();
            
			Element list;
            if (admin)
            {
                list = root.getChild("gbean-list", ns);
            }
            else
            {
            	Element config = root.getChild("gbean", ns);
                list = config.getChild("gbean-list", ns);
            }
            
			for (Element e : (List<Element>)list.getChildren())
			{
				Element gbeanListElement = e.getChild("gbean-list", ns);
				for (Element gbean : (List<Element>)gbeanListElement.getChildren())
				{
					Element appElement = gbean.getChild("string", ns);
					if (appElement != null)
					{
						String app = appElement.getText();
						if (app != null)
						{
							int pos = app.lastIndexOf(".");
							if (pos >= 0)
							{
								String appPath = app.substring(0, pos);
								String appName = app.substring(pos+1);
								if (appPath.startsWith("ru.telbeza.core.application.geopad.command"))
								{
									if (changedAppName.contains(appName))
									{
										// update the xml file with the new class package
										appElement.setText(CHANGED_APP.get(appName));
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure while reading or walking the tree becomes an IO_ERROR Status naming the
			// source path. Nothing is written in that case.
			return Status.fromErrorType(Translator.translate("FAILED_TO_LOAD") + " " + previousComAssPath, Status.IO_ERROR);
		}

		File outFile = new File(newComAssPath);
		try {
            dumpXML(doc, outFile);
		} 
		catch (IOException ex)
		{
            LOGGER.error("Failed to patch CommandAssociationConfig file", ex);
        	return Status.fromErrorType(Translator.translate("FAILED_TO_CREATE") + " " + newComAssPath, Status.IO_ERROR);
		}

		return Status.fromSuccess();  
	}
	
	/**
	 * Copies the whole input into output through NIO channels, starting at position 0. Failures
	 * are only logged, and the method returns normally either way, so a caller cannot tell whether
	 * the copy happened.
	 */
	public static void copy(File input, File output)
	{
		try
		{
			FileChannel sourceChannel = new FileInputStream(input).getChannel();
			FileChannel destinationChannel = new FileOutputStream(output).getChannel();
	
			sourceChannel.transferTo(0, sourceChannel.size(),
					destinationChannel);
	
			sourceChannel.close();
			destinationChannel.close();
		}
		catch (FileNotFoundException ex)
		{
			LOGGER.error("Cannot find the files: " + input + " or " + output, ex);
		}
		catch (IOException ex)
		{
			LOGGER.error("Exception in the copy between the files: " + input + " and " + output, ex);
		}
	}
	
    public static Document loadXML(File f) throws JDOMException, IOException
    {
        // The Xerces SAX parser is named explicitly and must be on the classpath. Validation
        // requested in the constructor is switched off on the next line, so DTDs are not enforced.
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
        builder.setValidation(false);
        // external entities are not resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Parses the whole file into an in-memory JDOM document. Parse errors surface as
        // JDOMException and read errors as IOException.
        return builder.build(f);
    }
    
    public static void dumpXML(Document doc, File f) throws IOException {
        // Pretty-printed output always uses "\n" as the line separator, whatever the platform, so
        // migrated files look the same everywhere.
        Format format = Format.getPrettyFormat();
        format.setLineSeparator("\n");
        XMLOutputter serializer = new XMLOutputter(format);
        FileOutputStream out = null;
    	// The file at f's absolute path is truncated and overwritten; no backup is made here.
    	// Callers choose a new versioned path when the previous content must survive.
    	out = new FileOutputStream(f.getAbsolutePath());
        serializer.output(doc, out);
        out.flush();
        out.close();
    }
}
