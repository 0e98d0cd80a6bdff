/*
 * Fixed-size byte array with a position and a limit, both starting at 0; getData exposes the
 * backing array itself, so callers fill it directly and record the valid length with setLimit.
 */
package com.velbetec.speechtrainer.buffer;

public class ByteBuffer {

    private final byte[] data;

    private int position;

    private int limit;

    ByteBuffer(int size) {
        this.data = new byte[size];
        this.position = 0;
        this.limit = 0;
    }

    public static ByteBuffer create(int size) {
        return new ByteBuffer(size);
    }

    public byte[] getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public int getLimit() {
        return limit;
    }

    public void reset() {
    }

    /**
     * Stored as given, with no check against the array length.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

}
