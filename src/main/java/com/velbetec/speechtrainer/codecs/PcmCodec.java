package com.velbetec.speechtrainer.codecs;

import com.velbetec.speechtrainer.TrainerApplication;

/**
 * Sends the samples as they are: 16-bit linear PCM in network byte order (RTP "L16"), 20 ms per
 * frame at the configured sampling rate.
 */
class PcmCodec implements AudioCodec {
    private static final int PAYLOAD_TYPE = 96;

    @Override
    public int getTypeId() {
        return PAYLOAD_TYPE;
    }

    @Override
    public int getFrameBufferSize() {
        // 20 ms of 16-bit samples: 16000 Hz gives 320 samples, 640 bytes.
        return TrainerApplication.getAppConfig().getSamplingRate() / 50 * 2;
    }

    @Override
    public int encode(short[] inPcmBuf, int inPcmStart, byte[] outEncodedBuf, int outEncodedStart) {
        int samples = getFrameBufferSize() / 2;
        for (int i = 0; i < samples; i++) {
            short sample = inPcmBuf[inPcmStart + i];
            outEncodedBuf[outEncodedStart + 2 * i] = (byte) (sample >> 8);
            outEncodedBuf[outEncodedStart + 2 * i + 1] = (byte) sample;
        }
        return samples * 2;
    }

    @Override
    public void close() {
    }

    static class PcmCodecInfo implements Codec {
        @Override
        public int getTypeId() {
            return PAYLOAD_TYPE;
        }

        @Override
        public String getName() {
            return "L16";
        }
    }
}
