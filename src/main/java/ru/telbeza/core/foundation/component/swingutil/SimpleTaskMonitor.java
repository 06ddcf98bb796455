package ru.telbeza.core.foundation.component.swingutil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.utils.Translator;

/**
 * Wrapper utility to handle progress tracking for a background task
 *
 */
public class SimpleTaskMonitor {

    /**
     * Only logging-related message (technical, not user related)
     */
    private static final Logger LOGGER = Logger.getLogger(SimpleTaskMonitor.class);
    
    /**
     * The task monitor from Java, usually displayed in dialog, as simple pop-up
     * TODO: allow other types of monitor, in-panel etc
     */
    private ProgressMonitor pmonitor_;
    
    /**
     * Used as the monitor title and as the prefix of error dialog titles.
     */
    private String taskName_;
    
    private Component parent_;

    /**
     * Progress tracker of the task
     */
    private ProgressTracker tracker_;
    
    /**
     * Observer looking at background monitor and updating progress monitor on AWT thread
     */
    private Observer observer_;
    
    /**
     * Post-processing for a task, performed on AWT-thread after task ends but within progress monitor display
     */
    private Runnable postAction_;
    
    /**
     * Guards postAction_ so doUIWork runs once even if several updates report 100.
     */
    private boolean isPostActionRun_ = false;
    
    /**
     * Keeps track of error messages already displayed
     */
    private boolean isErrorDisplayed_ = false;

    /**
     * C-tor
     */
    public SimpleTaskMonitor(Component parent, String taskName, ProgressTracker tracker) {

        pmonitor_ = new ProgressMonitor(parent, taskName,  Translator.translate("STARTING TASK") + " '" + taskName + "'", 0, 100);
        // With zero delay to decide, the popup appears once the one-second popup delay has passed.
        pmonitor_.setMillisToDecideToPopup(0);
        pmonitor_.setMillisToPopup(1000);

        taskName_  = taskName;
        parent_ = parent;
        
        tracker_ = tracker;
        
        // watch tracker and update mon
        observer_ = new Observer() {
            // Can be called on any thread, so all Swing work is posted to the event dispatch
            // thread.
            @Override
            public void update(Observable o, Object arg) {
                if (tracker_.getStatus().hasFailed()) {
                    LOGGER.debug("Task has failed -- " + tracker_.getStatus().getShortMsg());
                }
                //
                // make sure progress monitor update is always executed on AWT-Thread
                // and handle cleanly the end of the task
                SwingUtil.invokeLaterInEDT(new Runnable() {
                    @Override
                    public void run() {
                        pmonitor_.setNote(tracker_.getProgressMsg());
                        pmonitor_.setProgress(tracker_.getProgressPercentage());
                        // Reaching 100 is what ends the task; the monitor closes and the
                        // post-action runs here.
                        if (tracker_.getProgressPercentage() == 100) {
                            pmonitor_.close();
                            //
                            // run associated UI action, if any
                            if (postAction_ != null && ! isPostActionRun_) {
                                isPostActionRun_ = true;
                                postAction_.run();
                            }
                        }
                        //
                        // handle failure
                        if (tracker_.getStatus().hasFailed()) {
                            //
                            // show message only once, even if several updates report the failure
                            pmonitor_.close();
                            // Several failing updates may arrive; only the first one shows a
                            // dialog.
                            if (! isErrorDisplayed_) {
                                isErrorDisplayed_ = true;
                                displayErrorFromStatus();
                            }
                        }
                        else if (pmonitor_.isCanceled()) {
                            // A cancel pressed in the dialog is passed to the tracker so the task
                            // can stop on its own.
                            tracker_.cancel();           // send cancel to tracker
                            tracker_.getStatus().setInterrupted(true);
                            pmonitor_.close();
                        }
                    }
                });
            }
        };
        // Must be registered before the reset below, so that reset already reaches the monitor.
        tracker_.getStatus().addObserver(observer_);
        
        // Resets progress to 0 with the current message, which also pushes the initial note to the
        // monitor.
        tracker_.setProgress(tracker_.getProgressMsg(), 0);
    }
    
    /**
     * Start a background task: the task will be run in a new thread and with flag for cancellation checking each 100 msec
     */
    public void startBackgroundTask(final BackgroundTaskI task) {
        //
        // create timer to check for cancel button press
        final Timer cancelChecker = new Timer(100, new ActionListener() {
            // Fires on the event dispatch thread every 100 ms and stops itself after the first
            // cancel it sees.
            @Override
            public void actionPerformed(ActionEvent e) {
                if (pmonitor_.isCanceled()) {
                    tracker_.cancel();           // send cancel to tracker
                    tracker_.getStatus().setInterrupted(true);
                    ((Timer) e.getSource()).stop();
                }
            }
        });
        //
        // wrap task with error handling and cancel-checker stop
        Runnable wrappedTask = this.wrapTask(new Runnable() {
            @Override
            public void run() {
                //
                // execute background task
                task.doBackgroundWork();
            }
        }, cancelChecker);
        // Set before the thread starts, so a task that ends quickly still finds the post-action
        // when it reaches 100.
        postAction_ = new Runnable() {
            @Override
            public void run() { task.doUIWork();}
        };
        //
        // start cancel-checking loop and start process
        // Started before the worker, so the wrapper's finally block, which stops it when the work
        // ends, always comes after it.
        cancelChecker.start();
        new Thread(wrappedTask, task.getName()).start();

    }

    /**
     * Embed task with tracker-handling and error protection
     */
    private Runnable wrapTask(final Runnable runnable, final Timer cancelChecker) {
    	
    	// Catches Exception only; an Error thrown by the task escapes the wrapper but still stops
    	// the timer.
    	return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                }
                catch (Exception e) {
                    LOGGER.error("Error while performing task '" + taskName_ + "'", e);
                    //
                    // process end of work
                    String message = e.getMessage();
                    if (message == null) {
                        // Some exceptions carry no message, so the class name is shown instead of
                        // null.
                        message = e.getClass().getSimpleName();
                    }
                    //
                    // remove observer so that the failure is not handled twice
                    tracker_.getStatus().deleteObserver(observer_);
                    //
                    // update tracker to show failure
                    tracker_.getStatus().setFailure(message, Status.UNSPECIFIED_ERROR);
                    //
                    // close monitor and show error message
                    SwingUtil.invokeLaterInEDT(new Runnable() {
                        @Override
                        public void run() {
                            pmonitor_.close();
                            displayErrorFromStatus();
                        }
                    });                   
                }
                finally {
                    //
                    // stop timer to check for cancel if one is present (for background task)
                    if (cancelChecker != null) {
                        // Runs on the worker thread; Swing Timer.stop may be called from any
                        // thread.
                        cancelChecker.stop();
                    }
                }
            }
        };
    	
    }
    
    /**
     * Use this when no cancel timer is involved; failures are still logged and shown to the user.
     */
    public Runnable wrapTask(final Runnable runnable) {
        return this.wrapTask(runnable, null);
    }


    public void closeTaskMonitor(){
        this.pmonitor_.close();
    }

    /**
     * Show failure message according to status
     */
    private void displayErrorFromStatus() {
        // Closes again in case the caller has not, so the error dialog does not sit behind the
        // progress popup.
        pmonitor_.close();
        //
        // user message
        Object errorMessage = ComponentBuilder.buildMessageBox(tracker_.getStatus());
        // Modal dialog, so it blocks the event dispatch thread until the user dismisses it.
        JOptionPane.showMessageDialog(parent_, errorMessage, taskName_ + ": " + Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
        
    }

}
