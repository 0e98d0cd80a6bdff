/*
 * Static wrapper around the Facebook SDK login flow that keeps one shared login state for the
 * process. login registers a callback on a fresh CallbackManager and starts a profile tracker that
 * refreshes the cached FacebookUser. It then starts the read-permission login; the hosting
 * activity must pass its results through onActivityResult for the callback to run. getFbUser
 * returns the cached user, filling it from the current profile when the user has no id. logout
 * clears the cached user, the SDK session and the static registrations.
 */
package com.velbetec.speechtrainer.facebook;

import static app.log.tags.AppLogKt.errorTagged;
import static app.log.tags.AppLogKt.infoTagged;
import static app.log.tags.AppLogKt.logMethodEntry;
import static app.log.tags.AppLogKt.warnTagged;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import app.log.tags.LogTagNames;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.FacebookSdk;
import com.velbetec.speechtrainer.view.util.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Arrays;
import java.util.List;

public class FacebookHelper {
    private static LoginManager loginManager;
    private static CallbackManager callbackManager;
    /**
     * The read permissions requested on every login.
     */
    private static List<String> permissions = Arrays.asList("email", "public_profile");
    /**
     * Replaced as a whole by updateFbUser and set to null by logout.
     */
    private static FacebookUser fbUser;
    private static ProfileTracker profileTracker;

    private static FacebookCallback<LoginResult> createLoginCallback(final LoginCallback callback) {
        return new FacebookCallback<LoginResult>() {

            // Errors are only logged; the LoginCallback receives neither onToken nor onCancel in
            // this case.
            @Override
            public void onError(FacebookException exception) {
                errorTagged(LogTagNames.FACEBOOK_TAG, "Login error with exception: " + exception);
            }

            @Override
            public void onCancel() {
                logMethodEntry(LogTagNames.FACEBOOK_TAG);

                callback.onCancel();
            }

            @Override
            public void onSuccess(LoginResult result) {
                logMethodEntry(LogTagNames.FACEBOOK_TAG);
                // The token comes from the SDK's current access token rather than from the result
                // object.
                String token = AccessToken.getCurrentAccessToken().getToken();
                callback.onToken(token);
            }
        };
    }

    public static FacebookUser getFbUser() {
        logMethodEntry(LogTagNames.FACEBOOK_TAG);

        // If the SDK isn't initialized, the user is rebuilt from a null profile on every call,
        // giving an empty id and name. If the SDK is ready, the profile is fetched only when no
        // user with an id is cached. Either way fbUser is set at the return, so this method never
        // returns null.
        Profile currentProfile = null;
        if (!isSdkReady())
            updateFbUser(currentProfile);
        else if (fbUser == null || !fbUser.hasId()) {
            currentProfile = Profile.getCurrentProfile();
            updateFbUser(currentProfile);
        }

        infoTagged(LogTagNames.FACEBOOK_TAG, "Returning FBUser to caller, FBUser id: " + fbUser.id);

        return fbUser;
    }

    private static boolean isSdkReady() {
        if (!FacebookSdk.isInitialized()) {
            warnTagged(LogTagNames.FACEBOOK_TAG, "getFbUser is called while Facebook SDK isn't initialized");
            return false;
        } else
            return true;
    }

    public static void loadProfilePicture(ImageView imageView) {
        if (FacebookHelper.getFbUser() == null)
            return;

        String id = FacebookHelper.getFbUser().getId();

        // Requests the large picture for the user's id and applies CircleTransform before loading
        // it into the view.
        RequestCreator request = Picasso.get().load("https://graph.facebook.com/" + id + "/picture?type=large&" + "breaking_change=profile_picture");
        request.transform(new CircleTransform());
        request.into(imageView);
    }

    public static void logout() {
        logMethodEntry(LogTagNames.FACEBOOK_TAG);
        // When the SDK isn't initialized, nothing is cleared, including the cached user and the
        // tracker.
        if (!isSdkReady())
            return;

        fbUser = null;
        LoginManager.getInstance().logOut();

        // Unregistering is skipped when no login has run since the last logout; nulling both
        // managers afterwards makes onActivityResult stop forwarding.
        if (loginManager != null && callbackManager != null)
            loginManager.unregisterCallback(callbackManager);

        loginManager = null;
        callbackManager = null;

        stopProfileTracking();
        profileTracker = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are dropped before any login and after logout.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void login(Activity activity, LoginCallback callback) {
        logMethodEntry(LogTagNames.FACEBOOK_TAG);

        // Each login creates a new CallbackManager, and onActivityResult forwards to whichever one
        // is current.
        callbackManager = CallbackManager.Factory.create();

        // Stops any tracker left by an earlier login before replacing it, so only the newest
        // tracker updates fbUser.
        stopProfileTracking();
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                logMethodEntry(LogTagNames.FACEBOOK_TAG);
                // Any profile change, including a change to null, replaces the cached user.
                updateFbUser(currentProfile);
            }
        };

        FacebookCallback<LoginResult> fbCallback = createLoginCallback(callback);
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, fbCallback);
        loginManager.logInWithReadPermissions(activity, permissions);
    }

    public static void stopProfileTracking() {
        logMethodEntry(LogTagNames.FACEBOOK_TAG);

        if (profileTracker != null)
            profileTracker.stopTracking();
    }

    private static void updateFbUser(Profile currentProfile) {
        // Always builds a new user, even from a null profile.
        fbUser = new FacebookUser(currentProfile);

        infoTagged(LogTagNames.FACEBOOK_TAG, "FBUser is updated, id: " + fbUser.id);
    }

    public static class FacebookUser {
        private final String id;
        private final String name;

        /**
         * A null profile yields an empty id and name, so hasId returns false.
         */
        private FacebookUser(Profile profile) {
            if (profile == null)
                warnTagged(LogTagNames.FACEBOOK_TAG, "FacebookUser is instantiated while Profile is null");

            id = profile != null ? profile.getId() : "";
            name = profile != null ? profile.getName() : "";
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean hasId() {
            return !TextUtils.isEmpty(id);
        }
    }
}
