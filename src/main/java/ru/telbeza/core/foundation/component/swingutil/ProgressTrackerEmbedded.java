package ru.telbeza.core.foundation.component.swingutil;

import ru.telbeza.core.foundation.common.Status;

/**
 *
 * Defines a task that can execute in parallel with progress tracker.
 */
public interface ProgressTrackerEmbedded {

    /**
     * Execute the task. Must update the progress periodically and at end of work.
     * Task must respect errors and cancel flag by monitoring flag({@link ProgressTracker#isCanceled()}) during progress
     */
    public Status execute(ProgressTracker tracker);

    /**
     * The tracker for the task
     */
    public ProgressTracker getTracker();

}
