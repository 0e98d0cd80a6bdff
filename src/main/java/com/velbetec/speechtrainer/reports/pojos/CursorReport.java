/*
 * Report built from one database row, keeping the row's own type string as the report kind plus
 * its session time and unit id.
 */
package com.velbetec.speechtrainer.reports.pojos;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class CursorReport extends Report {
    @SerializedName("unit_id")
    private long unitId;

    public long getUnitId() {
        return unitId;
    }

    public CursorReport(String type) {
        super(type);
    }

    /**
     * Reads only the row the cursor is already positioned on, without moving it. The "Type" column
     * becomes the report kind, "SessionTime" goes to the inherited timestamp, and "UnitId" becomes
     * the unit id.
     */
    public static CursorReport newInstanceFrom(Cursor fromCursor) {

        int typeIndex = fromCursor.getColumnIndex("Type");
        int timestampIndex = fromCursor.getColumnIndex("SessionTime");
        int unitIdIndex = fromCursor.getColumnIndex("UnitId");

        CursorReport newReport = new CursorReport(fromCursor.getString(typeIndex));
        newReport.setTimestamp(fromCursor.getLong(timestampIndex));
        newReport.setUnitId(fromCursor.getLong(unitIdIndex));
        return newReport;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }
}
