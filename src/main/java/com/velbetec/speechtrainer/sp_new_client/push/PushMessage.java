/*
 * Holds the title and message text of one push for display. The SerializedName keys let Gson map
 * JSON fields of the same names onto these fields.
 */
package com.velbetec.speechtrainer.sp_new_client.push;

import com.google.gson.annotations.SerializedName;

public class PushMessage {
    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String s) {
        message = s;
    }

    public void setTitle(String s) {
        title = s;
    }

    // The type is not kept.
    public void setType(String s) {

    }

    // The data is not kept.
    public void setData(String s) {
    }
}
