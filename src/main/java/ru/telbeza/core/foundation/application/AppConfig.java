/*
 * Describes how to run an external application as typed properties in StaticConfig: a command
 * path, launch and open argument strings, multi-selection behavior, execution directory and a
 * version label. Each constructor registers every key with its property type; the copy constructor
 * reads values from a GBeanI and fills missing enum values with defaults. The version label acts
 * as identity, since toString returns it and equals compares nothing else. A separate shared flag,
 * kept outside the properties, is copied by clone and the copy constructor.
 */
package ru.telbeza.core.foundation.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * Gives an application configuration
 */
public class AppConfig extends StaticConfig implements Launchable, Cloneable
{
	public static enum ExecutionDirectory
	{
		@UserFriendlyName("Project Root")
		ProjectRoot,
		
		@UserFriendlyName("Current Directory")
		CurrentDirectory,
		
		@UserFriendlyName("First directoy with a .gvtProject")
		SubDirectory
	}
	
	public static enum MultiSelectionBehavior
	{
		@UserFriendlyName("Only use the first selected element")
		FirstSelectedElement,
		
		@UserFriendlyName("Run command for each selected element")
		RunCommandForEach,
		
		@UserFriendlyName("Run command once, separate arguments with blanks")
		RunCommandOnce
	}
	
	public static String APPLICATION_VERSION_KEY = "Version";
	public static String APPLICATION_OPEN_ARGS_KEY = "Arguments when opening resource";
	public static String APPLICATION_LAUNCH_ARGS_KEY = "Arguments when launching app alone";
	public static String APPLICATION_IS_MULTI_INPUT_OLD = "Can open several resources";
	public static String APPLICATION_IS_MULTI_INPUT = "Multi-selection behavior";
	public static String APPLICATION_COMMAND_KEY = "Command";
	public static String APPLICATION_EXEC_DIR_KEY = "Execution Directory";
	
	public static String APPLICATION_VERSION_DEFAULT_NAME = "Default";
	
	/**
	 * The five keys getKeys yields, in this order; the version key is not among them.
	 */
	private static List<String> keyList = new ArrayList<String>(5);
	static
	{
		keyList.add(APPLICATION_COMMAND_KEY);
		keyList.add(APPLICATION_LAUNCH_ARGS_KEY);
		keyList.add(APPLICATION_OPEN_ARGS_KEY);
		keyList.add(APPLICATION_IS_MULTI_INPUT);
		keyList.add(APPLICATION_EXEC_DIR_KEY);		
	}
	
	private boolean shared_ = false; // whether or not the configuration is local or shared within the guitarea
	
	public AppConfig(){
		// Defaults are an empty command and empty arguments, FirstSelectedElement, ProjectRoot and
		// the "Default" version.
		this("", "", "", MultiSelectionBehavior.FirstSelectedElement, ExecutionDirectory.ProjectRoot, APPLICATION_VERSION_DEFAULT_NAME);
	}
	
	public AppConfig(String appCommand, String argsLaunch, String argsOpen, MultiSelectionBehavior multiInput, ExecutionDirectory execDir, String version)
	{
		setProperty(APPLICATION_COMMAND_KEY, appCommand, PropertyTypes.PATH_TO_FILE);
		// Both argument keys get a custom type bound to AppArgsPropertyEditor, so they are edited
		// with its properties helper.
		setProperty(APPLICATION_LAUNCH_ARGS_KEY, argsLaunch, PropertyTypes.createCustomPropertyType(AppArgsPropertyEditor.class, ""));
		setProperty(APPLICATION_OPEN_ARGS_KEY, argsOpen, PropertyTypes.createCustomPropertyType(AppArgsPropertyEditor.class, ""));
		setProperty(APPLICATION_IS_MULTI_INPUT, multiInput, PropertyTypes.createEnumPropertyType(MultiSelectionBehavior.class));
		setProperty(APPLICATION_EXEC_DIR_KEY, execDir, PropertyTypes.createEnumPropertyType(ExecutionDirectory.class));
		setProperty(APPLICATION_VERSION_KEY, version, PropertyTypes.STRING);
	}
	
	/**
	 * Constructor by copy
	 */
	public AppConfig(GBeanI gbean, boolean shared)
	{
		String appCommand = gbean.getString(APPLICATION_COMMAND_KEY);
		String launchArgs = gbean.getString(APPLICATION_LAUNCH_ARGS_KEY);
		String openArgs   = gbean.getString(APPLICATION_OPEN_ARGS_KEY);
		
		// If null, use default
		ExecutionDirectory execDir = (ExecutionDirectory) gbean.getProperty(APPLICATION_EXEC_DIR_KEY);
		if (execDir == null)
		{
			execDir = ExecutionDirectory.ProjectRoot;
		}
	
		MultiSelectionBehavior multiInput = (MultiSelectionBehavior) gbean.getProperty(APPLICATION_IS_MULTI_INPUT);
		if (multiInput == null)
		{
			multiInput = MultiSelectionBehavior.FirstSelectedElement;
		}
		
		// The version is copied as it stands, with no default applied, unlike the two enum values
		// above.
		String version = gbean.getString(APPLICATION_VERSION_KEY);
		
		// copy the app
		setProperty(APPLICATION_COMMAND_KEY, appCommand, PropertyTypes.PATH_TO_FILE);
		// Here the argument keys get the plain STRING type, unlike the main constructor, which
		// attaches AppArgsPropertyEditor.
		setProperty(APPLICATION_LAUNCH_ARGS_KEY, launchArgs, PropertyTypes.STRING);
		setProperty(APPLICATION_OPEN_ARGS_KEY, openArgs, PropertyTypes.STRING);
		setProperty(APPLICATION_IS_MULTI_INPUT,	multiInput,	PropertyTypes.createEnumPropertyType(MultiSelectionBehavior.class));
		setProperty(APPLICATION_EXEC_DIR_KEY, execDir,	PropertyTypes.createEnumPropertyType(ExecutionDirectory.class));
		setProperty(APPLICATION_VERSION_KEY, version, PropertyTypes.STRING);
		
		// The shared flag comes from the parameter, not from the gbean.
		setShared(shared);
	}
	
	public AppConfig clone()
	{
		ExecutionDirectory execDir = getApplicationExecutionDir();
		
		if (execDir == null)
		{
			execDir = ExecutionDirectory.ProjectRoot;
		}
		// clone goes through the main constructor, so a copy of a config made by the copy
		// constructor gets the AppArgsPropertyEditor types back for its argument keys.
		AppConfig appConfig = new AppConfig(
				getApplicationCommand(),
				getApplicationLaunchArguments(),
				getApplicationOpenArguments(),
			    getApplicationMultiInputBehavior(),
			    execDir,
			    getApplicationVersion());
		// shared_ is not a property, so it must be copied separately.
		appConfig.setShared(isShared());
		return appConfig;
	}
	
	public String getLaunchCommandString()
	{
		// Command and launch arguments are joined by one space, e.g. "app" and "-x" give "app -x";
		// empty arguments leave a trailing space.
		return getApplicationCommand()+' '+getApplicationLaunchArguments();
	}
	
	/**
	 * Set the app config properties
	 */
	public void setApplicationCommand(String appCommand)
	{
		setProperty(APPLICATION_COMMAND_KEY, appCommand);
	}
	
	public void setApplicationVersion(String version)
	{
		setProperty(APPLICATION_VERSION_KEY, version);
	}
	
	public void setApplicationExecutionDir(ExecutionDirectory execDir)
	{
		setProperty(APPLICATION_EXEC_DIR_KEY, execDir);
	}
	
	public void setApplicationLaunchArguments(String launchArgs)
	{
		setProperty(APPLICATION_LAUNCH_ARGS_KEY, launchArgs);
	}
	
	public void setApplicationOpenArguments(String openArgs)
	{
		setProperty(APPLICATION_OPEN_ARGS_KEY, openArgs);
	}
	
	public void setApplicationIsMultiInputBehavior(MultiSelectionBehavior multiInput)
	{
		setProperty(APPLICATION_IS_MULTI_INPUT, multiInput);
	}
	
	public String getApplicationCommand()
	{
		return (String) getProperty(APPLICATION_COMMAND_KEY);
	}
	
	public ExecutionDirectory getApplicationExecutionDir()
	{
		return (ExecutionDirectory) getProperty(APPLICATION_EXEC_DIR_KEY);
	}
	
	public String getApplicationLaunchArguments()
	{
		return (String) getProperty(APPLICATION_LAUNCH_ARGS_KEY);
	}
	
	public String getApplicationOpenArguments()
	{
		return (String) getProperty(APPLICATION_OPEN_ARGS_KEY);
	}
	
	public MultiSelectionBehavior getApplicationMultiInputBehavior()
	{
		return (MultiSelectionBehavior) getProperty(APPLICATION_IS_MULTI_INPUT);
	}
	
	public String getApplicationVersion()
	{
		return (String) getProperty(APPLICATION_VERSION_KEY);
	}
	
	public String toString()
	{
		return getApplicationVersion();
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof AppConfig)
		{
			AppConfig appConfig = (AppConfig) obj;
			// Two configs are equal when their version strings are equal, whatever their other
			// properties hold.
			if (getApplicationVersion().equals(appConfig.getApplicationVersion()))
			{
				return true;
			}
		}
		return false;
	}
	
	public void setShared(boolean shared)
	{
		shared_ = shared;
	}
	
	/**
	 * @return the shared_, i.e. the config belongs to the guitarea if true then the edition of one app
	 *         modified the configuration of all the apps sharing the guitarea; if false then just one app
	 *         in the guitarea is modified
	 */
	public boolean isShared()
	{
		return shared_;
	}
	
	public Iterator<String> getKeys()
	{
		// Iterates the static key list shared by all instances.
		return keyList.iterator();
	}
}
