// Stand-in for the Facebook SDK's profile picture widget (not served): keeps the profile id it is
// given; the picture itself lives on Facebook's servers, which are not reached, so it shows none.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {
    private String profileId;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
