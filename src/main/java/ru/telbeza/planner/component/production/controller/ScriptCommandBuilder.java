/*
 * Exposes running a script as a command that cannot be undone. The builder keeps a production view
 * controller and an application config. Each buildCommand call wraps them in a new ScriptCommand,
 * whose execute hands the config to the controller's runScript and turns the integer result into a
 * Status. The builder has no key stroke and reports itself applicable to every context.
 */
package ru.telbeza.planner.component.production.controller;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.application.AppConfig;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

public class ScriptCommandBuilder extends CommandBuilder{
    private ProductionViewController prViewCont_ = null;
    private AppConfig app_ = null;
    

    public ScriptCommandBuilder(ProductionViewController productionViewController, AppConfig app) {
        prViewCont_ = productionViewController;
        app_ = app;
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        // The context argument is not used, and every call returns a fresh command that shares the
        // same controller and config.
        return new ScriptCommand(prViewCont_, app_);
    }

    @Override
    public KeyStroke getKeyStroke() {
        return null;
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        return true;
    }



    private static class ScriptCommand implements CommandI {

        private ProductionViewController prViewCont_=null;
        private AppConfig app_=null;

        public ScriptCommand(ProductionViewController prViewCont,AppConfig app){
            prViewCont_ = prViewCont;
            app_ = app;
        }
        @Override
        public Status execute() {
            // Only a result of -1 counts as failure and yields a translated error message; any
            // other integer, including other negative values, yields success.
            int status = prViewCont_.runScript(app_);
            return status == -1 ? Status.fromError(Translator.translate("CANNOT_RUN_THE_SCRIPT")) : Status.fromSuccess();
        }

        /**
         * Input and output are not tracked, so both accessors return null.
         */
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
