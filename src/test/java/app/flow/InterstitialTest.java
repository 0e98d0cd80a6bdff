package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A stage change that may show an interstitial, from the screen the app starts to, for a signed-in
 * user whose ad provider the LMS named, on a device with Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @BeforeClass
    public static void aDeviceWithPlayServices() {
        PlayServicesInstalled.installed = true; // before the app starts in each test
    }

    @AfterClass
    public static void aDeviceWithoutPlayServices() {
        PlayServicesInstalled.installed = false;
    }

    @After
    public void noAdToGive() {
        InterstitialAd.setFill(false);
        AdsAllowedFlavour.allowed = false;
    }

    @Test
    public void withAdsAllowedAStageChangeShowsTheInterstitialAndThenTheNextScreen() throws Exception {
        AdsAllowedFlavour.allowed = true;
        Activity login = startToTheLoginScreen();
        FlowManager.getInstance().createStageInfo("register", "Login").startWithInterstitialForResult(login, 1);
        idle();

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Test ad", ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText());
        assertNull(shadowOf(login).getNextStartedActivity());

        ad.dismiss(); // the user closes the ad
        idle();
        assertEquals(SpRegisterUiActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAdsNotAllowedTheNextScreenStartsAtOnce() throws Exception {
        Activity login = startToTheLoginScreen();
        FlowManager.getInstance().createStageInfo("register", "Login").startWithInterstitialForResult(login, 1);
        idle();

        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
        assertEquals(SpRegisterUiActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity startToTheLoginScreen() throws Exception {
        InterstitialAd.setFill(true); // the ad stand-in has an ad to give
        TrainerApplication.getUnitsService().setAccessToken("AdMob"); // the LMS names the user's ad provider
        TrainerApplication.configureAnalytics(); // as the splash does once the user is signed in
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null && !(screen instanceof LoginViaEmailActivityTopica)) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            for (int i = 0; i < 30; i++) idle(); // the splash checks the connection in the background
            intent = shadowOf(app).getNextStartedActivity();
        }
        return screen;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /**
     * While installed is set, the device has Google Play services. Listed in robolectric.properties,
     * so that every test shares one sandbox (the app loads its native library once per process).
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesInstalled {
        static boolean installed;

        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    /** While allowed is set, the app is a build whose isAdsAllowedToBeShown is true. */
    @Implements(Resources.class)
    public static class AdsAllowedFlavour extends ShadowResources {
        static boolean allowed;

        @RealObject
        Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            return (allowed && id == R.bool.isAdsAllowedToBeShown) || reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }
}
