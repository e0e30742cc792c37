/*
 * Runs Runnable targets on a fixed set of Worker threads created up front. An idle Worker puts
 * itself on the shared readyWorkers queue; executeTarget takes one off and hands it the target.
 * The shared TaskCompleteMonitor counts those tasks so that complete() can block until they
 * finish. Worker exceptions go to one ExceptionListener, which only logs them.
 */
package com.valvalia.pm.summaryservice.core.pool;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.queue.Queue;

/**
 * This class maintains the thread pool which contains a list of  set threads
 */
public class ThreadPoolManager {
    protected static CTLogger _logger = LoggingManager.getLogger(ThreadPoolManager.class);
    private Queue readyWorkers;
    private Worker[] workers;
   
    private TaskCompleteMonitor taskCompleteMonitor = new TaskCompleteMonitor();
    private ExceptionListener exepListener = new ExceptionListener() ;
  
    public ThreadPoolManager (int threads)
    {
        // Zero or negative sizes are logged and rejected before any queue or thread is built.
        if(threads<=0)
        {
            _logger.debug4("can't have zero or less thread in the pool");
            throw new IllegalArgumentException("can't have zero or less thread in the pool");
        }
        initialise(threads);
    }
    
    private void initialise(int threads)
    {        
        readyWorkers = new Queue(threads);
        workers = new Worker[threads];       
        for (int i = 0; i < workers.length; i++) {
            // Each Worker starts its thread in its constructor, so the pool is live when this loop
            // ends.
            workers[i] = new Worker(readyWorkers, taskCompleteMonitor);          
            workers[i].addExceptionObserver(exepListener);
        }  
    }
    
    public void executeTarget(Runnable target) throws InterruptedException {
        // The worker taken here queued itself as idle; process counts the task in the monitor,
        // then puts the target on that worker's one-slot job queue.
        Worker worker = (Worker) readyWorkers.removeFromQue();
        worker.process(target);
    }
    
    public void stopReadyWorkers() {
        try {
            Object[] readyThreads = readyWorkers.removeAll();            
            for (int i = 0; i < readyThreads.length; i++) {
                ((Worker) readyThreads[i]).stop();
            }
        }         
        catch (InterruptedException x) {
            Thread.currentThread().interrupt();
        }
    }
    
    public void stopAllWorkers()
    {
        // Idle workers are stopped first; after a 250 ms pause, any thread still alive, such as a
        // busy worker's, is stopped too.
        stopReadyWorkers();
        try {
            Thread.sleep(250);
        } catch (InterruptedException x) {
            
        }
        for (int i=0; i<workers.length; i++) {
            if (workers[i].isAlive())
                workers[i].stop();
        }
    }

    /**
     * call this method to block until all tasks are completed
     *
     */
    public void complete()
    {
        // startWait returns only once some worker has begun a task, so call this after at least
        // one executeTarget; waitUntilNoWork then waits for the task count to reach zero.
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
        public void updateOnException(Exception e, Object o) {
            // o is the reporting Worker, printed as "Thread ID: n"; interrupts, which stop()
            // causes, go to debug1.
            if(e instanceof InterruptedException) {
                _logger.debug1("ExceptionListener(): " + o + " got interrputed.");
            }else {
                _logger.debug4("ExceptionListener(): " + o + " " + e.getMessage() , e);
            }
        }     
    }
    
}
