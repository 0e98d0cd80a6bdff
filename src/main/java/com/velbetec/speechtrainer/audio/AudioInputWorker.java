/*
 * Records audio through AudioRecord on a dedicated thread and hands it on as ShortBuffers.
 * startRecording starts RecordThread, which opens a recorder from the app config and reads
 * poll-sized blocks until stopRecording clears recording. Each block is dropped, or, once
 * startSaving has run, appended to readyQueue with a notify on lock, so consumers using getQueue
 * and getLock wake. Every kept block also feeds a static rolling set of peak levels that
 * getAverageLevel averages. The thread object is made once in the constructor, and a Java Thread
 * can be started only once, so each instance records a single session.
 */
package com.velbetec.speechtrainer.audio;

import android.media.AudioRecord;

import app.telemetry.Logger;
import app.util.ext.DeviceInfo;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.buffer.ShortBuffer;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioInputWorker implements BufferSource<ShortBuffer>
{
	private enum BufferAction
	{
		EnqueueForward, EnqueueForLater, Discard
	}

	/**
	 * Chosen per block from saving, which is volatile and toggled from other threads, so a change
	 * takes effect on the next block read.
	 */
	private BufferAction nextAction()
	{
		return saving ? BufferAction.EnqueueForward : BufferAction.Discard;
	}

	// for volume level
	private static final double[] recentLevels = new double[5];
	/**
	 * Static like the other level fields, so level state is shared by every instance and read by
	 * getAverageLevel without locking; levelIndex is the count of levels written since the last
	 * reset.
	 */
	private static int levelIndex = 0;
	private static double peakLevel = 0;
	/**
	 * Counts sampled positions, one per eighth short, within a measuring cycle of 161 steps.
	 */
	private static int sampleCount = 0;
	/**
	 * While true, the next level computed fills every slot of recentLevels instead of one.
	 */
	private static boolean needsReset = true;

	// for recording
	private final Object lock = new Object();
	private WorkerListener listener;
	private volatile boolean saving;
	/**
	 * Loop condition of the read loop; stopRecording clears it to end the thread.
	 */
	private volatile boolean recording;
	/**
	 * Reported by isAlive; set before the thread starts and cleared by the thread as it exits,
	 * including when the recorder fails to initialize.
	 */
	private volatile boolean active;
	private final RecordThread recordThread;
	private final ConcurrentLinkedQueue<ShortBuffer> readyQueue;
	/**
	 * Blocks held back; they are flushed ahead of the next forwarded block so order is kept.
	 */
	private final ConcurrentLinkedQueue<ShortBuffer> pendingQueue;

	public AudioInputWorker()
	{
		saving = false;
		active = false;
		recording = false;
		recordThread = new RecordThread();
		readyQueue = new ConcurrentLinkedQueue<ShortBuffer>();
		pendingQueue = new ConcurrentLinkedQueue<ShortBuffer>();
	}

	private void stopListener()
	{
		if (listener != null)
		{
			listener.onFinished();
		}
	}

	private class RecordThread extends Thread
	{
		/**
		 * Steps 0 to 31 track the largest sample, step 32 turns it into a level (peak 16384 gives
		 * 16384 / 32767, about 0.5), and at step 160 peak and counter restart, so one cycle spans
		 * 161 steps or 1288 shorts and stores one level.
		 */
		private void updateLevels(ShortBuffer cleanData)
		{
			// While needsReset is set, every call restarts the cycle, so the first level after a
			// reset comes only from samples read after it.
			if (needsReset)
			{
				sampleCount = 0;
				peakLevel = 0;
			}

			int startPos = cleanData.getPosition();
			int endPos = cleanData.getLimit() + startPos;
			short[] data = cleanData.getData();
			for (int i = startPos; i < endPos; i += 8)
			{
				if (sampleCount < 32)
				{
					peakLevel = Math.max(data[i], peakLevel);
				}
				else if (sampleCount == 32)
				{
					double level = peakLevel / 32767.0;
					// The first level after a reset is copied into all five slots so the average
					// does not start diluted by zeros.
					if (needsReset)
					{
						for (int j = 0; j < recentLevels.length; j++)
						{
							int level2 = j;
							recentLevels[level2] = level;
						}
						needsReset = false;
						levelIndex = 0;
					}
					else
					{
						// levelIndex keeps growing; the modulo maps it onto the five slots
						// round-robin.
						recentLevels[levelIndex % recentLevels.length] = level;
						levelIndex++;
					}
				}
				else if (sampleCount >= 160)
				{
					peakLevel = 0;
					sampleCount = -1;
				}
				sampleCount++;
			}
		}

		private AudioRecord createAudioRecord(int pollBufferSize)
		{
			return new AudioRecord(TrainerApplication.getAppConfig().getAudioSource(),
					TrainerApplication.getAppConfig().getSamplingRate(),
					TrainerApplication.getAppConfig().getChannelConfig(),
					TrainerApplication.getAppConfig().getAudioFormat(), pollBufferSize);
		}

		/**
		 * Rounds the minimum buffer size up to a multiple of 640 shorts, never below 640: 1000
		 * gives ceil(1.5625) = 2, so 1280, while 500 gives 640.
		 */
		private int computeBufferSize(int minBufSize)
		{
			int finalBufferSize = 640;
			int procedure = finalBufferSize;
			if (minBufSize > 640)
			{
				procedure = (int) Math.ceil(1.0 * minBufSize / 640) * 640;
			}

			return procedure;
		}

		/**
		 * Scales the first size samples in place; with gain 2.5 a sample of 20000 becomes 50000
		 * and is clamped to 32767.
		 */
		private void applyGain(short[] buffer, int size, float gain)
		{
			for (int i = 0; i < size; i++)
			{
				// Products outside the short range are clamped before the cast.
				buffer[i] = (short) (Math.max(Math.min((int) (gain * buffer[i]), Short.MAX_VALUE), Short.MIN_VALUE));
			}
		}

		/**
		 * Levels are updated only for kept blocks, so getAverageLevel reflects saved audio.
		 */
		protected void enqueue(ShortBuffer cleanData)
		{
			updateLevels(cleanData);
			readyQueue.add(cleanData);
		}

		@Override
		public void run()
		{
			super.run();
			// Clears the level history and makes the first measured level refill it.
			for (int i = 0; i < recentLevels.length; i++)
			{
				recentLevels[i] = 0;
			}
			needsReset = true;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			int minBufSize = AudioRecord.getMinBufferSize(TrainerApplication.getAppConfig().getSamplingRate(),
					TrainerApplication.getAppConfig().getChannelConfig(), TrainerApplication.getAppConfig()
							.getAudioFormat());

			int pollBufferSize = computeBufferSize(minBufSize);

			// The recorder's internal buffer holds four poll blocks, giving slack when reads fall
			// behind.
			int recordBufferSize = pollBufferSize * 4;

			// Blocks are amplified 2.5 times when the DeviceInfo check is true, otherwise left as
			// read.
			float gain = DeviceInfo.isSony() ? 2.5f : 1.0f;

			Logger.info(
					"SP_ST AudioInputWorker",
					String.format(
							"About to start audio recording from source %d, gain factor %.1f, sampling rate %d, channels %d, audio format %d, buffer size %d, poll buffer size %d",
							TrainerApplication.getAppConfig().getAudioSource(), gain, TrainerApplication
									.getAppConfig().getSamplingRate(), TrainerApplication.getAppConfig()
									.getChannelConfig(), TrainerApplication.getAppConfig().getAudioFormat(),
							recordBufferSize, pollBufferSize));
			// Repeats only to retry recorder creation; every other path returns or breaks out.
			do
			{
				AudioRecord audio = createAudioRecord(recordBufferSize);
				// While still recording, a failed init is retried every 100 ms. If recording is
				// already false, run releases the recorder, clears active, notifies the lock and
				// calls the listener before returning.
				if (recording && audio.getState() == AudioRecord.STATE_UNINITIALIZED)
				{
					Logger.warning("SP_ST AudioInputWorker", "Failed to initialize audio recorder! Trying again...");
					audio.release();
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					if (audio.getState() == AudioRecord.STATE_UNINITIALIZED)
					{
						Logger.warning("SP_ST AudioInputWorker", "Failed to initialize audio recorder!!!");
						audio.release();
						active = false;
						synchronized (lock)
						{
							lock.notifyAll();
						}
						stopListener();
						return;
					}
					audio.startRecording();
					int len = 0;
					long buffersRead = 0;
					try
					{
						while (recording)
						{
							// A fresh buffer per block, since each kept block is handed over to
							// consumers.
							ShortBuffer cleanData = ShortBuffer.create(pollBufferSize);
							// Zero or negative results are skipped and the loop re-checks
							// recording.
							len = audio.read(cleanData.getData(), cleanData.getPosition(), pollBufferSize);
							if (len > 0)
							{
								if (gain != 1.0f)
								{
									applyGain(cleanData.getData(), len, gain);
								}

								// Limit records how many shorts are valid, which consumers use
								// instead of the array length.
								cleanData.setLimit(len);

								buffersRead++;

								BufferAction action = nextAction();
								switch (action)
								{
									case Discard:
										// ignore
										break;

									case EnqueueForLater:
										pendingQueue.add(cleanData);
										break;

									case EnqueueForward:
										while (pendingQueue.size() > 0)
										{
											enqueue(pendingQueue.poll());
										}
										enqueue(cleanData);
										// Wakes consumers waiting on getLock, such as the splitter
										// polling getQueue.
										synchronized (lock)
										{
											lock.notifyAll();
										}
										break;
								}
							}
						}
					}
					finally
					{
						// Runs even if the read loop throws: zeroes levels, releases the recorder,
						// clears active and wakes waiters so they see isAlive false.
						for (int i = 0; i < recentLevels.length; i++)
						{
							recentLevels[i] = 0;
						}
						levelIndex = 0;
						Logger.debug("SP_ST AudioInputWorker",
								String.format("Done recording. Got %d recorded buffers.", buffersRead));
						audio.stop();
						audio.release();
						active = false;
						synchronized (lock)
						{
							lock.notifyAll();
						}
						stopListener();
					}
					break;
				}
			}
			while (true);
		}
	}

	/**
	 * With levelIndex 3 only slots 0 to 2 are averaged, e.g. 0.2, 0.4 and 0.6 give 0.4.
	 */
	public static double getAverageLevel()
	{
		// With levelIndex 0 all slots are averaged; they are either all zero or all filled.
		int lastLevelsCount = levelIndex == 0 ? recentLevels.length : Math.min(recentLevels.length, levelIndex);
		double result = 0;
		for (int i = 0; i < lastLevelsCount; i++)
		{
			result += recentLevels[i];
		}
		result /= lastLevelsCount;
		return result;
	}

	/**
	 * Drops anything queued before and, if levels were already measured, clears them; saving is
	 * set last so new blocks land in empty queues.
	 */
	public void startSaving()
	{
		Logger.debug("SP_ST AudioInputWorker", "Starting audio queue saving");
		readyQueue.clear();
		pendingQueue.clear();
		if (!needsReset)
		{
			for (int i = 0; i < recentLevels.length; i++)
			{
				recentLevels[i] = 0;
			}
			needsReset = true;
		}
		saving = true;
	}

	/**
	 * saving is cleared first so the record thread stops enqueueing, then both queues are emptied.
	 */
	public void stopSaving()
	{
		Logger.debug("SP_ST AudioInputWorker", "Stopping audio queue saving");
		saving = false;
		readyQueue.clear();
		pendingQueue.clear();
	}

	@Override
	public Object getLock()
	{
		return lock;
	}

	@Override
	public ConcurrentLinkedQueue<ShortBuffer> getQueue()
	{
		return readyQueue;
	}

	@Override
	public boolean isAlive()
	{
		return active;
	}

	/**
	 * Blocks are discarded until startSaving; active is set before start so isAlive is already
	 * true for consumers started right after.
	 */
	public void startRecording()
	{
		saving = false;
		recording = true;
		active = true;
		recordThread.start();
	}

	/**
	 * Waits until the record thread has run its cleanup; if this thread is interrupted it stops
	 * waiting and returns early.
	 */
	public void stopRecording()
	{
		recording = false;
		try
		{
			recordThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
