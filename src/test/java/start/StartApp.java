/*
 * Drives the app through its first screens inside Robolectric and reports what ends up visible.
 * The LMS and recognizer servers start first, on ports 8089 and 8060, unless start.noServers is
 * set. A loop then builds the activity named by the current intent, pumps the main looper for a
 * while, and takes the next activity the app started as the new intent. The last screen built, or
 * a dialog showing over it, is printed and saved.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import lms.LmsServer;
import recognizer.RecognizerServer;

/**
 * The host's part of a start, as Android does it: Robolectric creates the manifest's Application;
 * this starts the stand-in servers on the app's ports (unless -Dstart.noServers=true), launches the
 * launcher activity, runs the main looper, starts each activity the app asks for, and at the end
 * prints the texts on the screen and writes target/screen.png.
 * Run: mvn -B -q test -Dtest=StartApp  [-Dstart.seconds=N per screen]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        boolean servers = !Boolean.getBoolean("start.noServers");
        LmsServer lms = servers ? LmsServer.start(8089, new File("stubs/lms/data")) : null;
        RecognizerServer recognizer = servers ? RecognizerServer.start(8060) : null;
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            // Follows at most 8 activity starts. The loop also ends as soon as a screen's wait
            // starts nothing new, leaving screen as the last activity built.
            for (int screens = 0; intent != null && screens < 8; screens++) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("Started " + intent.getComponent().getClassName());
                // Seconds per screen come from start.seconds, default 8, giving 8000 ms. Each
                // screen waits the full time even if the app goes idle sooner.
                run(1000L * Integer.getInteger("start.seconds", 8));
                // Takes the next start request Robolectric recorded; null ends the loop.
                intent = Shadows.shadowOf(app).getNextStartedActivity();
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen texts:");
            printTexts(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // When a dialog is showing, root switches to its window, so the screenshot shows the
            // dialog rather than the activity under it.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog texts:");
                root = dialog.getWindow().getDecorView();
                printTexts(root);
            }
            screenshot(root, new File("target/screen.png"));
        } finally {
            // Each server is stopped only if it was started; both are null under start.noServers.
            if (lms != null) lms.stop();
            if (recognizer != null) recognizer.stop();
        }
    }

    /** Lets the app's background work finish and its main-thread messages run. */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Idles the looper every 100 ms until the deadline, so messages posted by other threads
        // during a sleep still run: 8000 ms gives about 80 passes.
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, File file) throws Exception {
        // Each side is clamped to at least 1, because createBitmap rejects a zero width or height,
        // which a view not laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
