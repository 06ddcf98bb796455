/*
 * Runs lists of Callables on one shared fixed pool sized at twice the available processors, which
 * instance() creates on first use. run blocks until every task completes and returns their
 * futures, while submitAll only queues the tasks and keeps no results.
 */
package ru.telbeza.planner.thread;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

public class Paralleliser {
    private static final Logger LOGGER = Logger.getLogger(Paralleliser.class);

    private static Paralleliser instance_ = null;
    ThreadPoolExecutor executor_;

    private Paralleliser() {
        executor_ = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    }

    public static Paralleliser instance() {
        if (instance_ == null) {
            instance_ = new Paralleliser();
        }
        return instance_;
    }

    public <T> List<Future<T>> run(List<? extends Callable<T>> callables) {
        List<Future<T>> result = null;
        try {
            result = executor_.invokeAll(callables);
        } catch (InterruptedException e) {
            LOGGER.error("Cannot invoke", e);
        }
        return result;
    }

    public <T> void submitAll(List<? extends Callable<T>> callables) {
        for (Callable<T> c : callables) {
            executor_.submit(c);
        }
    }


}
