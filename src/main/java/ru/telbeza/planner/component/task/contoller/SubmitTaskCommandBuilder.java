/*
 * Wraps "submit" as a command that opens a job-sequence window for the models selected in a
 * production-board task view. buildCommand hands the view and this builder's description to a
 * SubmitCommand. When that command runs, it reads the view's current selection and, on success,
 * hands a map keyed by model id to a new JobSequenceView that it then shows.
 */
package ru.telbeza.planner.component.task.contoller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.task.view.ProductionBoardTaskView;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.utils.Translator;

public class SubmitTaskCommandBuilder extends CommandBuilder{

	/**
	 * View the built command reads its selection, context and process manager from; while it is
	 * null, buildCommand returns null instead of a command.
	 */
	private ProductionBoardTaskView prBrTaskView_=null;
	
	public SubmitTaskCommandBuilder(ProductionBoardTaskView prView) {
		super();
		prBrTaskView_ = prView;
	}
	@Override
	public CommandI buildCommand(ContextI context) {
		if(prBrTaskView_ != null) {
			// The builder's description is passed on as the command string the job-sequence window
			// is opened with.
			String submitCommand=getDescription();
			return new SubmitCommand(prBrTaskView_, submitCommand);
		}
		return null;
	}
	@Override
	public KeyStroke getKeyStroke() {
		return null;
	}
	@Override
	public boolean isApplicableTo(ContextI context) {
		return true;
	}
	
	/**
	 * Command that exists only to open the window: it has no input or output and cannot be undone,
	 * and its undo returns null rather than a Status.
	 */
	private static class SubmitCommand implements CommandI{


		private ProductionBoardTaskView prTaskView_;
		private String subCommand_;
		public SubmitCommand(ProductionBoardTaskView prView, String subCommand) {
			super();
			prTaskView_=prView;
			subCommand_=subCommand;
		}
		@Override
		public Status execute() {
			List<Node> models =prTaskView_.getSelectedModels();
			Component parentMask = null;
			// With nothing selected, the user gets a translated hint in a dialog over the mask's
			// root component, and a working status is returned without opening any window.
			if(models.size()==0) {//no selected models
				parentMask= (Component)prTaskView_.getMask().getRootComponent();
				JOptionPane.showMessageDialog(parentMask,
						Translator.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"), Translator.translate("INFORMATION"),
						JOptionPane.INFORMATION_MESSAGE);
				
				return Status.fromWorking();
			}

	        // Keys are model ids in decimal text and every value is null, so only the key set
	        // carries data; ids 7 and 12 give keys "7" and "12", and a repeated id collapses to
	        // one key.
	        HashMap<String, ArrayList<Profil>> prForModel = new HashMap<> ();
			for(Node mod : models) {
				int id = mod.getId();
				prForModel.put(id+"", null);
			}

			// The view's context is cast to GDContext, so any other context type throws
			// ClassCastException here.
			JobSequenceView view= new JobSequenceView(
					(GDContext)prTaskView_.getContext(),
					prTaskView_.getProcessMgr(),
					"normalJob",true,subCommand_);
			
			view.set_prForModels(prForModel);
			view.setVisible(true);
			return Status.fromSuccess();
		}

		@Override
		public Object[] getInput() {
			return null;
		}

		@Override
		public Object getOutput() {
			return null;
		}

		@Override
		public boolean isUndoable() {
			return false;
		}

		@Override
		public Status undo() {
			return null;
		}
		
	}

}
