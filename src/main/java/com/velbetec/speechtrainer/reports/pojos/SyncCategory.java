/*
 * Holds one server category's id and level, which Simple XML reads from the Category element's
 * required id and level attributes.
 */
package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A category's level as the server keeps it.
 */
@Root(name = "Category")
public class SyncCategory {

    @Attribute(name = "id")
    private long id;

    @Attribute(name = "level")
    private int level;

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }
}
