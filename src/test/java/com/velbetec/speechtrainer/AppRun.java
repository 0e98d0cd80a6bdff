package com.velbetec.speechtrainer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.main_menu.MainMenuActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.splash_screen.SplashScreenActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.gender_age_form_after_login.GenderAgeFormActivityTopica;

import java.io.File;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import app.ui.dialog.DialogIds;

import lms.LmsServer;
import recognizer.RecognizerServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a run, as in start.StartApp: the LMS and recogniser stand-ins on the app's
 * default addresses (127.0.0.1:8089 and :8060), the app's content providers, the launcher started
 * as Android starts it, and each activity the app asks for created in turn. (Other test runs on
 * this machine may hold those ports for a while: the servers wait for them.)
 */
public final class AppRun implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public LmsServer lms;
    public RecognizerServer recognizer;
    public Activity screen;
    public ActivityController<? extends Activity> controller;

    public AppRun() throws Exception {
        System.setProperty("lms.state.dir", Files.createTempDirectory("lms-state").toString());
        for (int attempt = 0; recognizer == null; attempt++) {
            try {
                lms = LmsServer.start(8089, new File("stubs/lms/data"));
                recognizer = RecognizerServer.start(8060);
            } catch (BindException | UncheckedIOException busy) {
                if (lms != null) lms.stop(); // this attempt's LMS, if it started
                lms = null;
                if (attempt > 300 || !(busy instanceof BindException || busy.getCause() instanceof BindException)) throw busy;
                Thread.sleep(1000);
            }
        }
        Robolectric.setupContentProvider(PicassoProvider.class); // Android creates it before the app
        // A device has an Android id, which Robolectric leaves unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d0b7e815");
        // A fresh install: Robolectric keeps static singletons from test to test, among them the
        // app's key-value store with the last test's account.
        TrainerApplication.getPreferenceStore().clear();
    }

    /**
     * Runs the main looper and the app's background work for a while. Android's part of binding a
     * service, which Robolectric leaves to the host: the bound service is created and its binder
     * handed to the app's connection.
     */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock goes on
            if (TrainerApplication.getDownloaderService() == null && !shadowOf(app).getBoundServiceConnections().isEmpty()) {
                Intent intent = new Intent(app, DownloaderService.class);
                DownloaderService service = Robolectric.buildService(DownloaderService.class, intent).create().get();
                for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                    connection.onServiceConnected(intent.getComponent(), service.onBind(intent));
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The next activity the app starts (within 10 s), created, or null. */
    public Intent nextIntent() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            run(50);
        }
        return null;
    }

    /** The next activity started whose class name holds the text (others started before it are passed over), or null in time. */
    public Intent awaitStart(String name, int tenthsOfSecond) throws InterruptedException {
        for (int i = 0; i < tenthsOfSecond; i++) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().contains(name)) {
                    return intent;
                }
            }
            run(100);
        }
        return null;
    }

    /** The next activity the app starts, which must be the expected one. */
    public Intent expect(String className) throws InterruptedException {
        Intent intent = nextIntent();
        if (intent == null || !className.equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + className + ", the app started " + intent);
        }
        return intent;
    }

    /** Starts the next activity the app asks for, and returns it once it has settled. */
    public <T extends Activity> T next(Class<T> expected) throws Exception {
        return show(expected, expect(expected.getName()));
    }

    public <T extends Activity> T show(Class<T> expected, Intent intent) throws Exception {
        controller = Robolectric.buildActivity(expected, intent).setup();
        screen = controller.get();
        run(300);
        return expected.cast(screen);
    }

    /** Starts the next activity the app asks for, whichever it is. */
    public Activity follow() throws Exception {
        Intent intent = nextIntent();
        return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** A new user signs in with a new e-mail address, fills the form and arrives at the main menu. */
    public static AppRun newUser(String email, String password) throws Exception {
        AppRun run = new AppRun();
        run.signIn(email, password);
        return run;
    }

    /** The user signs in by e-mail on a device that keeps none of the user's data. */
    public void signIn(String email, String password) throws Exception {
        launch(LoginViaEmailActivityTopica.class);
        type(R.id.signin_username_input, email);
        type(R.id.signin_password_input, password);
        click(R.id.btn_login);
        restarted(GenderAgeFormActivityTopica.class);
        click(R.id.male_icon);
        click(R.id.adultAgeGroup);
        select(R.id.languagePickerButton, "Vietnamese");
        click(R.id.saveButton);
        next(MainMenuActivityTopica.class);
    }

    /** The app's own restart, then the screen the launcher leads to. */
    public <T extends Activity> T restarted(Class<T> expected) throws Exception {
        next(SplashScreenActivityTopica.class);
        return next(expected);
    }

    /** The user starts the app from the launcher; the screen it leads to. */
    public Intent launch() throws Exception {
        show(SplashScreenActivityTopica.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return nextIntent();
    }

    public <T extends Activity> T launch(Class<T> expected) throws Exception {
        Intent intent = launch();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + ", the app started " + intent);
        }
        return show(expected, intent);
    }

    public void type(int viewId, String text) {
        ((TextView) screen.findViewById(viewId)).setText(text);
    }

    public void click(int viewId) throws InterruptedException {
        View view = screen.findViewById(viewId);
        if (!view.isShown()) {
            throw new AssertionError(screen.getResources().getResourceEntryName(viewId) + " is not on the screen");
        }
        view.performClick();
        run(200);
    }

    /** Picks the entry that shows the text in the spinner. */
    public void select(int spinnerId, String text) throws InterruptedException {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                run(200);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Clicks the row of the list that shows the text. */
    public void clickRow(int listId, String text) throws InterruptedException {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(findText(row).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                run(200);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The first text view under the view (itself included) that shows the text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView text = findText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Makes an account on the stand-in, as another device of the user would have. */
    public void registerOnServer(String name, String password) throws Exception {
        new URL("http://127.0.0.1:" + lms.getPort() + "/services/lms_rest/Register?user_name=" + name + "&password="
                + password + "&email=" + name).openStream().close();
    }

    /** The title and message of the app's dialog (an ActionDialog) on the screen. */
    public String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(DialogIds.alertTitle) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(DialogIds.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(DialogIds.message)).getText();
    }

    public String text(int viewId) {
        TextView view = screen.findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Restarts the stand-in (it keeps its state), giving sessions of the length. */
    public void restartLms(int sessionMinutes) throws Exception {
        lms.stop();
        System.setProperty("lms.session.minutes", String.valueOf(sessionMinutes));
        lms = LmsServer.start(8089, new File("stubs/lms/data"));
    }

    public void stop() {
        System.clearProperty("lms.session.minutes");
        lms.stop();
        recognizer.stop();
        RecognizerChannelProvider.releaseChannel();
        // The app's process ends (Robolectric keeps the classes, and their statics, for the next test).
        try {
            for (Object[] field : new Object[][] {{AssetsDataAccess.class, "localUnitsCopied", false},
                    {TrainerApplication.class, "downloaderService", null}}) {
                java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
                f.setAccessible(true);
                f.set(null, field[2]);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        stop();
    }
}
