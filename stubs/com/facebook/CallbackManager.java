// Stand-in for the Facebook SDK (not served): holds the login callbacks registered through
// LoginManager and hands them the results that the stand-in LoginManager delivers.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.internal.CallbackManagerImpl();
        }
    }
}
