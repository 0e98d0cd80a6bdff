/*
 * Tests guest sign-in, where a guest signs in with the device id. Each test launches the e-mail
 * sign-in screen through a fresh AppRun and walks to the language screen, either through
 * registration or through the intro pages. On the language screen it checks that the stored last
 * name equals the device id and that the account type is GUEST. The third test stops the LMS and
 * holds a socket open that never answers, then expects the splash screen's not-responding dialog
 * and a restart after Reset.
 */
package com.velbetec.speechtrainer.login;

import com.velbetec.speechtrainer.AppRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import androidx.viewpager.widget.ViewPager;

import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.splash_screen.SpMainUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;

import app.ui.dialog.DialogIds;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guest signs in with the device id as user name and password, from registration or the intro pages. */
@RunWith(RobolectricTestRunner.class)
public class GuestSignInTest {
    /**
     * A new AppRun is made before each test and stopped after it, so no test sees another's app
     * state.
     */
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aGuestSignsInFromTheRegistrationScreen() throws Exception {
        app.launch(LoginViaEmailActivityTopica.class);
        app.click(ViewIds.go_to_register);
        app.next(SpRegisterUiActivity.class);
        // offline, the guest is told so and may try again
        ConnectivityManager connectivity = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real Wi-Fi and mobile network infos are saved here so the same objects can be put
        // back once the offline case has been checked.
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // One disconnected info, typed as Wi-Fi with subtype 0 and marked available, is installed
        // for both network types, so the app sees neither one as connected.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        app.click(ViewIds.login_as_guest);
        // Runs the app for one second so it can notice there is no network and show its dialog
        // before the check.
        app.run(1000);
        assertTrue(getLatestDialog().isShowing());
        getLatestDialog().dismiss();
        // After the dialog is dismissed, the guest button must still be clickable; that is what
        // lets the retry below go through once the networks are restored.
        assertTrue(app.screen.findViewById(ViewIds.login_as_guest).isClickable());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        app.click(ViewIds.login_as_guest);

        app.next(SpSelectLanguageUiActivity.class);
        // The guest's last name must be the device id reported by the platform info, and the
        // account must be premium.
        String deviceId = TrainerApplication.getPlatformInfo().getDeviceId();
        assertEquals(deviceId, TrainerApplication.getUnitsService().getLastName());
        assertTrue(TrainerApplication.getUnitsService().isPremium());
        assertEquals(AccountType.GUEST, LoginManager.getAccountType());
    }

    @Test
    public void aGuestStartsFromTheIntroPages() throws Exception {
        app.launch(LoginViaEmailActivityTopica.class);
        app.click(ViewIds.login_as_guest);
        app.next(SpMainUiActivity.class);
        // The intro pager must hold four pages before the register button on it is tapped.
        assertEquals(4, ((ViewPager) app.screen.findViewById(ViewIds.fragments_view_pager)).getAdapter().getCount());
        app.click(ViewIds.register_btn);

        app.next(SpSelectLanguageUiActivity.class);
        assertEquals(TrainerApplication.getPlatformInfo().getDeviceId(), TrainerApplication.getUnitsService().getLastName());
        assertEquals(AccountType.GUEST, LoginManager.getAccountType());
    }

    @Test
    public void aGuestWaitingOnASilentServerIsOfferedAReset() throws Exception {
        app.launch(LoginViaEmailActivityTopica.class);
        app.click(ViewIds.login_as_guest);
        app.next(SpMainUiActivity.class);
        app.controller.pause().resume(); // a look at another app first
        app.lms.stop();
        // The socket accepts connections at the OS level, but the test never calls accept or
        // writes to it, so any client that connects waits without a reply; try-with-resources
        // closes it after Reset is tapped.
        try (ServerSocket silent = new ServerSocket(8089)) { // takes the connection, never answers
            app.click(ViewIds.register_btn);
            // Runs sixteen seconds so the not-responding message has time to appear before the
            // assertion.
            app.run(16000);
            assertEquals(app.app.getString(StringResources.splashScreenANR) + ": ", app.dialog());
            getLatestDialog().findViewById(DialogIds.button2).performClick(); // Reset
        }
        // Tapping Reset must close the dialog, and the app must then come back at the e-mail
        // sign-in screen.
        assertFalse(getLatestDialog().isShowing());
        app.restarted(LoginViaEmailActivityTopica.class); // the app's reset restarts it
    }
}
