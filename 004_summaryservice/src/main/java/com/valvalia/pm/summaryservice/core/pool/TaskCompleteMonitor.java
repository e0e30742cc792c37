package com.valvalia.pm.summaryservice.core.pool;

import com.valvalia.pm.summaryservice.core.itm.SummaryCompletionStatProvider;

/**
 * Tracks running workers and outstanding tasks so callers can block until the first task starts
 * and then until all tasks finish.
 */
public class TaskCompleteMonitor {
    private int _workers = 0;
    private boolean _started = false ;
    /**
     * Stats provider for the itm logging, updated whenever a worker thread finishes.
     * */
    private SummaryCompletionStatProvider statProvider = null;
    
    /**
     * The number of tasks still in progress! That is: the amount
     * of work left.
    */
    private volatile int _tasks = 0;

    public TaskCompleteMonitor() {}

    /**
     * Returns once the task count drops to zero; an interrupt also ends the wait early, with work
     * possibly still pending.
     */
    public synchronized void waitUntilNoWork() {
        try {
            while(_tasks > 0)
                wait();
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Blocks until some worker has started a task; without this, complete() could see zero tasks
     * before any were queued. Returns at once when no task was handed out.
     */
    public synchronized void startWait() {
        try {
            while(!_started && _tasks > 0)
                wait();
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized void workerStarts() {
        _workers++;
        _started = true;
        notify();
    }

    /**
     * Counts one task done and wakes a waiter. Every call must pair with an earlier incrementTask,
     * or the count goes negative.
     */
    public synchronized void workerEnds() {
        _workers--;
        // decrement number of task, cause thats the job need to do
        _tasks--;
        // increment the completions on the stat provider
        if(statProvider != null) {
            statProvider.addCompletion();
        }
        notify();
    }

    /**
     * Clears only the worker count; the task count and started flag are left as they are.
     */
    public synchronized void reset() {
        _workers = 0;
    }

    public synchronized void incrementTask() {
        _tasks++;
    }

    /**
     * @param statProvider The statProvider to set.
     */
    public void setStatProvider(SummaryCompletionStatProvider statProvider) {
        this.statProvider = statProvider;
    }
}
