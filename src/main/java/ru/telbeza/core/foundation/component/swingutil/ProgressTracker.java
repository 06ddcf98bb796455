package ru.telbeza.core.foundation.component.swingutil;

import org.apache.commons.lang.mutable.MutableBoolean;

import ru.telbeza.core.foundation.common.Status;

/**
 * Mutable class providing states for progress, allowing to inform user and cancellation action
 */
public class ProgressTracker {

    /**
     * Progress status; can hold also an error of the task
     */
    private Status progress_;

    /**
     * Flag to be set in case of action cancellation
     */
    private MutableBoolean cancel_ = new MutableBoolean(false);


    /**
     * Creates tracker using the given {@link Status}
     */
    public ProgressTracker(Status progress) {
    	// The status is kept, not copied, so observers already attached to it keep receiving
    	// updates.
    	this.progress_ = progress;
    }
    
    /**
     * Creates tracker with a new working {@link Status} holding the initial message
     */
    public ProgressTracker(String initialStatus) {
    	this.progress_ = new Status();
    	this.progress_.setShortMsg(initialStatus);
    	// Marks the new status as working from the start, before any progress has been reported.
    	this.progress_.setWorking(true);
    }

    
    public Status getStatus() {
    	return progress_;
    }
    
    /**
     * Shortcut method for severity++ and message conversion
     */
    public void setFailure(String message) {
        // Passes a null cause, so any earlier source exception on the status is replaced with
        // null.
        setFailure(message, null);
    }

    /**
     * Shortcut method for severity++ and message/ex conversion
     */
    public void setFailure(String message, Throwable sourceError) {
    	// Always records UNSPECIFIED_ERROR as the error code, whatever the cause was.
    	progress_.setFailure(message, Status.UNSPECIFIED_ERROR);
    	progress_.setSourceException(sourceError);
    }

    /**
     * Provides shortcut access to {@link Status#isOK()}
     */
    public boolean isOK() {
        return progress_.isOK();
    }
    
    /**
     * Provides shortcut access to {@link Status#hasFailed()}
     */
    public boolean hasFailed() {
    	return progress_.hasFailed();
    }

    
    /**
     * Provides shortcut access to progress message
     */
    public String getProgressMsg() {
        return progress_.getShortMsg();
    }

    /**
     * Provides shortcut access to progress percentage
     */
    public int getProgressPercentage() {
        return progress_.getProgressPercentage();
    }

    /**
     * Provides shortcut access to task progress
     */
    public float getProgress() {
        return progress_.getProgress();
    }


    /**
     * Checks state of cancellation flag
     */
    public boolean isCanceled() {
        // The flag is only ever set, never cleared, so a tracker cannot be reused after a cancel.
        return cancel_.booleanValue();
    }
    public void cancel() {
        cancel_.setValue(true);
    }

    /**
     * Does nothing; callers may still call it when they are done with the tracker.
     */
    public void close() {
    	
    }
    
    /**
     * Executes complete update of progress state
     */
    public void setProgress(String message, int percentage) {
    	// Progress updates go through the Status, so its observers, such as the one in
    	// SimpleTaskMonitor, see every update.
    	progress_.setProgress(message, percentage);
    }


}
