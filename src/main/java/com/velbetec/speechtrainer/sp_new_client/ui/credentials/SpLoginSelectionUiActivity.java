/*
 * Lets the user choose how to enter the app: Facebook, guest, or reading the privacy policy. The
 * Facebook and guest handlers record an analytics event, change account or preference state and
 * ask the application to restart; the policy handler only opens the policy link.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import app.analytics.event.EventName;
import app.analytics.event.ParamKey;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.splash_screen.SplashScreenActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.user.User;

public class SpLoginSelectionUiActivity extends BeforeLoggedInActivity {
    public static final int screenId = SpUiActivityBase.nextRequestCode();

    @Override
    protected String getScreenName()
    {
        return "Login Selection";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_selection;
    }

    @Override
    protected String getLogTag() {
        return SpLoginSelectionUiActivity.class.getName();
    }

    @Override
    protected int getRequestCode() {
        return screenId;
    }

    public void onFacebookClick(View view){
        TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.ClickFacebook, ParamKey.Null.toString(),null);
        // Sets the login provider before restarting; unlike the guest path, this handler does not
        // finish the screen.
        TrainerApplication.getTrainingSession().getAccount().setLoginProvider(User.LoginProvider.FACEBOOK);
        ((TrainerApplication) getApplication()).restartApp(true);
    }

    public void onGuestClick(View view){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Removes the splash screen's login key outright, where the email login screen stores
        // false, then sets the alias to the guest string before restarting and finishing.
        prefs.edit().remove(SplashScreenActivity.SHOW_LOGIN_EXTRA).commit();
        TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.ClickGuest, ParamKey.Null.toString(),null);
        TrainerApplication.getAppConfig().setUserAlias(getString(StringResources.guest_user));
        ((TrainerApplication)getApplication()).restartApp(true);
        finish();
    }

    public void onPolicyClick(View view){
        // Opens the link through an ACTION_VIEW intent, leaving this screen on the back stack.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                getString(StringResources.privacy_policy_link))));
    }
}
