/*
 * Exposes a worker's output queue and the lock notified when it grows.
 */
package com.velbetec.speechtrainer.audio;

import java.util.concurrent.ConcurrentLinkedQueue;

public interface BufferSource<E> extends Worker
{
	Object getLock();

	ConcurrentLinkedQueue<E> getQueue();
}
