/*
 * Base for workers that fill their own output queue: each processNext takes one item from
 * produceNext, appends it if non-null and wakes threads waiting on lock, which consumers reach
 * through getLock and getQueue.
 */
package com.velbetec.speechtrainer.audio;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BufferQueueWorker<E> extends WorkerBase implements BufferSource<E>
{
	private final Object lock = new Object();
	private final ConcurrentLinkedQueue<E> queue = new ConcurrentLinkedQueue<E>();

	@Override
	public Object getLock()
	{
		return lock;
	}

	@Override
	public ConcurrentLinkedQueue<E> getQueue()
	{
		return queue;
	}

	@Override
	public void stop()
	{
		super.stop();
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}

	protected abstract E produceNext();

	protected void offerItem(E result)
	{
		if (result != null)
		{
			queue.add(result);
			synchronized (lock)
			{
				lock.notifyAll();
			}
		}
	}

	@Override
	protected void processNext()
	{
		offerItem(produceNext());
	}
}
