/*
 * Base for items whose text is parsed into id-numbered entries; getData is overridden to return
 * null, so the raw text is never exposed.
 */
package com.velbetec.speechtrainer.unit.builders;

public abstract class TextItem extends DataItem{

    protected TextItem(final String name) {
        super(name);
    }

    public static class Entry{
        public final int id;
        public final String text;

        public Entry(int id, String text) {
            this.id = id;
            this.text=text;
        }
    }

    @Override
    public String getData() {
        return null;
    }
}
