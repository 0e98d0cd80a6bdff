/*
 * Writes the 44-byte PCM WAV header (a RIFF chunk, a 16-byte fmt sub-chunk and the data sub-chunk
 * header) to a file stream and returns a DataOutputStream over that stream, so the caller can
 * append samples after it. Once the real data length is known, updateSizes patches the two size
 * fields in place. The four-letter tags are written with writeBytes, and every numeric field is
 * written little-endian through the helper methods.
 */
package com.velbetec.speechtrainer.audio;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavHeaderWriter {
    private final long byteRate;
    private final int blockAlign;
    private final long channels;
    private final long sampleRate;
    private final int bitsPerSample;


    public WavHeaderWriter(long channels, long sampleRate, int bitsPerSample) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        // bitsPerSample / 8 is integer division; at 16000 Hz, 1 channel and 16 bits this gives
        // byteRate 32000 and blockAlign 2.
        this.byteRate = sampleRate * channels * (bitsPerSample / 8);
        this.blockAlign = (int)(channels * (bitsPerSample / 8));
    }

    // Little-endian 4 byte representation
    private static byte [] intToLeBytes( int i )
    {
        byte[] b = new byte[4];
        // For example, 32000 (0x00007D00) becomes the bytes 00 7D 00 00.
        b[0] = (byte) (i & 0xFF);
        b[1] = (byte) ((i >> 8) & 0xFF);
        b[2] = (byte) ((i >> 16) & 0xFF);
        b[3] = (byte) ((i >> 24) & 0xFF);
        return b;
    }

    // Little-endian 2 byte representation
    public static byte[] shortToLeBytes(short i) {
        byte ret[] = new byte[2];
        ret[0] = (byte)( i      & 0xff);
        ret[1] = (byte)((i>>>8) & 0xff);

        return ret;
    }

    private DataOutputStream writeHeader(FileOutputStream wavOutputStream, final long dataSize){
        DataOutputStream dos = new DataOutputStream(wavOutputStream);

        try {
            dos.writeBytes("RIFF");                                     // Chunk id
            // The 36 is the 44-byte header minus the 8 bytes of the "RIFF" tag and this size
            // field.
            dos.write(intToLeBytes((int)(dataSize+36)), 0, 4);     // Chunk size
            dos.writeBytes("WAVE");                                     // Format
            dos.writeBytes("fmt ");                                     // Sub-chunk id
            dos.write(intToLeBytes(16), 0, 4);                    // Sub-chunk size
            dos.write(shortToLeBytes((short)1), 0, 2);      // Audio format
            dos.write(shortToLeBytes((short)channels), 0, 2);        // Number of channels
            dos.write(intToLeBytes((int)sampleRate), 0, 4);         // Sample rate
            dos.write(intToLeBytes((int)byteRate), 0, 4);           // Byte rate
            dos.write(shortToLeBytes((short)blockAlign), 0, 2);     // Block align
            dos.write(shortToLeBytes((short)bitsPerSample), 0, 2);  // Bits per sample
            dos.writeBytes("data");                                     // Sub-chunk id
            dos.write(intToLeBytes((int)dataSize), 0, 4);     // Sub-chunk size

        } catch (Throwable t) {
            throw propagate(t);
        }
        return dos;
    }


    public DataOutputStream createWriter(FileOutputStream wavOutputStream, final long dataSize){
        return writeHeader(wavOutputStream,dataSize);
    }

    public void updateSizes(FileOutputStream  audioStream,final long dataSize) throws IOException {
        // The channel shares the stream's file position, so each write lands on the RIFF size at
        // byte 4 and the data size at byte 40; the position is left at 44.
        audioStream.getChannel().position(4);
        audioStream.write(intToLeBytes((int)(dataSize+36)), 0, 4);//chunk size
        audioStream.getChannel().position(40);
        audioStream.write(intToLeBytes((int)dataSize), 0, 4);
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T {
        // Generics erase the cast to T, so the original throwable is rethrown as it is, checked
        // ones included; the RuntimeException return type only lets callers write throw
        // propagate(t).
        throw (T) thrown;
    }
}
