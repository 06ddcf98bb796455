package ru.telbeza.core.foundation.component.swingutil;

/**
 * This interface is used with SimpleTaskMonitor to execute two methods: doBackgroundWork and doUIWork
 */
public interface BackgroundTaskI {


    /**
     * Runs on a new worker thread started by SimpleTaskMonitor; an exception thrown here is logged
     * and shown to the user as a failure.
     */
    public void doBackgroundWork();

    /**
     * Runs on the event dispatch thread once progress reaches 100, at most once per monitor.
     */
    public void doUIWork();

    public String getName();

}
