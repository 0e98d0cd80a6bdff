/*
 * Stand-in for the speech recogniser server: turns one encoded frame of the client's RTP audio
 * back into PCM, so Recognition can tell speech from silence. Speex (the SDP's "speex/<rate>")
 * goes through the pure-Java org.xiph.speex decoder (Maven Central
 * com.tianscar.javasound:javasound-speex), narrow-, wide- or ultra-wideband by the rate; a frame
 * it can't read counts as 20 ms of silence. Any other codec name is read as 16-bit PCM:
 * big-endian for L16 (RFC 3551), little-endian otherwise, as Android records it.
 */
package recognizer;

import java.io.IOException;

import org.xiph.speex.SpeexDecoder;

final class FrameDecoder {
    /** Samples per second of the decoded PCM. */
    final int rate;
    private final SpeexDecoder speex;
    private final boolean bigEndian;

    FrameDecoder(String codec, int sdpRate) {
        int mode = sdpRate >= 32000 ? 2 : sdpRate >= 16000 ? 1 : 0;
        speex = codec.equalsIgnoreCase("speex") ? new SpeexDecoder() : null;
        if (speex != null) {
            speex.init(mode, 8000 << mode, 1, false);
        }
        rate = speex != null ? 8000 << mode : Math.max(sdpRate, 1);
        bigEndian = codec.equalsIgnoreCase("L16");
    }

    short[] decode(byte[] buf, int off, int len) {
        if (speex == null) {
            short[] pcm = new short[len / 2];
            for (int i = 0; i < pcm.length; i++) {
                int a = buf[off + 2 * i] & 0xFF;
                int b = buf[off + 2 * i + 1] & 0xFF;
                pcm[i] = (short) (bigEndian ? a << 8 | b : b << 8 | a);
            }
            return pcm;
        }
        try {
            speex.processData(buf, off, len);
            short[] pcm = new short[speex.getProcessedDataByteSize() / 2];
            speex.getProcessedData(pcm, 0);
            return pcm;
        } catch (IOException | RuntimeException unreadable) {
            return new short[rate / 50];
        }
    }
}
