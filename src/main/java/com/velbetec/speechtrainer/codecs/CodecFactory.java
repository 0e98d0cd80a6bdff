/*
 * Hands out one shared audio encoder and rebuilds it only when the network monitor reports a new
 * quality, and also describes the configured codec for signalling. Both methods switch on the
 * configured streaming codec: Speex yields SpeexJni, and any other type falls back to PcmCodec.
 */
package com.velbetec.speechtrainer.codecs;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

public class CodecFactory {
    public static enum CodecType {
        PCM,
        Speex,
        Wave
    }

    private static CodecQuality currentQuality = CodecQuality.Medium;
    private static AudioCodec currentCodec = null;

    /**
     * Synchronized because it reads and replaces the two static fields as a pair; with Medium
     * reported twice, the second call returns the same instance.
     */
    public static synchronized AudioCodec getCodec() {
        CodecQuality newQuality = TrainerApplication.getNetworkMonitor().getCodecQuality();
        if (currentCodec != null && currentQuality == newQuality) {
            return currentCodec;
        }
        // The old codec is released before a replacement is built.
        if (currentCodec != null) {
            currentCodec.close();
        }
        // Only Speex gets the new quality through configure; PcmCodec takes none.
        switch (TrainerApplication.getAppConfig().getStreamingCodec()) {
            case Speex:
                currentCodec = new SpeexJni();
                Logger.debug("SP_ST CdcFactory", "Creating Speex codec at " + newQuality);
                ((SpeexJni) currentCodec).configure(newQuality);
                break;
            default:
                currentCodec = new PcmCodec();
                break;
        }
        currentQuality = newQuality;
        return currentCodec;
    }

    /**
     * Returns a fresh descriptor on each call and never touches the cached encoder.
     */
    public static Codec getCodecInfo() {
        switch (TrainerApplication.getAppConfig().getStreamingCodec()) {
            case Speex:
                return new SpeexJni.SpeexCodecInfo();
            default:
                return new PcmCodec.PcmCodecInfo();
        }
    }

}
