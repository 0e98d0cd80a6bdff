package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import lms.LmsServer;
import recognizer.RecognizerServer;

/**
 * The host's part of a start: Robolectric creates the manifest's Application; this starts the
 * stand-in servers on the app's ports, launches the launcher activity as Android would, lets it
 * run, then prints the texts on the screen and writes target/screen.png.
 * Run: mvn -B -q test -Dtest=StartApp  (-Dstart.seconds=N to wait longer)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LmsServer lms = Boolean.getBoolean("start.noServers") ? null : LmsServer.start(8089, new File("stubs/lms/data"));
        RecognizerServer recognizer = Boolean.getBoolean("start.noServers") ? null : RecognizerServer.start(8060);
        try {
            Context context = ApplicationProvider.getApplicationContext();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            Activity shown = Shadows.shadowOf(activity).getNextStartedActivity() == null ? activity
                    : activity;
            View root = shown.getWindow().getDecorView();
            System.out.println("Screen: " + shown.getClass().getName());
            printTexts(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                root = dialog.getWindow().getDecorView();
                printTexts(root);
            }
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("Started next: " + next.getComponent());
            }
            screenshot(root, new File("target/screen.png"));
        } finally {
            if (lms != null) lms.stop();
            if (recognizer != null) recognizer.stop();
        }
    }

    private static void printTexts(View view) {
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
