/*
 * Opens one or more files with a command chosen from the command association configuration by the
 * extension of the first path. Both static methods build a child GDContext of the caller's context
 * and register in it a lazy URI selection over the given paths and a file-based data source rooted
 * at the first file's folder. They then build the chosen CommandBuilder against that context and
 * return the Status of its execution. defaultOpenCommand always takes the first associated
 * builder, while openCommand takes the one whose label matches an application name and otherwise
 * falls back to the first. Most failures are logged and returned as error Status values.
 */
package ru.telbeza.planner.component.production.controller;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.protocols.file.FileDBConfig;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.file.FileURIConfig;
import ru.telbeza.core.business.io.protocols.file.FileURIEncoder;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.utils.Translator;

/**
 * Open a document file with the default application defined in the CommandAssociationConfig
 */
public abstract class DefaultOpenCommand {
	private static final Logger LOGGER = Logger.getLogger(DefaultOpenCommand.class);

	/**
	 * An error Status is returned before any context is built when the list is null or empty. Only
	 * the first path decides the format, so every path in the list is encoded with that first
	 * path's format.
	 */
	public static Status defaultOpenCommand(
			ContextI 				context,
			final List<String> 		filePath
	) {
		// The file path should be set
		if (filePath == null || filePath.size() <= 0) {
			final String msg = "Cannot open the file, the file path is empty.";
			LOGGER.error(msg);
			return Status.fromError("The file path is empty.");
		}
		
		// Get the extension of the file path
		GDContext ctx = new GDContext();
		ctx.setParentContext(context);
		// The extension is the text after the last dot. For example, "plan.v2.xls" gives pos 7 and
		// extension "xls", and a path with no dot fails here.
		int pos = filePath.get(0).lastIndexOf('.');
		if (pos < 0) {
			final String msg = "Cannot get the extension of the file";
			LOGGER.error(msg);
			return Status.fromError(msg);
		}
		final String extension = filePath.get(0).substring(pos + 1);
		// Only the name part of the format is filled in, and it is the key passed with the file
		// protocol to look up associations.
		final IOFormat format = new IOFormat(extension, "", null, null);
		
		// Get the association
		CommandAssociationConfig commandAssConfig = ctx.getInput(CommandAssociationConfig.class);
		// A null or empty result is handled only at the execution step, after the selection and
		// data source have been registered.
		List<CommandBuilder> commands = commandAssConfig.getCommandListAssociation(
				FileProtocol.instance(),
				format);
		
		// Create an uri selection
		SelectionI<URI> uriSelection = new SelectionI<URI>() {
			// Multiple selection
			public List<URI> getMultipleSelection() {
				List<URI> uriList = new ArrayList<>(filePath.size());
				for (String path : filePath) {
					FileURIConfig config = new FileURIConfig();
					config.setFilePath(path);
					config.setFormat(format);
					uriList.add(
							FileURIEncoder.instance().encode(config)
							);
				}
				
				return uriList;
			}
			// Selection count
			public int getSelectionCount() {
				return filePath.size();
			}
			// Single selection
			public URI getSingleSelection() {
				// The single selection is the first path, the same one used for the format and the
				// data source.
				FileURIConfig config = new FileURIConfig();
				config.setFilePath(filePath.get(0));
				config.setFormat(format);
				return FileURIEncoder.instance().encode(config);
			}
		};
		ctx.registerInput(SelectionI.class, uriSelection);
		
		// Register the data source
		FileDBConfig fileDB = new FileDBConfig();
		// The data source location is the parent directory of the first path. File.getParent gives
		// null for a bare file name with no directory part.
		fileDB.setLocation(new File(filePath.get(0)).getParent());
		DBDataSource dbSource = null;
		try {
			dbSource = new DBDataSource(fileDB);
		} catch (IOException e) {
			LOGGER.error("Cannot create datasource", e);
			return null;
		}
		ctx.registerInput(DataSourceI.class, dbSource);

		// Execute the command
		if (commands!= null && commands.size() > 0) {
			// Use the first command, suppose it is the default one
			CommandBuilder defaultCmd = commands.get(0);
			
			// buildCommand may give null, which is reported with a translated message naming the
			// extension.
			CommandI cmd = defaultCmd.buildCommand(ctx);
			if (cmd == null) {
				String msg = Translator.translate("CANNOT_GET_ASSOCIATION") + "'" + extension + "'";
				LOGGER.error(msg);
				return Status.fromError(msg);
			} else {
				return cmd.execute();
			}
		} else {
			LOGGER.error("No command found for the format: " + format.getName());
			return Status.fromError("No command found for the format: " + format.getName());
		}
	}

	/**
	 * Follows the same flow as defaultOpenCommand, except that the builder is chosen by appName
	 * among those associated with the extension.
	 */
	public static Status openCommand(
			ContextI 				context,
			final List<String> 		filePath,
			String 					appName)
			{
		// The file path should be set
		if (filePath == null || filePath.size() <= 0) {
			final String msg = "Cannot open the file, the file path is empty.";
			LOGGER.error(msg);
			return Status.fromError("The file path is empty.");
		}
		
		// Get the extension of the file path
		GDContext ctx = new GDContext();
		ctx.setParentContext(context);
		int pos = filePath.get(0).lastIndexOf('.');
		if (pos < 0) {
			final String msg = "Cannot get the extension of the file";
			LOGGER.error(msg);
			return Status.fromError(msg);
		}
		final String extension = filePath.get(0).substring(pos + 1);
		final IOFormat format = new IOFormat(extension, "", null, null);
		
		// Get the association
		CommandAssociationConfig commandAssConfig = ctx.getInput(CommandAssociationConfig.class);
		List<CommandBuilder> commands = commandAssConfig.getCommandListAssociation(
				FileProtocol.instance(),
				format);
		
		// Create an uri selection
		SelectionI<URI> uriSelection = new SelectionI<URI>() {
			// Multiple selection
			public List<URI> getMultipleSelection() {
				List<URI> uriList = new ArrayList<>(filePath.size());
				for (String path : filePath) {
					FileURIConfig config = new FileURIConfig();
					config.setFilePath(path);
					config.setFormat(format);
					uriList.add(
							FileURIEncoder.instance().encode(config)
							);
				}
				
				return uriList;
			}
			// Selection count
			public int getSelectionCount() {
				return filePath.size();
			}
			// Single selection
			public URI getSingleSelection() {
				FileURIConfig config = new FileURIConfig();
				config.setFilePath(filePath.get(0));
				config.setFormat(format);
				return FileURIEncoder.instance().encode(config);
			}
		};
		ctx.registerInput(SelectionI.class, uriSelection);
		
		// Register the data source
		FileDBConfig fileDB = new FileDBConfig();
		fileDB.setLocation(new File(filePath.get(0)).getParent());
		DBDataSource dbSource = null;
		try {
			dbSource = new DBDataSource(fileDB);
		} catch (IOException e) {
			LOGGER.error("Cannot create datasource", e);
			return null;
		}
		ctx.registerInput(DataSourceI.class, dbSource);

		// Execute the command
		if (commands!= null && commands.size() > 0) {
			// Use the first command, suppose it is the default one
			CommandBuilder defaultCmd = commands.get(0);
			// The search stops at the first builder whose label equals appName, and with no match
			// the first builder is kept. For example, with labels [Viewer, Editor], appName
			// "Editor" selects index 1 while "Other" keeps index 0.
			for (int ii = 0; ii < commands.size(); ii ++)  {
				if (commands.get(ii).getLabel().equals(appName)) {
					defaultCmd = commands.get(ii);
					break;
				}
			}
			
			CommandI cmd = defaultCmd.buildCommand(ctx);
			if (cmd == null) {
				String msg = Translator.translate("CANNOT_GET_ASSOCIATION") + "'" + extension + "'";
				LOGGER.error(msg);
				return Status.fromError(msg);
			} else {
				return cmd.execute();
			}
		} else {
			LOGGER.error("No command found for the format: " + format.getName());
			return Status.fromError("No command found for the format: " + format.getName());
		}
	}

}
