/*
 * Checks how the app starts under Robolectric. A shared launch helper resolves the manifest's
 * launcher activity, builds it through setup and then pumps the main looper for about 1.5 s of
 * real time. One test checks that the application object is AppTopica and that the splash then
 * asks for the login screen. The other makes connectivity report Wi-Fi and mobile as disconnected
 * before launching, then reads the title and message of the latest dialog.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.velbetec.speechtrainer.topica.AppTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.ui.dialog.DialogIds;

/** The app starts as Android starts it: the manifest's Application, then its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Returns the launcher activity, not the screen it leads to; started intents stay queued on
     * the application's shadow for the test to read.
     */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // idle() only runs what is already queued, so thirty rounds of idle plus a 50 ms sleep
        // give background threads about 1.5 s to post their results back.
        for (int i = 0; i < 30; i++) { // the splash checks the connection in the background
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void aNewUserIsTakenFromTheSplashToTheLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppTopica);
        launch();

        // getNextStartedActivity hands out each started intent once, so this is the first screen
        // the splash asked for.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginViaEmailActivityTopica.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutANetworkTheSplashShowsTheConnectionProblem() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: detailed state, network type, subtype 0, available flag true, then the coarse
        // state DISCONNECTED.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // The active network and both network types are set to the same disconnected info, so
        // whichever of them the app queries reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(down);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Context context = RuntimeEnvironment.getApplication();
        // Both texts are compared with the app's own string resources, looked up through the
        // dialog's title and message view ids.
        assertEquals(context.getString(R.string.error_connection_problem_title),
                ((TextView) dialog.findViewById(DialogIds.alertTitle)).getText().toString());
        assertEquals(context.getString(R.string.no_network_error_message),
                ((TextView) dialog.findViewById(DialogIds.message)).getText().toString());
    }
}
