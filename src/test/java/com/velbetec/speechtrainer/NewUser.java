package com.velbetec.speechtrainer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;

import org.junit.Assume;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.BindException;

import lms.LmsServer;
import recognizer.RecognizerServer;

/**
 * The host's part for tests that start as a new user: the stand-in servers on the app's ports, the
 * app's content providers, then the launcher; the user signs in with a new e-mail address, fills
 * the gender and age form and arrives at the main menu.
 */
final class NewUser implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    private LmsServer lms;
    private RecognizerServer recognizer;
    ActivityController<? extends Activity> mainMenu;

    /** Skips the test while a screen it passes through is not in the build yet. */
    static void assumeBuilt(String... screens) {
        for (String screen : screens) {
            try {
                Class.forName(screen);
            } catch (ClassNotFoundException notYet) {
                Assume.assumeNoException(screen + " is not in the build yet", notYet);
            }
        }
    }

    static NewUser signIn(String email, String password) throws Exception {
        assumeBuilt("com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.main_menu.MainMenuActivityTopica");
        NewUser user = new NewUser();
        user.startServers();
        Robolectric.setupContentProvider(PicassoProvider.class); // Android creates it before the app
        Intent next = user.app.getPackageManager().getLaunchIntentForPackage(user.app.getPackageName());
        for (int screens = 0; screens < 8 && next != null; screens++) {
            ActivityController<? extends Activity> screen = user.start(next);
            Activity activity = screen.get();
            String name = activity.getClass().getSimpleName();
            if (name.startsWith("LoginViaEmail")) {
                ((EditText) activity.findViewById(R.id.signin_username_input)).setText(email);
                ((EditText) activity.findViewById(R.id.signin_password_input)).setText(password);
                activity.findViewById(R.id.btn_login).performClick();
                run(4000);
            } else if (name.startsWith("GenderAgeForm")) {
                activity.findViewById(R.id.male_icon).performClick();
                activity.findViewById(R.id.adultAgeGroup).performClick();
                activity.findViewById(R.id.saveButton).performClick();
                run(1000);
            } else if (name.startsWith("MainMenu")) {
                user.mainMenu = screen;
                return user;
            }
            next = shadowOf(user.app).getNextStartedActivity();
        }
        user.close();
        throw new AssertionError("the main menu was not reached");
    }

    /** Builds the activity an intent names, as Android would start it, and lets it settle. */
    ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        run(2000);
        return controller;
    }

    /** Starts the activity that the app asked for last. */
    Activity next() throws Exception {
        return start(shadowOf(app).getNextStartedActivity()).get();
    }

    /** Runs the main looper while the app's background work goes on. */
    static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void startServers() throws Exception {
        for (int attempt = 0; ; attempt++) { // other test runs on this machine may hold the ports
            try {
                lms = LmsServer.start(8089, new File("stubs/lms/data"));
                recognizer = RecognizerServer.start(8060);
                return;
            } catch (BindException busy) {
                if (lms != null) lms.stop();
                lms = null;
                if (attempt > 300) throw busy;
                Thread.sleep(1000);
            }
        }
    }

    @Override
    public void close() {
        if (lms != null) lms.stop();
        if (recognizer != null) recognizer.stop();
    }
}
