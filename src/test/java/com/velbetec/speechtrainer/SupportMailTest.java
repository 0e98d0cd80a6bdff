package com.velbetec.speechtrainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import app.ui.dialog.DialogIds;

/** The support e-mail that "talk to us" writes carries the app's exported log. */
@RunWith(RobolectricTestRunner.class)
public class SupportMailTest {

    @Test
    public void talkToUsOnTheConnectionProblemSendsTheLogToSupport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(down);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        ShadowDialog.getLatestDialog().findViewById(DialogIds.button1).performClick();

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(app.getResources().getStringArray(R.array.feedback_emails), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attachment.getScheme());
        String name;
        long size;
        try (Cursor file = app.getContentResolver().query(attachment, null, null, null, null)) {
            file.moveToFirst();
            name = file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            size = file.getLong(file.getColumnIndex(OpenableColumns.SIZE));
        }
        File exported = new File(TrainerApplication.getAppConfig().getDataFolder(), name);
        assertEquals(exported.length(), size);
        String log = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
        assertTrue(log, log.startsWith("Log has "));
        assertTrue(log, log.contains("Has internet connection result - false")); // what led to the dialog
        assertFalse(log, log.contains("Error collecting data using connectivity manager"));
    }
}
