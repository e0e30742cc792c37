package com.valvalia.pm.summaryservice.core.pool;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.itm.SummaryCompletionStatProvider;
import com.valvalia.pm.summaryservice.core.queue.Queue;

/**
 * This is the Client Class of the Package. Manages the pool of threads and
 * reports error when encountered
 */
public class ThreadPoolManager {

	protected static CTLogger _logger = LoggingManager.getLogger(ThreadPoolManager.class);

	private Queue readyWorkers;

	private Worker[] workers;

	private TaskCompleteMonitor taskCompleteMonitor = new TaskCompleteMonitor();

	private ExceptionListener exepListener = new ExceptionListener();

	/**
	 * Inner exception observer for the ThreadPoolManager
	 */
	private class ExceptionListener implements ExceptionObserver {
		public void updateOnException(Exception exception, Object source) {
			if (exception instanceof java.lang.InterruptedException) {
				_logger.debug1("ExceptionListener(): " + source + " got interrputed.");
			} else {
				_logger.debug4("ExceptionListener(): " + source + " " + exception.getMessage(), exception);
			}
		}
	}

	/**
	 * Sets up the thread pool with the number of threads equal to the number
	 * specified.
	 */
	public ThreadPoolManager(int threads, SummaryCompletionStatProvider statProvider) {
		// A pool with no workers could never hand out one, so executeTarget would block forever.
		if (threads <= 0) {
			_logger.debug4("can't have zero or less thread in the pool");
			throw new IllegalArgumentException("can't have zero or less thread in the pool");
		}

		// The monitor is shared by all workers, so the stat provider must be set before initialise
		// creates them.
		taskCompleteMonitor.setStatProvider(statProvider);
		initialise(threads);
	}

	/**
	 * Creates the ready queue and the workers, each observed by the exception
	 * listener
	 */
	private void initialise(int threads) {
		// Each worker puts itself on this queue when idle, so its capacity equals the worker
		// count.
		readyWorkers = new Queue(threads);
		workers = new Worker[threads];

		for (int i = 0; i < workers.length; i++) {
			workers[i] = new Worker(readyWorkers, taskCompleteMonitor);
			workers[i].addExceptionObserver(exepListener);
		}
	}

	/**
	 * Executes the Runnable specified. It will be executed by one of the
	 * available workers
	 * 
	 * @param target
	 *            the Runnable to be executed
	 */
	public void executeTarget(Runnable target) throws InterruptedException {
		// Blocks until some worker has put itself on the ready queue, which caps running jobs at
		// the pool size.
		Worker worker = (Worker) readyWorkers.removeFromQue();
		worker.process(target);
	}

	/**
	 * Stops all ready worker , used at the end of processing
	 */
	public void stopReadyWorkers() {
		try {
			// Only idle workers are taken off the queue; busy ones are left for stopAllWorkers.
			Object[] workers = readyWorkers.removeAll();

			for (int i = 0; i < workers.length; i++) {
				((Worker) workers[i]).stop();
			}
		} catch (InterruptedException x) {
			// this is trouble
			Thread.currentThread().interrupt(); // keep the interrupt
		}
	}

	/**
	 * Stops all workers, forcefully stops the busy ones, also stops corresponding
	 * threads Used at times of exception
	 */
	public void stopAllWorkers() {
		stopReadyWorkers(); // get all ready threads
		try {
			// Gives busy workers a moment to finish and become idle before the remaining live ones
			// are interrupted.
			Thread.sleep(250); // pause,, let busy threads become ready tasks
		} catch (InterruptedException x) {
			// ignore , we should continue
		}
		// go through all the workers and stop the ones still alive
		for (int i = 0; i < workers.length; i++) {
			if (workers[i].isAlive()) {
				workers[i].stop();
			}
		}
	}

	/**
	 * wait for all the tasks to be completed
	 */
	public void complete() {
		// startWait is called before waitUntilNoWork so the monitor begins waiting from this
		// point.
		taskCompleteMonitor.startWait();
		taskCompleteMonitor.waitUntilNoWork();
	}

	/**
	 * Shuts down the thread pool and all it's worker threads
	 */
	public void shutDownPool() {
		stopReadyWorkers();
		stopAllWorkers();

	}
}
