/*
 * Wraps a native Speex encoder from the speex_jni library, which is loaded when the class
 * initializes. Frame size, encode and close are native calls. CodecFactory calls configure right
 * after construction, and configure maps a quality level to a Speex setting and passes it to open.
 * SpeexCodecInfo reports the same payload type, 102, with the name speex.
 */
package com.velbetec.speechtrainer.codecs;

import app.telemetry.Logger;

class SpeexJni implements AudioCodec {

    static {
        System.loadLibrary("speex_jni");
    }

    @Override
    public int getTypeId() {
        // The RTP payload type that SpeexCodecInfo offers in the INVITE's SDP.
        return 102;
    }

    public SpeexJni() {
    }

    public native int open(int t);

    private native int getEncoderFrameSize();

    @Override
    public int getFrameBufferSize() {
        // Twice the native encoder frame size, so a frame size of 160 gives 320.
        return getEncoderFrameSize() * 2;
    }

    @Override
    public native int encode(short[] inPcmBuf, int inPcmStart, byte[] outEncodedBuf, int outEncodedStart);

    @Override
    public native void close();

    /**
     * Low maps to 4, High to 8, and any other quality to 6; the result of open is ignored.
     */
    public void configure(CodecQuality quality) {
        int t;
        switch (quality) {
            case Low:
                t = 4;
                break;
            case High:
                t = 8;
                break;
            default:
                t = 6;
                break;
        }

        Logger.debug("SpeexCodec", "Using " + t + " Speex codec quality");
        open(t);
    }

    /**
     * As a static nested class it can be created without initializing SpeexJni, so getCodecInfo
     * does not load the native library.
     */
    public static class SpeexCodecInfo implements Codec {
        @Override
        public int getTypeId() {
            return 102;
        }

        @Override
        public String getName() {
            return "speex";
        }
    }
}
