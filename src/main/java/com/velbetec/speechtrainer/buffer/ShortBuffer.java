/*
 * Fixed-size short array with a position and a limit, both starting at 0; getData hands out the
 * backing array itself, so callers write samples directly and mark how many are valid through
 * setLimit.
 */
package com.velbetec.speechtrainer.buffer;

public class ShortBuffer {

    private short[] data;

    private int position;

    private int limit;

    ShortBuffer(int size) {
        this.data = new short[size];
        this.position = 0;
        this.limit = 0;
    }

    public static ShortBuffer create(int size) {
        return new ShortBuffer(size);
    }

    public short[] getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
