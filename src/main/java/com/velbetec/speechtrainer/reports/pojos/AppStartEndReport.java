/*
 * Gson-mapped report whose constructor fixes its kind as "app_start_end", carrying one integer
 * serialized under the JSON key "type".
 */
package com.velbetec.speechtrainer.reports.pojos;

import com.google.gson.annotations.SerializedName;

public class AppStartEndReport extends Report {

    @SerializedName("type")
    private int reportType;

    public long getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public AppStartEndReport() {
        super("app_start_end");
    }
}
