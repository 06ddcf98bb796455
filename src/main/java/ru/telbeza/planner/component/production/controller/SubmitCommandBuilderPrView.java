/*
 * Builds a submit command for a production view rather than a board. The command fetches the
 * view's controller and hands the submission to submitJobs, passing the builder's description as
 * the command string. No dialogs are shown here; the controller's integer result alone decides the
 * returned Status.
 */
package ru.telbeza.planner.component.production.controller;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.component.production.view.ProductionViewView;
import ru.telbeza.utils.Translator;

public class SubmitCommandBuilderPrView extends CommandBuilder{
    private ProductionViewView prView_ = null;
    
    public SubmitCommandBuilderPrView(ProductionViewView prView) {
        prView_ = prView;
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        
        // A missing view produces no command, and null is returned instead.
        if(prView_ != null){
            // The builder's description, from getDescription(), is captured now and reused on
            // every execute of this command.
            String submitCommand = getDescription();
            return new SubmitCommand(prView_, submitCommand);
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



    private static class SubmitCommand implements CommandI {

        private ProductionViewView prView_ = null;
        private String subCommand_ = null;

        public SubmitCommand(ProductionViewView prView, String subCommand){
            prView_ = prView;
            subCommand_ = subCommand;
            
        }
        @Override
        public Status execute() {
            // The cast requires the view's controller to be a ProductionViewController; any other
            // controller type throws ClassCastException here.
            ProductionViewController prViewCntr_ = (ProductionViewController)prView_.getController();
            int stat = prViewCntr_.submitJobs(subCommand_);
            // Only -1 maps to an error with a translated message; every other value is reported as
            // success.
            return stat == -1 ? Status.fromError(Translator.translate("PROBLEM_SUBMIT_JOBS")) : Status.fromSuccess();
        }

        @Override
        public Object[] getInput() {
            
            return null;
        }

        @Override
        public Object getOutput() {
            
            return null;
        }

        /**
         * The command cannot be undone, matching the other production commands.
         */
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
