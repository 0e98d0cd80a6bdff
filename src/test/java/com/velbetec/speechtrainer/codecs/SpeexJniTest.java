package com.velbetec.speechtrainer.codecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeexJniTest {

    private static int encodeTone(SpeexJni codec, byte[] out, int outStart) {
        short[] pcm = new short[codec.getFrameBufferSize() / 2 + 8];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }
        return codec.encode(pcm, 8, out, outStart);
    }

    @Test
    public void encodesWidebandFramesAtTheQualityItWasOpenedWith() {
        SpeexJni codec = new SpeexJni();
        codec.configure(CodecQuality.Low);
        // 20 ms at 16 kHz: 320 samples, 640 bytes of PCM.
        assertEquals(640, codec.getFrameBufferSize());
        byte[] out = new byte[640];
        int low = encodeTone(codec, out, 0);

        codec.configure(CodecQuality.High);
        out[0] = 42;
        int high = encodeTone(codec, out, 1);
        assertEquals("bytes before the start stay untouched", 42, out[0]);
        assertTrue("low " + low + ", high " + high, low > 0 && high > low);

        codec.close();
        assertEquals(0, encodeTone(codec, out, 0));
    }
}
