/*
 * Encodes 16-bit PCM blocks from a source into codec frames on its own thread. produceNext waits
 * for a ShortBuffer, cuts it into whole frames and offers each encoded frame to its own queue
 * directly. It then returns null, so the base processNext adds nothing more.
 */
package com.velbetec.speechtrainer.audio;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.buffer.ByteBuffer;
import com.velbetec.speechtrainer.buffer.ShortBuffer;
import com.velbetec.speechtrainer.codecs.AudioCodec;
import com.velbetec.speechtrainer.codecs.Codec;
import com.velbetec.speechtrainer.codecs.CodecFactory;

public class EncodingWorker extends BufferQueueWorker<ByteBuffer>
{
	private final BufferSource<ShortBuffer> source;
	private final AudioCodec codec = CodecFactory.getCodec();
	private final Codec codecInfo = CodecFactory.getCodecInfo();

	@Override
	protected String getName()
	{
		return "Encoder";
	}

	@Override
	protected void onThreadStart()
	{
		Logger.debug("SP_ST EncodingWorker", "Starting encoding");
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
	}

	@Override
	protected void onThreadEnd()
	{
	}

	public EncodingWorker(BufferSource<ShortBuffer> shortProvider)
	{
		Logger.info("SP_ST EncodingWorker", "Will use " + codecInfo.getName() + " as codec.");
		source = shortProvider;
	}

	@Override
	protected boolean isLooping()
	{
		// Also stops once the source is no longer alive, which ends the bounded wait loop below.
		return super.isLooping() && source.isAlive();
	}

	@Override
	protected ByteBuffer produceNext()
	{
		ByteBuffer cleanData = null;
		if (!isLooping())
		{
			return cleanData;
		}
		ShortBuffer shortData = source.getQueue().poll();
		while (shortData == null)
		{
			synchronized (source.getLock())
			{
				try
				{
					// Bounded wait, after which the loop re-checks isLooping.
					source.getLock().wait(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if (!isLooping())
			{
				return cleanData;
			}
			shortData = source.getQueue().poll();
		}
		short[] pcmData = shortData.getData();
		// getFrameBufferSize is treated as bytes and halved for shorts: with 320 bytes, a
		// 700-short block yields 4 frames of 160 and the last 60 shorts are not encoded.
		int pcmShortsInFrame = codec.getFrameBufferSize() / 2;
		int framesInBlock = shortData.getLimit() / pcmShortsInFrame;
		for (int i = 0; i < framesInBlock; i++)
		{
			ByteBuffer result = ByteBuffer.create(codec.getFrameBufferSize());
			// Written from the buffer's start, where RtpSendingWorker copies it from.
			int encodedBytes = codec.encode(pcmData, pcmShortsInFrame * i, result.getData(), 0);
			// Limit is set to the byte count encode returned.
			result.setLimit(encodedBytes);
			offerItem(result);
		}

		return cleanData;
	}
}
