/*
 * Builds a command that submits the profiles selected on a production board. execute reads the
 * selected model nodes from the board view and asks the view for the profiles to submit, grouped
 * under string keys. It then counts those profiles across all groups. Depending on the count, it
 * stops with an information dialog, asks for confirmation when there are more than fifteen, or
 * opens a JobSequenceView that carries the grouped profiles and the builder's description as the
 * submit command. The early exits return a working status rather than an error.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.production.view.ProductionBoardView;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.utils.Translator;

public class SubmitCommandBuilder extends CommandBuilder{
    private ProductionBoardView prBrView_ = null;
    
    public SubmitCommandBuilder(ProductionBoardView prView) {
        prBrView_ = prView;
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        
        // Without a board view no command is produced and null is returned. The description from
        // getDescription() becomes the submit command string that execute later passes to the job
        // sequence view.
        if(prBrView_ != null){
            String submitCommand = getDescription();
            return new SubmitCommand(prBrView_, submitCommand);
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

        private ProductionBoardView prView_ = null;
        private String subCommand_ = null;

        public SubmitCommand(ProductionBoardView prView, String subCommand){
            prView_ = prView;
            subCommand_ = subCommand;
            
        }
        @Override
        public Status execute() {
            List<Node> models = prView_.getSelectedModels();
            // Only the empty-selection branch assigns a parent. The later dialogs get a null
            // parent, which JOptionPane places on its default frame.
            Component parentMask = null;
            if(models.size()==0){
                parentMask = (Component) prView_.getMask().getRootComponent();
                JOptionPane.showMessageDialog(parentMask, Translator.translate("SELECT_PROFILES_FROM_COLUMN_MODELS"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
                return Status.fromWorking();
            }
            // The count sums the list sizes under every key. For example, groups of 4, 7 and 6
            // profiles give 17, which is above the limit of 15, so confirmation is asked. A total
            // of exactly 15 passes without asking.
            HashMap<String, ArrayList<Profil>> prForModel =  prView_.getProfilesToSubmitNew(models);
            Set<String> keys = prForModel.keySet();
            int num = 0;
            int numMax = 15;
            for(String key : keys){
                ArrayList<Profil> profs = prForModel.get(key);
                num += profs.size();
            }
            if(num>numMax){
                int choice = JOptionPane.showConfirmDialog(parentMask,
                        Translator.translate("A_U_SURE_TO_RUN")+" "+num+" "+Translator.translate("SELECTED_JOBS").toLowerCase()+"? ",
                        Translator.translate("CONFIRMATION_REQUEST") ,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null);
                // Any answer but Yes, including closing the dialog, ends the command without
                // opening the job sequence view.
                if(choice != JOptionPane.YES_OPTION){
                    return Status.fromWorking();
                }
            }else if(num == 0){
                // Models were selected but produced no profiles at all, so there is nothing to
                // submit.
                JOptionPane.showMessageDialog(parentMask, Translator.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
                return Status.fromWorking();
            }
            // The view is created with the job type "normalJob" and the flag true. It receives the
            // grouped profiles before setVisible, so the map is set before the window appears.
            JobSequenceView view = new JobSequenceView((GDContext)prView_.getContext(),prView_.getProcessMgr(), "normalJob", true, subCommand_);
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
