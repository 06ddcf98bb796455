package ru.telbeza.core.foundation.application;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.implementations.PublicURISelection;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyResolver;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.model.SelectionI;

public class ApplicationCommandBuilder extends CommandBuilder
{
	public static final String APP_NAME = "Application name"; //$NON-NLS-1$
	public static final String APP_ID = "Application ID";	//$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(ApplicationCommandBuilder.class);

	// encloses each value of a selected resource in the command line: no argument of a process can hold it
	private static final char VALUE_MARK = '\0';
	
	// le commandbuilder ne garde que le nom et l'ID de l'application
	private String appName_;
	private String appID_;

	public ApplicationCommandBuilder()
	{
		super();
	}

	/**
	 * 
	 * @see ru.telbeza.core.foundation.command.CommandBuilder#init(ru.telbeza.core.foundation.common.config.GBeanI)
	 */
	@Override
	public Status init(GBeanI config)
	{
		if ( config ==null ||
			((!config.containsKey(APP_NAME)) &&	(!config.containsKey(APP_ID))))
		{
			LOGGER.error("Invalid application command config"); //$NON-NLS-1$
			return Status.fromError("Invalid application command config");	//$NON-NLS-1$
		}
		appID_ = config.getString(APP_ID);
		appName_ = config.getString(APP_NAME);
		setLabel(appName_);
		return Status.fromSuccess();
	}

	/**
	 * @see ru.telbeza.core.foundation.command.CommandBuilder#getConfig()
	 */
	@Override
	public GBeanI getConfig()
	{
		if ((appID_ == null)||(appID_.length()<=0))
			return null;

		GBeanI bean = new GBean();
		bean.setString( APP_ID, appID_);
		bean.setString( APP_NAME, appName_ );
		return bean;
	}
	
/**
 * @see ru.telbeza.core.foundation.command.CommandBuilder#updateFromContext(ru.telbeza.core.foundation.command.ContextI)
 */
	@Override
	public Status updateFromContext(ContextI context) 
	{
		if (context == null)
		{
			return Status.fromError("No context to update."); //$NON-NLS-1$
		}
		AppConfigManager appConfigMgr = context.getInput(AppConfigManager.class);
		if (appConfigMgr != null)
		{
			GenericAppConfig gac = appConfigMgr.getGenericAppConfigFromID(appID_);
			if (gac == null)
			{
				// Try to get the application from its name.
				gac = appConfigMgr.getGenericAppConfigFromName(appName_);
			}
			if (gac == null)
			{
				return Status.fromError("The application " + appName_ + "does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			this.initApplicationConfig(gac);
			return Status.fromSuccess();
		}
		else
		{
			return Status.fromError("The Application Config Manager doesn't exist.");	//$NON-NLS-1$
		}
	}
	/**
	 * Initialise les informations de la commande à partir d'une configuration d'application.
	 * 
	 * @param config La configuration de l'application.
	 */
	public void initApplicationConfig(GenericAppConfig config)
	{
		setLabel(config.getApplicationName());

		// We only use the description if there is a version.
		String version = config.getDefaultVersion().getApplicationVersion();
		if (version != null && !version.equals("Default")) //$NON-NLS-1$
			setDescription(version);

		setImage(new ImageIcon(config.getApplicationIcon()).getImage());
		setCommandClass(config.getApplicationFamily());

		this.appName_ = config.getApplicationName();
		this.appID_ = config.getApplicationID();
	}
	/**
	 * @see ru.telbeza.core.foundation.command.CommandBuilder#isApplicableTo(ru.telbeza.core.foundation.command.ContextI)
	 */
	@Override
	public boolean isApplicableTo(ContextI context)
	{
		// To build the command we need that the application still exists in the Application Config Manager.
		AppConfigManager appCfgMgr = context.getInput(AppConfigManager.class);
		GenericAppConfig appConfig = appCfgMgr.getGenericAppConfigFromID(appID_);
		
		return (appConfig != null);
	}

	/**
	 * Construit la commande de l'application, avec les arguments resolus a partir des elements selectionnes.
	 * 
	 * @see ru.telbeza.core.foundation.command.CommandBuilder#buildCommand(ru.telbeza.core.foundation.command.ContextI)
	 */
	@Override
	public CommandI buildCommand(ContextI context)
	{
		
		DataSourceI dataSource = context.getInput(DataSourceI.class);
		Window window = context.getInput(Window.class);
		SelectionI<URI> inputURIs = context.getInput(SelectionI.class);
		if (inputURIs != null)
			inputURIs = new PublicURISelection(inputURIs);

		AppConfigManager appConfigMgr = context.getInput(AppConfigManager.class);
		if (appConfigMgr == null)
		{
			LOGGER.error("Failed to get AppConfigManager from context: " + context.getClass()); //$NON-NLS-1$
			return null;
		}
		GenericAppConfig appConfig = appConfigMgr.getGenericAppConfigFromID(appID_);
		if (appConfig == null)
		{
			LOGGER.error("Failed to get AppConfig for app ID: " + appID_); //$NON-NLS-1$
			return null;
		}

		// launch the app with the default configuration of the application
		AppConfig commandConfig = appConfig.getDefaultVersion();
		AppConfig.MultiSelectionBehavior multiInputBehavior = commandConfig.getApplicationMultiInputBehavior();
		String command = null;
		
		List<String> argsList = new ArrayList<String>();
		
		if ((inputURIs == null) || (inputURIs.getSelectionCount() == 0))
		{
			command = commandConfig.getLaunchCommandString();
		}
		else
		{
			String openArgs = commandConfig.getApplicationOpenArguments();
			ResourceInfo ri = null; 
			try
			{
				if (openArgs.length() > 0)
				{
					// Fonction qui resoud les variables systemes d'environement present dans les args indépendamment de l'input
					openArgs = PropertyResolver.resolveSysEnvProperties(openArgs);

					if (!multiInputBehavior.equals(AppConfig.MultiSelectionBehavior.RunCommandOnce))
					{
						if (multiInputBehavior.equals(AppConfig.MultiSelectionBehavior.RunCommandForEach))
						{
							for (URI uri : inputURIs.getMultipleSelection())
							{
								ri = getResourceInfo(uri);
								if (ri == null)
								{
									LOGGER.error("Cannot build the command. The Resource info for the specified uri is null: " + uri.toString()); //$NON-NLS-1$
									return null;
								}
								
								String replace = PropertyResolver.resolveProperties(markValues(ri.getMap()), openArgs);
								argsList.add(replace);
							}
						}
						else
						{
							URI uri = inputURIs.getSingleSelection();
							ri = getResourceInfo(uri);
							if (ri == null)
							{
								LOGGER.error("Cannot build the command. The Resource info for the specified uri is null: " + uri.toString()); //$NON-NLS-1$
								return null;
							}
							argsList.add(PropertyResolver.resolveProperties(markValues(ri.getMap()), openArgs));
						}
					}
					else
					{
						// Run the command once: each "each" block is replaced by the values
						// resolved for every selected item, joined by the block's separator.
						StringBuffer  buf = new StringBuffer();
						String[] eachBlocks = PropertyResolver.getEachPropertiesString(openArgs);
						List<URI> selection = inputURIs.getMultipleSelection();
						
						if (eachBlocks.length>0)
						{
							buf = new StringBuffer(openArgs);
							for (String eachB : eachBlocks)
							{
								StringBuffer replacement = new StringBuffer();
								String sep = " ";
								// an optional separator between each resolved element is given in parentheses
								int pos = eachB.indexOf('(');
								if (pos>0)
								{
									int pos2 = eachB.indexOf(')', pos);
									if ( pos2 < 0)
									{
										LOGGER.error("Cannot build the command. The each block is not written properly.\nThe character ')' is missing after each." +
										"\n -> App name: "+appConfig.getApplicationName()+
										"\n -> Command: "+commandConfig.getApplicationCommand()+
										"\n -> Open args: "+commandConfig.getApplicationOpenArguments()); //$NON-NLS-1$
										return null;
									}		
									if (pos+1<pos2)
										sep = eachB.substring(pos+1, pos2);
								}
								pos = eachB.indexOf("{");
								String properties = eachB.substring(pos+1, eachB.length()-1);
								// Look for each argument
								int count =0;
								int total = selection.size();
								for (URI uri : selection)
								{
									ri = getResourceInfo(uri);
									if (ri == null)
									{
										LOGGER.error("Cannot build the command. The Resource info for the specified uri is null: " + uri.toString()); //$NON-NLS-1$
										return null;
									}
									
									count++;
									String replace = PropertyResolver.resolveProperties(markValues(ri.getMap()), properties);
									replacement.append(replace);
									if (count<total)
										replacement.append(sep);
								}
								//now replacing each each block with the replacement strings
								buf = new StringBuffer(buf.toString().replace(eachB,replacement.toString()));
							}
							int pos = buf.toString().indexOf("%{");
							if (pos>=0) // There is an error the each was not decoded correctly
							{
								LOGGER.error("Cannot build the command. There is still a % property after decoding." +
										"\n -> App name: "+appConfig.getApplicationName()+
										"\n -> Command: "+commandConfig.getApplicationCommand()+
										"\n -> Open args: "+commandConfig.getApplicationOpenArguments()+
										"\n -> Decoded args: "+buf.toString()); //$NON-NLS-1$
								return null;
							}							
						}
						else// there are no each tag
						{
							for (URI uri : selection)
							{
								ri = getResourceInfo(uri);
								if (ri == null)
								{
									LOGGER.error("Cannot build the command. The Resource info for the specified uri is null: " + uri.toString()); //$NON-NLS-1$
									return null;
								}
								
								String replace = PropertyResolver.resolveProperties(markValues(ri.getMap()), openArgs);
								buf.append(replace);
								buf.append(" ");
							}
						}
						argsList.add(buf.toString());
					}
					command = commandConfig.getApplicationCommand();

				}
				else
				{
					command = commandConfig.getLaunchCommandString();
				}
			}
			catch (IllegalArgumentException e)
			{
				LOGGER.error("Cannot build the command: " + openArgs + " with the resourceInfo " + (ri == null ? null : ri.getProperty("URI")) +".\n Error message = " + e.getMessage());
				command = commandConfig.getLaunchCommandString();
			}
		}
		
		if (command == null)
			return null;
				
		//now that we know the command we know the execution directory
		
		File dir = null;
		AppConfig.ExecutionDirectory execDir = commandConfig.getApplicationExecutionDir();
		if (execDir.equals(AppConfig.ExecutionDirectory.ProjectRoot) || (execDir.equals(AppConfig.ExecutionDirectory.SubDirectory)))
		{
			ExecutionDirectoryProviderI execProvider = context.getInput(ExecutionDirectoryProviderI.class);
			if ((execProvider != null) && (dataSource != null) && (dataSource instanceof DBDataSource))
			{
				File f = null;
				if (execDir.equals(AppConfig.ExecutionDirectory.SubDirectory))
					f = getDirectory(dataSource);
				dir = execProvider.getExecutionDirectory(f);
			}
		}
		if (dir == null)
		{
			if ((dataSource != null) && (dataSource instanceof DBDataSource))
			{
				// execute the command in the database directory
				dir = getDirectory(dataSource);
			}
		}
		// or executing the command in the user dir
		if (dir == null)
			dir = new File(System.getProperty("user.dir")); //$NON-NLS-1$
	
		Object[] obj = context.getInput(new Class[]{ProcessExec.class});
		ProcessExec processExec;
		if (obj == null)
			processExec = new ProcessExec();
		else
			processExec = (ProcessExec)obj[0];
		
		return new ApplicationCommand(window, command, argsList, dir, processExec);
	}
	
	private ResourceInfo getResourceInfo(URI uri)
	{
		IOProtocol protocol = IOBuilder.instance().getProtocol(uri.getScheme());
		if (protocol == null)
		{
			LOGGER.error("Cannot build the command. Cannot get the protocol for the uri: " + uri.toString()); //$NON-NLS-1$
			return null;
		}
		
		DBConfig dbConfig = protocol.createDataStore(uri);
		if (dbConfig == null)
		{
			LOGGER.error("Cannot build the command. Cannot get the dbConfig for the uri: " + uri); //$NON-NLS-1$
			return null;
		}
		
		DataBase db = DataBaseManager.instance().getDataBase(dbConfig);
		if (db == null)
		{
			LOGGER.error("Cannot build the command. Cannot get the database from the dbConfig: " + dbConfig.toString()); //$NON-NLS-1$
			return null;
		}
		
		return db.getResourceInfo(uri);
	}
	/**
	 * @return the properties of a resource, each value enclosed in VALUE_MARKs so that it stays one literal piece
	 * of an argument
	 */
	private static Map<String, Object> markValues(Map<String, Object> map)
	{
		Map<String, Object> marked = new HashMap<String, Object>(map);
		for (Map.Entry<String, Object> entry : marked.entrySet())
			if (entry.getValue() != null)
				entry.setValue(VALUE_MARK + entry.getValue().toString() + VALUE_MARK);
		return marked;
	}

	private File getDirectory(DataSourceI dataSource)
	{
		File dir = null;
		DataBase db = ((DBDataSource)dataSource).getDataBase();
		String location = db.getLocation();
		File locfile = new File(location);
		if (locfile.isDirectory())
			dir = locfile;
		else
			LOGGER.error("Location " + location + " is not a valid directory on filesystem"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return dir;
	}

	private static String[] buildCommandArgv(String commandLine)
	{
		// check if custom command launcher defined
		String customLauncher = System.getProperty("command-interpreter"); //$NON-NLS-1$
		if (customLauncher != null)
			return new String[] { customLauncher, commandLine.replace(String.valueOf(VALUE_MARK), "") };

		String os = System.getProperty("os.name"); //$NON-NLS-1$
		String[] shellArgs;
		if (os.startsWith("Windows")) //$NON-NLS-1$
		{
			shellArgs = new String[] { "start", commandLine.replace(String.valueOf(VALUE_MARK), "") }; //$NON-NLS-1$
		} else
		{
			// default for Linux, macOS, *nix: the arguments the shell would give, run without a shell
			shellArgs = splitCommandLine(commandLine);
		}
		return shellArgs;
	}

	/**
	 * Splits a command line into its arguments as /bin/sh does: at blanks outside quotes, without the quotes and the
	 * escaping backslashes. A text between two VALUE_MARKs is taken as it is, blanks and quotes included.
	 */
	private static String[] splitCommandLine(String commandLine)
	{
		List<String> argv = new ArrayList<String>();
		StringBuilder arg = null;
		char quote = 0;
		boolean value = false;
		for (int i = 0; i < commandLine.length(); i++)
		{
			char c = commandLine.charAt(i);
			if (!value && quote == 0 && Character.isWhitespace(c))
			{
				if (arg != null)
					argv.add(arg.toString());
				arg = null;
				continue;
			}
			if (arg == null)
				arg = new StringBuilder();
			if (c == VALUE_MARK)
				value = !value;
			else if (value || (quote == '\'' && c != '\''))
				arg.append(c);
			else if (c == quote)
				quote = 0;
			else if (quote == 0 && (c == '\'' || c == '"'))
				quote = c;
			else if (c == '\\' && i + 1 < commandLine.length() && commandLine.charAt(i + 1) != VALUE_MARK
				&& (quote == 0 || "$`\"\\".indexOf(commandLine.charAt(i + 1)) >= 0))
				arg.append(commandLine.charAt(++i));
			else
				arg.append(c);
		}
		if (arg != null)
			argv.add(arg.toString());
		return argv.toArray(new String[0]);
	}

	/**
	 * @see ru.telbeza.core.foundation.command.CommandBuilder#getKeyStroke()
	 */
	@Override
	public KeyStroke getKeyStroke()
	{
		return null;
	}

	protected static class ApplicationCommand implements CommandI
	{
		private String executeLine_;
		private List<String> argsLine_;
		private Window ownerWindow_;
		private File file_;
		private ProcessExec processExec_;

		public ApplicationCommand(Window owner, String commandLine, List<String> args, File file, ProcessExec processExec)
		{
			this.ownerWindow_ = owner;
			this.executeLine_ = commandLine;
			this.argsLine_ = args;
			if (argsLine_.size()==0)
				argsLine_.add(" ");
			this.file_ = file;
			this.processExec_ = processExec;
		}

		/**
		 * @see ru.telbeza.core.foundation.command.CommandI#execute()
		 */
		@Override
		public Status execute()
		{
			String commandLine="";
			try
			{
				for (String args:argsLine_)
				{
					commandLine= executeLine_ +  ' ' +
					args;
					String[] shellArgs = ApplicationCommandBuilder.buildCommandArgv(commandLine);	
					processExec_.executeCommand(shellArgs, file_);
					processExec_.setTemporaryWaitCursor(ownerWindow_);
				}
			}
			catch (IOException e)
			{
				String message = "Failed to execute " + commandLine.replace(String.valueOf(VALUE_MARK), "") + ": " + e.getMessage(); //$NON-NLS-1$
				LOGGER.error(message, e);
				return Status.fromError(message);
			}

			return Status.fromSuccess();
		}

		/**
		 * @see ru.telbeza.core.foundation.command.CommandI#isUndoable()
		 */
		@Override
		public boolean isUndoable()
		{
			return false;
		}

		/**
		 * @see ru.telbeza.core.foundation.command.CommandI#undo()
		 */
		@Override
		public Status undo()
		{
			return null;
		}
		
		@Override
		public Object[] getInput()
		{
			return null;
		}
		
		@Override
		public Object getOutput()
		{
			return null;
		}
	}
}
