/*
 * Each Worker owns one thread that loops until stopped. It offers itself on the shared idle queue,
 * blocks for a task on its own job queue created with size 1, runs the task and repeats. process()
 * is how the pool hands it work, counting the task in the TaskCompleteMonitor first. Exceptions
 * from tasks or from the loop go to the registered observers.
 */
package com.valvalia.pm.summaryservice.core.pool;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.queue.Queue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * Class Worker has the implementation model of the one component of the thread
 * pool.
 * <p>
 * Include methods needed to process target.
 * 
 * 
 */
class Worker implements ExceptionNotifier {

	protected static CTLogger _logger = LoggingManager.getLogger(Worker.class);

	private static int _nextWorkerID = 0;

	private Queue _idleWorkers;

	private Queue _jobsQueue;

	private int _workerID;

	private Thread localThread;

	private volatile boolean haltProcessing;

	private Set exceptionObservers;

	private TaskCompleteMonitor taskCompleteMonitor;

	public Worker(Queue idleWorkers, TaskCompleteMonitor taskCompleteMonitor) {
		_idleWorkers = idleWorkers;
		this.taskCompleteMonitor = taskCompleteMonitor;
		_workerID = generateNextWorkerID();
		_jobsQueue = new Queue(1);
		// must be set to false to start
		haltProcessing = false;
		exceptionObservers = Collections
				.synchronizedSet(new HashSet());
		localThread = new Thread() {
			public void run() {
				try {
					startWork();
				} catch (Exception x) {
					notifyExceptionObserver(x);
				}
			}
		};

		localThread.start();
	}

	/**
	 * Synchronized on the class so that workers built at the same time get distinct IDs 0, 1, 2
	 * and so on.
	 */
	public static synchronized int generateNextWorkerID() {
		int id = _nextWorkerID;
		_nextWorkerID++;
		return id;
	}

	public void process(Runnable target) throws InterruptedException {
		taskCompleteMonitor.incrementTask();
		_jobsQueue.addToQue(target);
	}

	/**
	 * Executes whatever target comes up next, until haltProcessing is set
	 * by stop().
	 */
	private void startWork() {
		if(_logger.isDebug1On())
		{
		_logger.debug1("startWork: value of haltProccessing is: " + haltProcessing);
		}
		while (!haltProcessing) {
			try {
				if(_logger.isDebug1On())
				{
				_logger.debug1("workerID=" + _workerID + ", ready for work ");
				}
				// The worker must be back on the idle queue before it blocks for a job, otherwise
				// the pool could never select it.
				_idleWorkers.addToQue(this);
				Runnable r = (Runnable) _jobsQueue.removeFromQue();
				if(_logger.isDebug1On())
				{
				_logger.debug1("workerID=" + _workerID + ", starting execuation ");
				}

				try {
					// workerStarts and workerEnds bracket the run so the monitor's task count
					// drops after either success or an Exception.
					taskCompleteMonitor.workerStarts();
					r.run();
					taskCompleteMonitor.workerEnds();
				} catch (Exception excep) {
					taskCompleteMonitor.workerEnds();
					notifyExceptionObserver(excep);
				} finally {
					// clearing interrupts so that the worker takes the next job on
					Thread.interrupted();
				}
			} catch (InterruptedException x) {
				// restoring the interrupt status of the thread
				Thread.currentThread().interrupt();
				notifyExceptionObserver(x);
			}
		}
	}


	public void stop() {
	    if(_logger.isDebug1On())
		{
		_logger.debug1("workerID=" + _workerID + ", stoping ............");
		}
		// The flag ends the loop at its next check. The interrupt breaks a blocked queue wait with
		// an InterruptedException, which is reported before the loop rechecks the flag.
		haltProcessing = true;
		localThread.interrupt();
	}

	public boolean isAlive() {
		return localThread.isAlive();
	}

	public void addExceptionObserver(ExceptionObserver obs) {
		if (obs != null)
			exceptionObservers.add(obs);
	}

	public void removeExceptionObserver(ExceptionObserver obs) {
		exceptionObservers.remove(obs);
	}

	public void notifyExceptionObserver(Exception e) {
		// The early return skips locking when no observer is registered; iteration holds the set's
		// own lock, as synchronizedSet requires.
		if (exceptionObservers.size() == 0) {
			return;
		}
		synchronized (exceptionObservers) {
			Iterator iter = exceptionObservers.iterator();
			while (iter.hasNext())
				((ExceptionObserver) iter.next()).updateOnException(e, this);
		}
	}

	public String toString() {
		return "Thread ID: " + _workerID;
	}
}
