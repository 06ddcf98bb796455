/*
 * A timer task that asks the shared check task to reload the command parameters, then logs at
 * debug level whether a reload took place.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class ReloadLsubParamConfigTask extends TimerTask {

    private static final Logger LOGGER = Logger.getLogger(ReloadLsubParamConfigTask.class);

    private CheckModifLsubConfigTask checkTask_;

    
    
    public ReloadLsubParamConfigTask(CheckModifLsubConfigTask checkTask) {
        super();
        checkTask_ = checkTask;
    }

    @Override
    public void run() {
        if (checkTask_.reloadLsub()) {
            LOGGER.debug("!!!!!!!!!!!!!! Reload !!!!!!!!!!!!");
        } else {
            LOGGER.debug("????????????? Not Reload ?????????????");
        }
    }

}
