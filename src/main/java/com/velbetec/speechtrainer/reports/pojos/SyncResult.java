/*
 * Simple XML mapping of a "Result" document that holds a required LastSync timestamp together with
 * any number of Category and Unit child elements.
 */
package com.velbetec.speechtrainer.reports.pojos;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "Result")
public class SyncResult {
    /**
     * Inline means each Category element sits directly under Result with no wrapping list element.
     * Because the list is optional, it stays null when no Category element is present.
     */
    @ElementList(entry = "Category", inline = true, required = false)
    private List<SyncCategory> categories;

    @Element(name = "LastSync")
    private long timestamp;

    /**
     * Follows the same rules as categories: Unit elements sit directly under Result, and the field
     * stays null when none appear.
     */
    @ElementList(entry = "Unit", inline = true, required = false)
    private List<SyncUnit> units;

    public List<SyncCategory> getCategories() {
        return categories;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<SyncUnit> getUnits() {
        return units;
    }

    public SyncResult() {

    }

    public void setCategories(List<SyncCategory> categories) {
        this.categories = categories;
    }

    public void setTimestamp(long timeStamp) {
        timestamp = timeStamp;
    }

    public void setUnits(List<SyncUnit> units) {
        this.units = units;
    }
}
