/*
 * Bounded blocking FIFO queue over a circular Object array. addToQue writes at _queueHead and
 * waits while the queue is full, and removeFromQue reads at _queueTail and waits while it is
 * empty. removeAll drains every element at once without blocking. Each state change runs under the
 * instance monitor and ends with notifyAll, so blocked threads recheck their condition.
 */
package com.valvalia.pm.summaryservice.core.queue;

import com.watchmark.common.logging.LogHelper;

import org.apache.log4j.Logger;

public class Queue
{

	private final Logger _logger = LogHelper.getLogger(getClass());

	private Object[] _queue = null;

	private int _queueCapacity;

	private int _queueSize;

	/**
	 * Index of the next slot to write, advanced by addToQue.
	 */
	private int _queueHead;

	/**
	 * Index of the next slot to read, advanced by removeFromQue and removeAll.
	 */
	private int _queueTail;

	public Queue(int cap)
	{

		if (cap <= 0)
		{
			throw new IllegalArgumentException(
					"Can't initialze queue with 0 or less slots");
		}

		_queueCapacity = cap;

		_queue = new Object[_queueCapacity];

		_queueSize = 0;

		_queueTail = 0;

		_queueHead = 0;

		if (_logger.isDebugEnabled())
		{
			_logger.debug(new StringBuffer().append("Queue initialized with ")
					.append(cap).append(" slots").toString());
		}
	}

	public synchronized void addToQue(Object object) throws InterruptedException
	{
		// The check is a loop because notifyAll wakes every waiter, and another producer may take
		// the free slot first.
		while (isQueFull())
		{
			wait();
		}
		_queue[_queueHead] = object;
		// The index wraps around: with capacity 3 and head 2, the next head is 0.
		_queueHead = (_queueHead + 1) % _queueCapacity;
		_queueSize++;
		if (_logger.isDebugEnabled())
		{
			_logger.debug("Object got added to the queue");
		}
		notifyAll();

	}

	public synchronized Object removeFromQue() throws InterruptedException
	{
		while (isQueEmpty())
		{
			wait();
		}
		Object object = _queue[_queueTail];
		// Clearing the slot drops the array's reference to the removed object.
		_queue[_queueTail] = null;
		_queueTail = (_queueTail + 1) % _queueCapacity;
		_queueSize--;
		if (_logger.isDebugEnabled())
		{
			_logger.debug("Object got removed from the queue");
		}
		notifyAll();
		return object;
	}

	public int getQueCapacity()
	{
		return _queueCapacity;
	}

	public synchronized int getQueSize()
	{
		return _queueSize;
	}

	public synchronized boolean isQueFull()
	{
		boolean isFull = false;
		if (_queueSize == _queueCapacity)
		{
			isFull = true;
		}
		else
		{
			isFull = false;
		}
		return isFull;
	}

	public synchronized boolean isQueEmpty()
	{
		boolean isEmpty = false;
		if (_queueSize == 0)
		{
			isEmpty = true;
		}
		else
		{
			isEmpty = false;
		}
		return isEmpty;
	}

	public synchronized Object[] removeAll() throws InterruptedException
	{
		if (isQueEmpty())
		{
			return new Object[_queueSize];
		}

		Object[] objects = new Object[_queueSize];

		// Example: with capacity 5, tail 3 and size 4, legnthToEnd is 2, slots 3 and 4 are copied
		// first, then slots 0 and 1, and the new tail is (3+4)%5=2.
		int legnthToEnd = _queueCapacity - _queueTail;
		int legnth = Math.min(_queueSize, legnthToEnd);

		System.arraycopy(_queue, _queueTail, objects, 0, legnth);

		if (_queueSize > legnth)
		{
			System.arraycopy(_queue, 0, objects, legnth, _queueSize
					- legnth);
		}
		_queueTail = (_queueTail + _queueSize) % _queueCapacity;
		_queueSize = 0;

		notifyAll();

		return objects;
	}

}
