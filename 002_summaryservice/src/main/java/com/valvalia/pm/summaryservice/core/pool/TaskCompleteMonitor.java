package com.valvalia.pm.summaryservice.core.pool;

/**
 * A monitor for ThreadPoolManager that can force a block until all tasks have completed.
 * 
 * 
 */
public class TaskCompleteMonitor {

	private int _workers = 0;
	private boolean _started = false;
	private volatile int _tasks = 0;

	public TaskCompleteMonitor() {
		super();
	}

	/**
	 * Blocks while any handed-out task has not finished; an interrupt ends the wait early and is
	 * swallowed, so the caller may return with tasks still running.
	 */
	public synchronized void waitUntilNoWork() {
		try {
			while (_tasks > 0) {
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks until at least one worker has started a task; a pool that never runs anything blocks
	 * here forever.
	 */
	public synchronized void startWait() {
		try {
			while (!_started) {
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * execuate this method just before the worker starts 
	 */
	public synchronized void workerStarts() {
		_workers++;
		_started = true;
		notify();
	}

	/**
	 * execuate this method after the worker finishes 
	 */
	public synchronized void workerEnds() {
		_workers--;
		// Each finished or failed task lowers the count raised by incrementTask, reaching zero
		// only when all handed-out tasks are done.
		_tasks--;
		notify();
	}
	
	public synchronized void reset()
	{
		_workers = 0;
	}

	/**
	 * execuate this method when a task is handed to a worker 
	 */	
	public synchronized void incrementTask() {		
		_tasks++;
	}
}
