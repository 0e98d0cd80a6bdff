package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a progress report that is sent to the LMS as JSON: its kind and when it happened.
 */
public abstract class Report {

    @SerializedName("report_type")
    private final String reportType;

    @SerializedName("timestamp")
    private long timestamp;

    protected Report(String reportType) {
        this.reportType = reportType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
