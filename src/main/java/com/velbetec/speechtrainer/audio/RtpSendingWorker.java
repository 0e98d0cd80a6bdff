/*
 * Pulls audio frames from a shared queue on a worker thread and packs them into one reusable RTP
 * packet buffer, each frame stored as a one-byte length followed by its bytes. When the next frame
 * would not fit, the filled packet is sent over the transport. Each frame advances the RTP
 * timestamp by timestampIncrement and the send deadline by 20 ms, and the thread sleeps until that
 * deadline before sending, which paces the output. When the queue is empty it waits up to 500 ms
 * on the queue's lock. The loop ends when the base class stops looping or the queue reports it is
 * not alive.
 */
package com.velbetec.speechtrainer.audio;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.buffer.ByteBuffer;
import com.velbetec.speechtrainer.codecs.Codec;
import com.velbetec.speechtrainer.codecs.CodecFactory;
import com.velbetec.speechtrainer.rtp.RtpPacket;
import com.velbetec.speechtrainer.rtp.Transport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RtpSendingWorker extends WorkerBase {

    private static final String TAG = "SP_ST RtpAudioSendingWorker";

    private final int             maxPayloadSize;
    private final byte[]          packetBuffer;
    // Starts right after the 12 byte RTP header
    private       int             writeOffset       = 12;
    private       short           sequenceNumber    = 0;
    private       int             timestamp;
    /**
     * Wall-clock deadline in milliseconds for the next send; it moves 20 ms per appended frame, so
     * a packet holding five frames adds 100 ms before the next send.
     */
    private       long            nextSendTime;
    /**
     * Chosen once per worker and written into every packet sent.
     */
    private final int             ssrc              = TrainerApplication.getRandom().nextInt(Integer.MAX_VALUE);
    private       long            bytesSent         = 0;
    private final int             timestampIncrement;
    private final BufferSource<ByteBuffer> queue;
    private       Transport socket;
    private final Codec           codec;

    public RtpSendingWorker(BufferSource<ByteBuffer> queue, Transport socket) {
        // The 12 bytes taken off are the RTP header; packetBuffer holds the header plus the
        // payload, and each RtpPacket is built over it at offset 0.
        maxPayloadSize = TrainerApplication.getNetworkMonitor().getMaxPacketSize() - 12;
        packetBuffer = new byte[maxPayloadSize + 12];
        // Integer division makes this 160 at 8000 Hz, 320 at 16000 Hz and still 160 at 11025 Hz.
        timestampIncrement = (TrainerApplication.getAppConfig().getSamplingRate() / 8000) * 160;

        Logger.debug(TAG, "Rtp packet info: Max size: " + maxPayloadSize + ", timestamp inc per frame: " + timestampIncrement);

        this.queue = queue;
        codec = CodecFactory.getCodecInfo();
        Logger.debug(TAG, "Got RTP socket to " + socket.getAddress() + ":" + socket.getPort() + " from local port:" + socket.getLocalPort());
        this.socket = socket;

    }

    private String formatNow( )
    {
        long millis = System.currentTimeMillis( );
        Date date = new Date( millis );

        SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm" );

        return sdf.format( date );
    }


    @Override
    protected String getName( )
    {
        return "RtpSender";
    }

    @Override
    protected void onThreadEnd( )
    {
        Logger.debug(TAG, String.format( "%s thread end method called by thread %s",
                formatNow( ), Thread.currentThread().getId()) );
        if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
            Logger.debug(TAG, "Sent " + bytesSent + " bytes in " + sequenceNumber + " RTP packets marked as " + ssrc + " SSRC.");
        }
    }

    @Override
    protected void onThreadStart() {
        timestamp = 0;
        bytesSent = 0;
        // Starting the deadline at the current time lets the first packet go out without sleeping.
        nextSendTime = System.currentTimeMillis();
    }

    @Override
    protected boolean isLooping( )
    {
        return super.isLooping() && queue.isAlive();
    }

    @Override
    protected void processNext( )
    {
        final ByteBuffer item = queue.getQueue().poll();
        if (item == null) {
            try {
                // wait needs the monitor held, and its 500 ms timeout makes the loop recheck
                // isLooping even when nothing notifies the lock.
                synchronized (queue.getLock()) {
                    queue.getLock().wait(500);
                }
            }  catch (InterruptedException e) {
                Logger.debug(TAG, String.format( "Raised an InterruptedException with message %s", e.getMessage()));
                e.printStackTrace();
            }
            catch(Exception e){
                Logger.debug(TAG, String.format( "Raised an Exception with message %s", e.getMessage()));
            }
            return;
        }

        // The +1 counts the frame's length byte, and the current item goes into the next packet
        // rather than this one; with a 1400-byte buffer, offset 1300 and a 160-byte frame,
        // 1300+160+1 = 1461 > 1400, so the packet is sent first.
        if (writeOffset + item.getLimit() + 1 > packetBuffer.length) {
            RtpPacket packet = new RtpPacket(packetBuffer, 0);
            packet.setPayloadType(codec.getTypeId());
            packet.setSsrc(ssrc);
            sequenceNumber++;
            // A short wraps from 32767 to -32768, so the number restarts at 1, which also sets the
            // marker bit again.
            if (sequenceNumber <= 0) {
                sequenceNumber = 1;
            }
            packet.setSequenceNumber(sequenceNumber);
            packet.setTimestamp(timestamp);
            packet.setPayloadLength(writeOffset - 12);
            boolean isFirstPacket = sequenceNumber == 1;
            packet.setMarker(isFirstPacket);
            try {
                // The deadline counts 20 ms for every frame appended before this one, so the sleep
                // holds the send back until that much wall time has passed.
                long toWait = nextSendTime - System.currentTimeMillis();
                if (toWait > 0) {
                    try {
                        Thread.sleep(toWait);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                socket.send(packet);
                bytesSent += packet.getLength();
                if (isFirstPacket){
                    Logger.debug(TAG, "Sent first RTP packet. Packet information: " +
                            "SSRC: " + ssrc + ", size: " + packet.getLength() + ", payload size: "
                            + packet.getPayloadLength() + ", timestamp: " + timestamp +
                            ", payload type: " + codec.getTypeId());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This runs even when send threw IOException, so that packet's frames are dropped and
            // the buffer is refilled from the header end.
            writeOffset = 12;

            // yield processor for other threads
            Thread.yield();
        }

        // The length is stored as a single byte ahead of the frame's bytes, which are copied from
        // the item's position.
        packetBuffer[writeOffset++] = (byte) item.getLimit();
        System.arraycopy(item.getData(), item.getPosition(), packetBuffer, writeOffset, item.getLimit());
        writeOffset += item.getLimit();

        timestamp += timestampIncrement;
        nextSendTime += 20;

        item.reset();
    }
}
