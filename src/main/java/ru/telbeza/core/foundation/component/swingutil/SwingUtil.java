/*
 * Runs a Runnable on the AWT event dispatch thread: directly when the caller is already on it, or
 * otherwise by queueing it; invokeInEDT waits for the task to end, invokeLaterInEDT does not.
 */
package ru.telbeza.core.foundation.component.swingutil;

import java.awt.EventQueue;

public class SwingUtil {
	   /**
     * Runs the task on the event dispatch thread and waits for its end
     */
    public static void invokeInEDT(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
        }
        else {
            try {
                EventQueue.invokeAndWait(r);
            }
            catch (Exception e) {
                // The checked exceptions of invokeAndWait are rethrown unchecked, so callers need
                // no try block.
                throw new RuntimeException("Error in UI task invocation", e);
            }
        }
    }

    /**
     * On the dispatch thread r still runs at once rather than being queued.
     */
    public  static void invokeLaterInEDT(Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
        }
        else {
            try {
                EventQueue.invokeLater(r);
            }
            catch (Exception e) {
                throw new RuntimeException("Error in UI task invocation", e);
            }
        }
    }

}
