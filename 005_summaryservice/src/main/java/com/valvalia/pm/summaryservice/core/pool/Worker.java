package com.valvalia.pm.summaryservice.core.pool;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.queue.Queue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The pooled threads which will be used for processing the given Runnable
 */
class Worker implements ExceptionNotifier {

	protected static CTLogger _logger = LoggingManager.getLogger(Worker.class);

	// this is used to generate the workerID dynamically
	private static int _nextWorkerID = 0;

	private Queue _idleWorkers;

	private Queue _jobsQueue;

	private int _workerID;

	private Thread localThread;

	private volatile boolean haltProcessing;

	private Set exceptionObservers;

	private TaskCompleteMonitor taskCompleteMonitor;

	/**
	 * Construct a new worker Assign it to the Queue of ready threads and keep an
	 * instance reference for flow control
	 */
	public Worker(Queue idleWorkers, TaskCompleteMonitor taskCompleteMonitor) {
		_idleWorkers = idleWorkers;
		this.taskCompleteMonitor = taskCompleteMonitor;
		_workerID = generateNextWorkerID();
		// Capacity one: a worker holds at most one pending job, handed over by process.
		_jobsQueue = new Queue(1);
		haltProcessing = false;
		// Synchronized set because observers can be added from the pool thread while the worker
		// thread notifies.
		exceptionObservers = Collections.synchronizedSet(new HashSet());
		localThread = new Thread() {
			public void run() {
				try {
					startWork();
				} catch (Exception x) {
					/*
					 * if it is an InterrputedException,, it might just a signal that thread
					 * shutdown has been initiated, hence this action needs to be ignored at
					 * times, this is taken care of by the client code.... notifyException
					 */
					notifyExceptionObserver(x);
				}
			}
		};
		// The thread starts inside the constructor, so it may already be on the idle queue before
		// the constructor returns.
		localThread.start();
	}

	/**
	 * generates the next worker id
	 */
	public synchronized static int generateNextWorkerID() {
		int id = _nextWorkerID;
		_nextWorkerID++;
		return id;
	}

	/**
	 * Process a job using this worker. the thread will be blocked if it is the
	 * last free worker If a worker is available, then it process the Runnable
	 * asynchronous mode
	 */
	public void process(Runnable target) throws InterruptedException {
		// The task is counted before it is queued so the monitor never sees a job run that it has
		// not counted.
		taskCompleteMonitor.incrementTask(); // increment number of tasks

		_jobsQueue.addToQue(target);
	}

	/**
	 * Actual work as instructed - run will call it
	 */
	private void startWork() {
		if (_logger.isDebug1On())
			_logger.debug1("startWork: value of haltProccessing is: " + haltProcessing);
		while (!haltProcessing) {
			try {
				if (_logger.isDebug1On())
					_logger.debug1("workerID=" + _workerID + ", ready for work ");
				// add ourselves as ready ,, as we are are about to work
				_idleWorkers.addToQue(this);
				Runnable r = (Runnable) _jobsQueue.removeFromQue(); // blocks here until a task is available

				if (_logger.isDebug1On())
					_logger.debug1("workerID=" + _workerID + ", starting execuation ");
				try {
					// workerEnds is called on both the normal and the exception path so the
					// monitor's count of running workers stays balanced.
					taskCompleteMonitor.workerStarts();
					r.run();
					taskCompleteMonitor.workerEnds();
				} catch (Exception excep) {
					taskCompleteMonitor.workerEnds();
					notifyExceptionObserver(excep);
				} finally {
					// just in case,, the job was interrupted and has caught the execption
					// you think we'll leave the thread interrupted when entering idle (;->
					Thread.interrupted();
				}
			}
			catch (InterruptedException x) {
				// Restores the interrupt flag; if stop set haltProcessing the loop exits,
				// otherwise the worker re-offers itself.
				Thread.currentThread().interrupt();
				notifyExceptionObserver(x);
			}
		} // end of while(! haltProcessing)
	}

	/**
	 * Stops the processing for this thread, made it interrupt and end up outside of
	 * the while loop
	 */
	public void stop() {
		if (_logger.isDebug1On())
			_logger.debug1("workerID=" + _workerID + ", stoping ............");

		// The flag ends the loop even if the running job swallows the interrupt.
		haltProcessing = true; // this is optional really (; but ther if can't get
		// interrupted
		// as a part of executing the Runnable
		localThread.interrupt(); // thead.stop is deprecated
	}

	/**
	 * Returns true if this worker is still alive
	 */
	public boolean isAlive() {
		return localThread.isAlive();
	}

	/**
	 * @see ExceptionNotifier#addExceptionObserver
	 */
	public void addExceptionObserver(ExceptionObserver obs) {
		if (obs != null) {
			exceptionObservers.add(obs);
		}
	}

	/**
	 * @see ExceptionNotifier#removeExceptionObserver
	 */
	public void removeExceptionObserver(ExceptionObserver obs) {
		exceptionObservers.remove(obs);
	}

	/**
	 * @see ExceptionNotifier#notifyExceptionObserver
	 */
	public void notifyExceptionObserver(Exception e) {
		// Quick exit without taking the set lock when nobody listens.
		if (exceptionObservers.size() == 0) {
			return;
		}
		// Iterating a synchronized set still needs a manual lock on the set itself.
		synchronized (exceptionObservers) {
			Iterator iter = exceptionObservers.iterator();
			while (iter.hasNext()) {
				((ExceptionObserver) iter.next()).updateOnException(e, this);
			}
		}
	}

	/**
	 * @return String representation of this workers status
	 */
	public String toString() {
		return "Thread ID: " + _workerID;
	}
}
