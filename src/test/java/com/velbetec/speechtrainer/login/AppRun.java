package com.velbetec.speechtrainer.login;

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

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.splash_screen.SplashScreenActivityTopica;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import app.ui.dialog.DialogIds;

import lms.LmsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a run, as in start.StartApp: the LMS stand-in on the app's default address
 * (127.0.0.1:8089), the launcher started as Android starts it, and each activity the app asks for
 * created in turn. (To run these beside other runs that hold port 8089, give each its own network,
 * e.g. unshare -rn sh -c 'ip link set lo up; mvn -o test'.)
 */
final class AppRun {
    final Application app = RuntimeEnvironment.getApplication();
    LmsServer lms;
    Activity screen;

    AppRun() throws Exception {
        System.setProperty("lms.state.dir", Files.createTempDirectory("lms-state").toString());
        lms = LmsServer.start(8089, new File("stubs/lms/data"));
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
    void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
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
    Intent nextIntent() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            run(50);
        }
        return null;
    }

    /** The next activity the app starts, which must be the expected one. */
    Intent expect(String className) throws InterruptedException {
        Intent intent = nextIntent();
        if (intent == null || !className.equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + className + ", the app started " + intent);
        }
        return intent;
    }

    /** Starts the next activity the app asks for, and returns it once it has settled. */
    <T extends Activity> T next(Class<T> expected) throws Exception {
        return show(expected, expect(expected.getName()));
    }

    <T extends Activity> T show(Class<T> expected, Intent intent) throws Exception {
        screen = Robolectric.buildActivity(expected, intent).setup().get();
        run(300);
        return expected.cast(screen);
    }

    /** The app's own restart, then the screen the launcher leads to. */
    <T extends Activity> T restarted(Class<T> expected) throws Exception {
        next(SplashScreenActivityTopica.class);
        return next(expected);
    }

    /** The user starts the app from the launcher; the screen it leads to. */
    Intent launch() throws Exception {
        show(SplashScreenActivityTopica.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return nextIntent();
    }

    <T extends Activity> T launch(Class<T> expected) throws Exception {
        Intent intent = launch();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + ", the app started " + intent);
        }
        return show(expected, intent);
    }

    void type(int viewId, String text) {
        ((TextView) screen.findViewById(viewId)).setText(text);
    }

    void click(int viewId) throws InterruptedException {
        View view = screen.findViewById(viewId);
        if (!view.isShown()) {
            throw new AssertionError(screen.getResources().getResourceEntryName(viewId) + " is not on the screen");
        }
        view.performClick();
        run(200);
    }

    /** Picks the entry that shows the text in the spinner. */
    void select(int spinnerId, String text) throws InterruptedException {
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
    void clickRow(int listId, String text) throws InterruptedException {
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
    void registerOnServer(String name, String password) throws Exception {
        new URL("http://127.0.0.1:" + lms.getPort() + "/services/lms_rest/Register?user_name=" + name + "&password="
                + password + "&email=" + name).openStream().close();
    }

    /** The title and message of the dialog on the screen. */
    String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(DialogIds.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(DialogIds.message)).getText();
    }

    String text(int viewId) {
        TextView view = screen.findViewById(viewId);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Restarts the stand-in (it keeps its state), giving sessions of the length. */
    void restartLms(int sessionMinutes) throws Exception {
        lms.stop();
        System.setProperty("lms.session.minutes", String.valueOf(sessionMinutes));
        lms = LmsServer.start(8089, new File("stubs/lms/data"));
    }

    void stop() {
        System.clearProperty("lms.session.minutes");
        lms.stop();
    }
}
