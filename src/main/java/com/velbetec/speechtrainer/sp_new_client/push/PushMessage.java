package com.velbetec.speechtrainer.sp_new_client.push;

import c.e.c.x.c_2;

/**
 * Holds only the title and message shown by GcmIntentService; either may be null.
 */
public class PushMessage {
    @c_2("title")
    private String title;

    @c_2("message")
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
