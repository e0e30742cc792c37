package com.valvalia.pm.summaryservice.core.pool;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.queue.Queue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The Worker class represents a thread in the thread pool. The Worker class is
 * responsible for maintaining the state of the thread. It is actually the
 * Worker class that houses the thread in the ThreadPool.
 * 
 * 
 */
class Worker implements ExceptionNotifier {

	protected static CTLogger _logger = LoggingManager.getLogger(Worker.class);
	
	/**
	 * Shared across all pools; generateNextWorkerID is synchronized so IDs stay unique across
	 * threads.
	 */
	private static int _nextWorkerID = 0;

	private Queue _idleWorkers = null;

	private Queue _jobsQueue = null;    

	private int _workerID = 0;

	private Thread localThread;

	// Set by stop() to end the work loop.
	private volatile boolean haltProcessing;

	private Set exceptionObservers = null;	
  
    private TaskCompleteMonitor taskCompleteMonitor = null;

	/**
	 * Constructor also starts the worker's thread, which inserts the worker
	 * object in the ThreadPool's idle queue.
	 * 
	 * @param idleWorkers
	 *            The queue of workers ready for work
	 */
	public Worker(Queue idleWorkers, TaskCompleteMonitor taskMonitor) {
        this._idleWorkers = idleWorkers;
        this.taskCompleteMonitor = taskMonitor;
		this._workerID = generateNextWorkerID();
		// Capacity one: a worker holds at most one pending job, handed over by process().
		this._jobsQueue = new Queue(1);
		this.haltProcessing = false;
		this.exceptionObservers = Collections
				.synchronizedSet(new HashSet());	

		this.localThread = new Thread() {
			public void run() {
				try {
					startWork();
				} catch (Exception x) {
					// Let 'em all know. Even the interrupted.
					notifyExceptionObserver(x);
				}
			}
		};
        // The thread starts inside the constructor, so the worker joins the idle queue before the
        // constructor returns.
        localThread.start();
	}

	public static synchronized int generateNextWorkerID() {
		int s = _nextWorkerID;
		_nextWorkerID++;

		return s;
	}
    
    // always create the runnable before calling this method
	public void process(Runnable target) throws InterruptedException {
        // The task is counted before it is queued so the monitor cannot see zero tasks while this
        // job is pending.
        taskCompleteMonitor.incrementTask();
		_jobsQueue.addToQue(target);
	}

	/*
	 * This method is executed only in the workers local thread
	 */
	private void startWork() {
		if (_logger.isDebug1On())
			_logger.debug1("startWork: value of haltProccessing is: " + haltProcessing);
			
		while (!haltProcessing) {
			try {
				if (_logger.isDebug1On())
					_logger.debug1("workerID=" + _workerID
							+ ", ready for work ");

				// The worker offers itself as idle before blocking for a job; executeTarget takes
				// it from that queue and then calls process.
				_idleWorkers.addToQue((Object) this);

				Runnable r = (Runnable) _jobsQueue.removeFromQue();
					
				if (_logger.isDebug1On())
					_logger.debug1("workerID=" + _workerID
							+ ", starting execuation ");
				//Execute it
				try {
                    // workerStarts also releases startWait, which complete() waits on before
                    // checking the task count.
                    taskCompleteMonitor.workerStarts();
					r.run();
                    taskCompleteMonitor.workerEnds();
				}
				catch (Exception excep) {
					// Notify the observers ...
                    taskCompleteMonitor.workerEnds();
					// Only Exception is caught here; an Error thrown by the task skips workerEnds
					// and leaves the task count raised.
					notifyExceptionObserver(excep);
				}
				finally {
					// clear interrupt state if it occurred
					Thread.interrupted();
				}
			} catch (InterruptedException x) {
				// restore the interrupted state - we will come
				// back to this later if we run another task.
				Thread.currentThread().interrupt();
				// Reached when a queue wait is interrupted; the loop repeats unless stop() has set
				// haltProcessing.
				notifyExceptionObserver(x);
			}
		}
	}

	/**
	 * Stops the localThread of this object from server thread.
	 */
	public void stop() {
		if (_logger.isDebug1On())
			_logger.debug1("workerID=" + _workerID + ", stoping ............");
		// The flag is set before the interrupt so the woken thread sees it and leaves the loop.
		haltProcessing = true;
		localThread.interrupt();
	}
	
	public boolean isAlive()
	{
		return localThread.isAlive();
	}

	/**
	 * Add the exceptionObserver to the set of observers.
	 */
	public void addExceptionObserver(ExceptionObserver obs) {
		if (obs != null)
			exceptionObservers.add(obs);
		return;
	}

	/**
	 * Remove the exceptionObserver from the set of observers.
	 */
	public void removeExceptionObserver(ExceptionObserver obs) {
		exceptionObservers.remove(obs);
		return;
	}

	/**
	 * Notifies all the ExceptionObservers if any exception occures.
	 */
	public void notifyExceptionObserver(Exception e) {
		// Cheap early exit; the iteration below still holds the set's lock because a synchronized
		// set needs it for iteration.
		if (exceptionObservers.size() == 0)
			return;

		synchronized (exceptionObservers) {
			for (Iterator iter = exceptionObservers.iterator(); iter.hasNext();) {
				((ExceptionObserver) iter.next()).updateOnException(e, this);
			}
		}
		return;
	}		
	
	public String toString() {
		return "Thread ID: " + _workerID;
	}
}
