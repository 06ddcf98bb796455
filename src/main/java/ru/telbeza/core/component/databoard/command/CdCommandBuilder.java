/*
 * Builds an undoable change-directory command from a context that carries a URI selection, a data
 * source and a data board. Both isApplicableTo and buildCommand use Input to turn the single
 * selected URI into a File, accepting it only when it has the file scheme and names an existing
 * directory. Executing writes the directory's absolute path to the data source config's "Location"
 * property, commits the config and then tells the board's model and controller so the view
 * reloads. Undo repeats the same steps with the location read at execute time.
 */
package ru.telbeza.core.component.databoard.command;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.DataBoardCtrl;
import ru.telbeza.core.component.databoard.DataBoardModel;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.utils.Translator;

public class CdCommandBuilder extends CommandBuilder{
	private static final Logger LOGGER = Logger.getLogger(CdCommandBuilder.class);

	public CdCommandBuilder() {
		init(); 
	}

	@Override
	public boolean isApplicableTo(ContextI context) {		
		// A new Input is built on each call, so applicability comes down to the null, existence
		// and directory checks on the file found at that moment.
		Input input = new Input(context);
		File file = input.getFile(); 
		return isValid(file);
	}

	@Override
	public CommandI buildCommand(ContextI context) {
		Input input = new Input(context);
		File file = input.getFile(); 

		// A null file covers a missing context input, no single selection, or a URI whose public
		// form is not a file URI.
		if (file == null)
			return null;
		try{
			// The constructor checks isValid again, so a directory removed since isApplicableTo
			// makes it throw; that is logged and null is returned.
			return new CdCommand(file, input.dataSource, input.dataBoard);	
		}
		catch(Exception e){
			LOGGER.error("Failed to change directory from " + input.dataSource.getName() +
					" to " + file, e);
		}
		return null;
	}

	private void init() {
		setLabel("Cd");
		setDescription(Translator.translate("CHANGE_DIRECTORY"));
	}

	private boolean isValid(File file) {
		return file != null && file.exists() && file.isDirectory();
	}

	@Override
	public KeyStroke getKeyStroke() {
		return  null;
	}

	private static class Input{

		SelectionI<URI> selection;
		DataSourceI dataSource;
		DataBoard dataBoard; 

		@SuppressWarnings("unchecked")
		Input(ContextI context){
			selection = context.getInput(SelectionI.class);
			dataSource = context.getInput(DataSourceI.class);
			dataBoard = context.getInput(DataBoard.class);
		}

		File getFile(){
			
			// All three inputs must be present, so a context without a data board yields null even
			// when the selection itself is usable.
			if (selection==null || dataSource == null || dataBoard == null)
				return null;
			URI uri = selection.getSingleSelection(); 
			if (uri == null)
				return null;
			
			// The selection is mapped to its public URI before the scheme test, which ignores
			// case: "FILE:/tmp/x" becomes a File, while an http URI gives null.
			uri = IOBuilder.instance().getPublicURI(uri);  	
			return uri.getScheme().equalsIgnoreCase("file")? new File(uri): null;

		}


	}

	private class CdCommand implements CommandI{

		private File directoryFile_;
		private String previousDirectoryPath_;
		private DataSourceI dataSource_;
		private DataBoard dataBoard_; 

		public CdCommand(File newDirectoryFile, DataSourceI dataSource, DataBoard dataBoard) throws Exception{
			directoryFile_ = newDirectoryFile;
			
			dataSource_ = dataSource;
			dataBoard_ = dataBoard;

			if(!isValid(directoryFile_))
				throw new Exception("The file path is not a directory.");
		}


		@Override
		public Status execute() {			
			ConfigI config = dataSource_.getConfig();
			// previousDirectoryPath_ is only set here, so execute must run before undo, and undo
			// returns to the location that was current just before the most recent execute.
			previousDirectoryPath_ = (String)config.getProperty("Location");
			return goTo(directoryFile_.getAbsolutePath());
		}

		/**
		 * Sets and commits the location, then updates the view.
		 */
		private Status goTo(String path) {
			// The property is written before the commit is tried, and a failed commit returns an
			// error status without notifying the model or controller.
			dataSource_.getConfig().setProperty("Location", path);
			try {
				dataSource_.commitConfig();
			} catch (IOException e) {
				LOGGER.error(e.getMessage());
				return Status.fromError(e.getMessage());
			}
			//Update the view
			((DataBoardModel)dataBoard_.getModel()).notify("Source configuration has changed");
			((DataBoardCtrl)dataBoard_.getController()).send("source config has changed", dataBoard_);
			return Status.fromSuccess();
		}

		@Override
		public boolean isUndoable() {
			return true;
		}

		@Override
		public Status undo() {
			return goTo(previousDirectoryPath_);
		}

		@Override
		public Object[] getInput() {
			// The path is reported as the File was given, not the absolute form that execute
			// stores.
			return new Object[]{directoryFile_.getPath(),dataSource_};
		}

		@Override
		public Object getOutput() {
			return null;
		}



	}

}
