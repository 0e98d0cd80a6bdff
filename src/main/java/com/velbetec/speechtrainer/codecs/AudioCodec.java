package com.velbetec.speechtrainer.codecs;

/**
 * Encodes PCM frames for streaming. getFrameBufferSize is the size in bytes of one PCM frame,
 * which also bounds one encoded frame.
 */
public interface AudioCodec {
    int getTypeId();

    int getFrameBufferSize();

    /**
     * Encodes one frame read from inPcmBuf at inPcmStart into outEncodedBuf at outEncodedStart,
     * and returns the number of bytes written.
     */
    int encode(short[] inPcmBuf, int inPcmStart, byte[] outEncodedBuf, int outEncodedStart);

    void close();
}
