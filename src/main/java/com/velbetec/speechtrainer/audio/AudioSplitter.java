/*
 * Fans one recorded stream out to two consumers. The splitter's own worker thread moves each
 * ShortBuffer from the AudioInputWorker queue into shortsQueue and a little-endian byte copy into
 * bytesQueue, then notifies lock. The inner ShortsSplitter and BytesSplitter threads wait on that
 * lock, take from their queue and offer each item into their own BufferQueueWorker queue, reached
 * through getShortsProvider and getBytesProvider. All three threads stop once the source is no
 * longer alive, stop is called or 30 seconds have passed since start.
 */
package com.velbetec.speechtrainer.audio;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.buffer.ByteBuffer;
import com.velbetec.speechtrainer.buffer.ShortBuffer;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioSplitter extends WorkerBase
{
	private final Object lock = new Object();
	private final AudioInputWorker source;
	private final ConcurrentLinkedQueue<ShortBuffer> shortsQueue;
	private final ShortsSplitter shortsProvider;
	private final ConcurrentLinkedQueue<ByteBuffer> bytesQueue;
	private final BytesSplitter bytesProvider;
	private long startTimeMillis;
	/**
	 * Set after an empty poll has waited once; the next empty poll then produces noise instead of
	 * waiting again.
	 */
	private boolean waitingForData;

	private class ShortsSplitter extends BufferQueueWorker<ShortBuffer>
	{
		@Override
		protected String getName()
		{
			return "ShortsSpliter";
		}

		@Override
		protected void onThreadStart()
		{
		}

		@Override
		protected void onThreadEnd()
		{
		}

		@Override
		protected boolean isLooping()
		{
			// Also ends when the outer splitter stops looping, so the inner threads finish with
			// it.
			return super.isLooping() && AudioSplitter.this.isLooping();
		}

		@Override
		protected ShortBuffer produceNext()
		{
			if (isLooping())
			{
				ShortBuffer data = shortsQueue.poll();
				if (data == null)
				{
					synchronized (lock)
					{
						try
						{
							// Checked while holding lock: processNext notifies under the same lock
							// after adding, so a buffer added after this check still wakes the
							// wait.
							if (isLooping() && shortsQueue.isEmpty())
								lock.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					// Polls again after waking; once looping ends it returns null, which offerItem
					// ignores.
					return produceNext();
				}
				return data;
			}
			return null;
		}
	}

	private class BytesSplitter extends BufferQueueWorker<ByteBuffer>
	{
		@Override
		protected String getName()
		{
			return "BytesSpliter";
		}

		@Override
		protected void onThreadStart()
		{
		}

		@Override
		protected void onThreadEnd()
		{
		}

		@Override
		protected boolean isLooping()
		{
			return super.isLooping() && AudioSplitter.this.isLooping();
		}

		@Override
		protected ByteBuffer produceNext()
		{
			if (isLooping())
			{
				ByteBuffer data = bytesQueue.poll();
				if (data == null)
				{
					synchronized (lock)
					{
						try
						{
							if (isLooping() && bytesQueue.isEmpty())
								lock.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					return produceNext();
				}
				return data;
			}
			return null;
		}
	}

	public AudioSplitter(AudioInputWorker audioRecorderThread)
	{
		this.source = audioRecorderThread;
		shortsQueue = new ConcurrentLinkedQueue<ShortBuffer>();
		bytesQueue = new ConcurrentLinkedQueue<ByteBuffer>();
		shortsProvider = new ShortsSplitter();
		bytesProvider = new BytesSplitter();
	}

	/**
	 * Writes each sample low byte first, so 0x1234 becomes 0x34 then 0x12; result must hold at
	 * least 2 * size bytes.
	 */
	public static void shortsToBytes(int size, short[] data, byte[] result)
	{
		for (int i = 0; i < size; i++)
		{
			result[2 * i] = (byte) (data[i] & 0xff);
			result[2 * i + 1] = (byte) ((data[i] >>> 8) & 0xff);
		}
	}

	/**
	 * Sized and limited to twice the valid shorts, e.g. 640 shorts become 1280 bytes.
	 */
	private ByteBuffer toByteBuffer(ShortBuffer data)
	{
		int inputShorts = data.getLimit();
		int outputBytes = inputShorts * 2;
		ByteBuffer pcmShorts = ByteBuffer.create(outputBytes);
		pcmShorts.setLimit(outputBytes);
		shortsToBytes(inputShorts, data.getData(), pcmShorts.getData());
		return pcmShorts;
	}

	@Override
	protected String getName()
	{
		return "DataSpliter";
	}

	@Override
	protected void onThreadStart()
	{

	}

	@Override
	protected void onThreadEnd()
	{
	}

	@Override
	protected boolean isLooping()
	{
		// Running time is capped at 30000 ms from start.
		boolean testTmp = (System.currentTimeMillis() - startTimeMillis) < 1000 * 30;
		return testTmp && super.isLooping() && source.isAlive();
	}

	@Override
	public void start()
	{
		// Set before the thread starts; left at 0, the 30-second check would fail at once.
		startTimeMillis = System.currentTimeMillis();
		super.start();
		shortsProvider.start();
		bytesProvider.start();
		waitingForData = false;
	}

	@Override
	public void stop()
	{
		super.stop();
		// Wakes inner threads blocked on lock so they re-check isLooping and exit.
		synchronized (lock)
		{
			lock.notifyAll();
		}

		Logger.debug("SP_ST DataSplitter", "Waiting for shorts provider to die...");
		shortsProvider.stop();
		Logger.debug("SP_ST DataSplitter", "Waiting for bytes provider to die...");
		bytesProvider.stop();
	}

	@Override
	protected void processNext()
	{
		ShortBuffer cleanData = source.getQueue().poll();
		if (cleanData == null)
		{
			// Second empty poll in a row: 9600 samples of noise in -50..49 are substituted so
			// consumers keep receiving data.
			if (waitingForData)
			{
				Logger.warning("SP_ST DataSplitter", "No recorded buffer. Waited too much. Filling with random.");
				cleanData = ShortBuffer.create(9600);
				cleanData.setLimit(9600);
				short[] arr = cleanData.getData();
				for (int i = 0; i < arr.length; i++)
				{
					arr[i] = (short) (TrainerApplication.getRandom().nextInt(100) - 50);
				}
			}
			else
			{
				synchronized (source.getLock())
				{
					try
					{
						// Waits up to 600 ms for the source's notify; nothing is forwarded on this
						// call, and the next call polls again.
						waitingForData = true;
						source.getLock().wait(600);
					}
					catch (InterruptedException e)
					{
						Logger.logException("SP_ST DataSplitter", e);
					}
				}
			}
		}
		if (cleanData != null)
		{
			waitingForData = false;
			// The same ShortBuffer object goes to shortsQueue, while the byte copy is a separate
			// buffer.
			shortsQueue.add(cleanData);
			ByteBuffer pcmShorts = toByteBuffer(cleanData);
			bytesQueue.add(pcmShorts);
			synchronized (lock)
			{
				lock.notifyAll();
			}
		}
	}

	public BufferSource<ShortBuffer> getShortsProvider()
	{
		return shortsProvider;
	}

	public BufferSource<ByteBuffer> getBytesProvider()
	{
		return bytesProvider;
	}
}
