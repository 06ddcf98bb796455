/*
 * Builds a command that refreshes the lsub configuration. The builder holds a shared check task.
 * Each command it builds takes the LsubParamMgr from the context, runs that task, and compares the
 * config file's disk timestamp with the manager's user modification date. It reloads the manager
 * when either the task or the timestamp asks for it. The command reports success when nothing
 * needed loading, when loading worked, or when the config resource was not found; any other load
 * failure is returned unchanged.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.io.File;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.utils.Translator;

public class UpdateLsubParamCommandBuilder extends CommandBuilder
{
	/**
	 * LsubCheckTask : checks for update on disk and asks for loading if needed. 
	 */
	private CheckModifLsubConfigTask lsubCheckTask_;
	
	public UpdateLsubParamCommandBuilder(CheckModifLsubConfigTask lsubCheck) 
	{
		init();
		lsubCheckTask_ = lsubCheck;
	}
	
	/**
	 * Every context is accepted.
	 */
	public boolean isApplicableTo(ContextI context) 
	{
		return true;
	}
	
	public CommandI buildCommand(ContextI context) 
	{
		LsubParamMgr lsubParamMgr = context.getInput(LsubParamMgr.class);
		return new UpdateLsubParamCommand(lsubParamMgr);
	}
	
	private void init() 
	{
		setLabel(Translator.translate("UPDATE_COMMANDS"));
		setDescription(Translator.translate("UPDATE_THE_COMMANDS_FROM_THE_ADMINISTRATION_CONFIG"));
	}
	
	public KeyStroke getKeyStroke() 
	{
		return null; 
	}
	
	private class UpdateLsubParamCommand implements CommandI 
	{
		private LsubParamMgr lsubParamMgr_;
		
		UpdateLsubParamCommand(LsubParamMgr lsubParamMgr) 
		{
			lsubParamMgr_ = lsubParamMgr; 
		}
		
		public Status execute() 
		{
			// check lsub config on disk and reload it if needed
			
			Status status;
			// check for update on disk
			lsubCheckTask_.run();
			
			
			// The task has already run at this point, so reloadLsub below reflects this check. The
			// path is built from the manager and its config store. File.lastModified gives 0 for a
			// missing file, so a missing file never forces a user reload unless the stored date is
			// below 0.
			File configFile = new File(IOConfigBuilder.instance().buildConfigPath(lsubParamMgr_, lsubParamMgr_.getConfigStore()));
			boolean userReload = false;
			long modifDate = configFile.lastModified();
			if (lsubParamMgr_.getUserLastModificationDate() < modifDate) 
				userReload = true;
			
			status = Status.fromSuccess();
			if (lsubCheckTask_.reloadLsub() || userReload) 
			{
				//load new config
				status = lsubParamMgr_.load();
				// By operator precedence this reads as isOK or (failed with RESOURCE_NOT_FOUND).
				// In both cases the task's modification date is reset and the command reports
				// success, so a missing config is not treated as an error.
				if (status.isOK() || status.hasFailed() && status.getErrorType()==Status.RESOURCE_NOT_FOUND)
				{	
					lsubCheckTask_.resetModificationDate();
					status = Status.fromSuccess();
				}
			}	
			return status;
		}
				
		public boolean isUndoable() 
		{   
			return false;
		}
		
		public Status undo() 
		{
			return null;
		}
		
		public Object[] getInput() 
		{
			return new Object[] {};
		}
		
		public Object getOutput() 
		{
			return null;
		}
	}
}
