/*
 * A TimerTask that polls the shared (admin) and project lsub configuration files and flags each
 * one whose current modification date is later than the baseline date taken at construction or at
 * the last resetModificationDate call. Each run re-inits both readers to get the current dates,
 * raises the per-file and overall reload flags, and shows or clears the "new" icon on the linked
 * UpdateLsubParamCommandBuilder. Only run raises the flags and only resetModificationDate clears
 * them. setUpdateLsubCommandBuilder must be called before either of them runs.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.util.TimerTask;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * To check modification date of lsub commands configuration files
 */
public class CheckModifLsubConfigTask extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(CheckModifLsubConfigTask.class);
    private static ImageIcon NEW_ICON = ImageIconService.getGaiaIcon("new.png");

    /**
     * Set by run when either file is newer, and kept true across later runs until
     * resetModificationDate.
     */
    private boolean reloadLsub_ = false;

    private boolean reloadLsubAdmin_ = false;

    private boolean reloadLsubProject_ = false;

    /**
     * Baseline dates. run compares against them but never changes them, so a file that changed
     * keeps being reported on every run.
     */
    private long modificationDateAdmin_;

    private long modificationDateProject_;

    private VersionedGBeanReader readerAdmin_ = new VersionedGBeanReader();

    private VersionedGBeanReader readerProject_;

    private UpdateLsubParamCommandBuilder updateLsubCommandBuilder_;

    public CheckModifLsubConfigTask() {
        readerAdmin_.init(LsubParamMgr.SHARED_FILE_PATH);
        readerProject_ = new VersionedGBeanReader();
        readerProject_.init(LsubParamMgr.PROJECT_FILE_PATH);

        modificationDateAdmin_ = readerAdmin_.getLastModificationDate();
        modificationDateProject_ = readerProject_.getLastModificationDate();

    }

    public boolean reloadLsub() {
        return reloadLsub_;
    }
    
    public boolean isReloadLsubAdmin(){
        return reloadLsubAdmin_;
    }
    
    public boolean isReloadLsubProject(){
        return reloadLsubProject_;
    }

    /**
     * Takes the current file dates as the new baseline, so later runs report only changes made
     * after this call.
     */
    public void resetModificationDate() {
        readerAdmin_.init(LsubParamMgr.SHARED_FILE_PATH);
        readerProject_.init(LsubParamMgr.PROJECT_FILE_PATH);
        modificationDateAdmin_ = readerAdmin_.getLastModificationDate();
        modificationDateProject_ = readerProject_.getLastModificationDate();
        reloadLsub_ = false;
        reloadLsubAdmin_ = false;
        reloadLsubProject_ = false;
        updateLsubCommandBuilder_.setImage(null);
    }

    @Override
    public void run() {
        readerAdmin_.init(LsubParamMgr.SHARED_FILE_PATH);
        long newModifdate = readerAdmin_.getLastModificationDate();
        // The file must be strictly newer to count. An equal or older date takes the else branch.
        if (modificationDateAdmin_ < newModifdate) {
            reloadLsubAdmin_ = true;
            reloadLsub_ = true;
            updateLsubCommandBuilder_.setImage(NEW_ICON.getImage());
            LOGGER.info("Reload the admin commands");
        }
        else {
            updateLsubCommandBuilder_.setImage(null);
            LOGGER.info("No need to reload the admin commands");
        }
        
        readerProject_.init(LsubParamMgr.PROJECT_FILE_PATH);
        newModifdate = readerProject_.getLastModificationDate();
        if (modificationDateProject_ < newModifdate) {
            reloadLsubProject_ = true;
            reloadLsub_ = true;
            updateLsubCommandBuilder_.setImage(NEW_ICON.getImage());
            LOGGER.info("Reload the project commands");
        }
        else {
            // keep the icon when the admin commands still need a reload
            if (!reloadLsub_) {
                updateLsubCommandBuilder_.setImage(null);
            }
            LOGGER.info("No need to reload the project commands");
        }
        
    }

    protected void setUpdateLsubCommandBuilder(UpdateLsubParamCommandBuilder updateLsubCommandBuilder) {
        updateLsubCommandBuilder_ = updateLsubCommandBuilder;
    }

}
