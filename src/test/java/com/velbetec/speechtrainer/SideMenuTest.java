/*
 * Walks each item of the main menu's side menu for a signed-in user and checks the intent it
 * starts. open reopens the side menu from the main menu, clicks the labelled row and returns the
 * next intent started. page shows the web screen for an intent and reads the address its WebView
 * last loaded. size reads an attachment's size through the content resolver, which proves that the
 * shared picture and the log are real files.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;

import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.sp_new_client.ui.SpWebViewUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user walks the main menu's side menu: each item opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    private AppRun user;
    private Activity menu;

    private Intent open(int textId) throws Exception {
        // user.screen is set back to the menu because page moves it to the web screen.
        user.screen = menu;
        user.click(R.id.left_side_menu_button);
        user.clickRow(R.id.side_menu_list, menu.getString(textId));
        return user.nextIntent();
    }

    private String page(Intent intent) throws Exception {
        assertEquals(SpWebViewUiActivity.class.getName(), intent.getComponent().getClassName());
        // show builds the web screen with the intent; the shadow then reports the address the
        // WebView loaded.
        return shadowOf((WebView) user.show(SpWebViewUiActivity.class, intent).findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private long size(Uri attachment) {
        // The cursor closes when the try ends; the attachment's first row holds its size column.
        try (Cursor file = user.app.getContentResolver().query(attachment, null, null, null, null)) {
            file.moveToFirst();
            return file.getLong(file.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    @Test
    public void eachSideMenuItemOpensWhatItNames() throws Exception {
        try (AppRun run = AppRun.newUser("carl.white@example.com", "secret123")) {
            user = run;
            menu = run.screen;
            assertEquals("http://127.0.0.1:8089/forum", page(open(R.string.join_us)));
            assertEquals("file:///android_asset/html/About.htm", page(open(R.string.about_title)));
            // Opening the asset proves the About page really exists in the app.
            menu.getAssets().open("html/About.htm").close();

            Intent rate = open(R.string.icon_rate_app);
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("market://details?id=" + menu.getPackageName(), rate.getDataString());

            Intent share = open(R.string.send_to_friend);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(menu.getString(R.string.site_url)));
            assertTrue(size(share.getParcelableExtra(Intent.EXTRA_STREAM)) > 0); // the shared picture

            Intent mail = open(R.string.talk_to_us);
            assertArrayEquals(menu.getResources().getStringArray(R.array.feedback_emails), mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertTrue(size(mail.getParcelableExtra(Intent.EXTRA_STREAM)) > 0); // the log

            Intent invite = open(R.string.invite_friend_get_bonus);
            assertEquals(Intent.ACTION_VIEW, invite.getAction());
            assertEquals("https://invite.example/talk", invite.getDataString());

            Intent signOut = open(R.string.sign_out);
            assertEquals(LoginViaEmailActivityTopica.class.getName(), signOut.getComponent().getClassName());
            // The sign-in intent carries the flag marking that the main menu sent it.
            assertTrue(signOut.getBooleanExtra(ExtraKeys.senderIsDashboard, false));
        }
    }
}
