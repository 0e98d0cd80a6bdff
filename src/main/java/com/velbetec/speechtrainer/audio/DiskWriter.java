/*
 * Writes a stream of byte buffers into a WAV file on its own worker thread. The constructor
 * recreates the file, opens it and has WavHeaderWriter start the output for one channel of 16-bit
 * samples at the configured rate. processNext then appends each buffer taken from the source
 * queue, and onThreadEnd passes the total byte count to updateSizes before flushing and closing.
 */
package com.velbetec.speechtrainer.audio;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.buffer.ByteBuffer;
import com.velbetec.speechtrainer.codecs.CodecFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiskWriter extends WorkerBase
{
	private final FileOutputStream output;
	private final WavHeaderWriter waveWriter;
	private final BufferSource<ByteBuffer> bufferSource;
	private long bytesWritten;
	private int buffersWritten;

	public DiskWriter(BufferSource<ByteBuffer> source, File recordingsFile)
	{
		this.bytesWritten = 0;
		this.buffersWritten = 0;
		this.bufferSource = source;
		FileOutputStream opened = null;
		try
		{
			// Deleting first means an earlier recording at this path is replaced, not appended to.
			recordingsFile.delete();
			recordingsFile.getParentFile().mkdirs();
			recordingsFile.createNewFile();
			output = opened = new FileOutputStream(recordingsFile, false);
			new File(TrainerApplication.getAppConfig().getDataFolder()).mkdirs();
			CodecFactory.CodecType outputCodecType = CodecFactory.CodecType.Wave;
			this.waveWriter = new WavHeaderWriter(1L, TrainerApplication.getAppConfig()
					.getSamplingRate(), 16);
			this.waveWriter.createWriter(output, 1024);
		}
		catch (Throwable t)
		{
			// On any failure the opened stream is closed before the error is rethrown unchanged.
			if (opened != null)
			{
				try
				{
					opened.close();
				}
				catch (IOException closeError)
				{
					closeError.printStackTrace();
				}
			}
			// Throwing the result tells the compiler this path never completes, so the final
			// fields count as assigned.
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	@Override
	protected String getName()
	{
		return "DiskWriter";
	}

	@Override
	protected void onThreadEnd()
	{
		Logger.debug("SP_ST DiskWriterWorker", String.format("Done writing. Wrote %d buffers.", buffersWritten));
		try
		{
			if (waveWriter != null)
			{
				// Header sizes are patched once the total byte count is known.
				waveWriter.updateSizes(output, bytesWritten);
			}
			output.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				output.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onThreadStart()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Counters restart for each thread run.
		bytesWritten = 0;
		buffersWritten = 0;
	}

	@Override
	protected void processNext()
	{
		ConcurrentLinkedQueue<ByteBuffer> queue = bufferSource.getQueue();
		Object lock = bufferSource.getLock();

		ByteBuffer data = queue.poll();
		if (data == null)
		{
			try
			{
				synchronized (lock)
				{
					// Empty queue: waits up to a second for a notify, then the next call polls
					// again.
					lock.wait(1000);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				output.write(data.getData(), 0, data.getLimit());
				bytesWritten += data.getLimit();
				buffersWritten++;
				// Logs on buffers 1, 101, 201 and so on.
				if (buffersWritten % 100 == 1)
				{
					Logger.debug("SP_ST DiskWriterWorker", String.format(
							"Written %d buffers. Each %d bytes long.", buffersWritten, data.getLimit()));
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs even when the write fails, so every buffer taken is reset.
				data.reset();
			}
		}
	}
}
