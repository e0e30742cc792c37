/*
 * Runs tasks on a fixed set of Worker threads. Each idle worker puts itself on the shared ready
 * queue, and executeTarget takes one off and hands it a task. The shared TaskCompleteMonitor
 * counts outstanding tasks and passes completions to the stat provider. complete() blocks the
 * caller until queued work is done. Shutdown stops the idle workers first, then any thread still
 * alive.
 */
package com.valvalia.pm.summaryservice.core.pool;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.itm.SummaryCompletionStatProvider;
import com.valvalia.pm.summaryservice.core.queue.Queue;

/**
 * 
 * ThreadPoolManager manages a group of worker's threads.
 * 
 */
public class ThreadPoolManager
{

    protected static CTLogger _logger = LoggingManager.getLogger(ThreadPoolManager.class);

    private Queue readyWorkers;

    private Worker[] workers;

    private TaskCompleteMonitor taskCompleteMonitor;

    private ExceptionListener exepListener;

    public ThreadPoolManager(int nbrOfThreads,
            SummaryCompletionStatProvider statProvider) {
        taskCompleteMonitor = new TaskCompleteMonitor();
        exepListener = new ExceptionListener();

        // The monitor and listener already exist here, but a non-positive count fails before any
        // worker thread is started.
        if(nbrOfThreads <= 0)
        {
            _logger.debug4(
                    "can't have zero or less thread in the pool");
            throw new IllegalArgumentException(
                    "can't have zero or less thread in the pool");
        }
        
        taskCompleteMonitor.setStatProvider(statProvider);
        
        initialise(nbrOfThreads);
    }

    private void initialise(int nbrOfThreads)
    {
        readyWorkers = new Queue(nbrOfThreads);
        workers = new Worker[nbrOfThreads];
        for(int i = 0; i < workers.length; i++)
        {
            // Each worker starts its own thread on construction; the shared listener receives its
            // failures.
            workers[i] = new Worker(readyWorkers, taskCompleteMonitor);
            workers[i].addExceptionObserver(exepListener);
        }
    }

    /**
     * Executes the specified target
     * 
     */
    public void executeTarget(Runnable target) throws InterruptedException
    {

        // Takes an idle worker from the ready queue, and an InterruptedException from that call
        // passes to the caller. process counts the task in the monitor before queuing it.
        Worker worker = (Worker)readyWorkers.removeFromQue();
        worker.process(target);
    }

    public void stopReadyWorkers()
    {
        try
        {
            Object[] workers = readyWorkers.removeAll();
            for(int i = 0; i < workers.length; i++)
            {
                ((Worker)workers[i]).stop();
            }
        }
        catch(InterruptedException x)
        {
            Thread.currentThread().interrupt();
        }
    }

    public void stopAllWorkers()
    {
        stopReadyWorkers();
        try
        {
            // Gives stopped workers a short pause to exit before the remaining live threads are
            // stopped; an interrupt during the pause is ignored.
            Thread.sleep(250);
        }
        catch(InterruptedException x)
        {}
        for(int i = 0; i < workers.length; ++i)
        {
            if(workers[i].isAlive())
            {
                workers[i].stop();
            }
        }
    }

    /**
     * Waits until the first task has started and then until no tasks
     * are left in the threads pool.
     */
    public void complete()
    {
        // startWait comes first so that a call made before any worker has begun still waits while
        // tasks are counted.
        taskCompleteMonitor.startWait();
        taskCompleteMonitor.waitUntilNoWork();
    }

    public void shutDownPool()
    {

        stopReadyWorkers();
        stopAllWorkers();
    }

    private class ExceptionListener implements ExceptionObserver
    {
        public void updateOnException(Exception exception, Object source)
        {
            if(exception instanceof InterruptedException)
            {
                _logger.debug1("ExceptionListener(): " + source
                        + " got interrputed.");
            }
            else
            {
                _logger.debug4("ExceptionListener(): " + source + " "
                        + exception.getMessage(), exception);
            }
        }

    }

}
