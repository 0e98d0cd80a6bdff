/*
 * Opens a newly registered user's profile from the main menu and checks what it shows and what it
 * keeps. Robolectric records the activities the profile starts, and the test answers them by hand
 * with results. A photo arrives either through the chooser and then a crop, or as a bitmap that
 * the chooser's result already carries; each time the saved file is decoded and read back. A name
 * change with a password is sent and waited for, and a second change to a name that is no e-mail
 * address must leave both the screen and the account as they were.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user opens the profile from the main menu: their name and stats, a new photo and a new name. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUserAndKeepsANewPhotoAndName() throws Exception {
        // try-with-resources stops the app when the test ends, even after a failed assertion.
        try (AppRun user = AppRun.newUser("anna.smith@example.com", "secret123")) {
            user.screen.findViewById(R.id.dashboard_user_image).performClick();
            Activity profile = user.follow();

            // The name shown is the address's part before the at sign with its first letter
            // raised, and a new user's stats are all zero.
            assertEquals("Anna.smith", text(profile, R.id.user_name));
            assertEquals("0%", text(profile, R.id.speaking_average_grade_text));
            assertEquals("0%", text(profile, R.id.quiz_average_grade_text));
            assertEquals("0%", text(profile, R.id.coverage_text));
            assertEquals("0", text(profile, R.id.sentences_spoken));

            profile.findViewById(R.id.user_profile_picture).performClick();
            Intent chooser = shadowOf(profile).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // A chooser result that carries a content address makes the profile start a crop of
            // that image.
            shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            Intent crop = shadowOf(profile).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            Bitmap photo = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            // The crop's result carries the bitmap in the data extra: a 256 by 256 picture, all
            // red.
            shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

            Bitmap saved = BitmapFactory.decodeFile(TrainerApplication.getAppConfig().getProfileImagePath());
            assertNotNull(saved);
            // Pixel 128, 128 is the middle of the 256 square, so the check reads the picture's
            // content, not merely that a file exists.
            assertEquals(Color.RED, saved.getPixel(128, 128));

            // the camera returns its photo itself, with no address to crop
            profile.findViewById(R.id.user_profile_picture).performClick();
            chooser = shadowOf(profile).getNextStartedActivity();
            Bitmap snapshot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            snapshot.eraseColor(Color.BLUE);
            // A chooser result with a bitmap in data and no address is saved as it is, without a
            // crop.
            shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", snapshot));
            saved = BitmapFactory.decodeFile(TrainerApplication.getAppConfig().getProfileImagePath());
            // Pixel 80, 60 is the middle of the 160 by 120 snapshot, and blue shows that the file
            // was replaced.
            assertEquals(Color.BLUE, saved.getPixel(80, 60));

            profile.findViewById(R.id.user_name).performClick();
            ((TextView) profile.findViewById(R.id.user_edit_name)).setText("anna.jones@example.com");
            ((TextView) profile.findViewById(R.id.user_edit_password)).setText("secret456");
            profile.findViewById(R.id.save_changes).performClick();
            // Polls at most 50 times 100 ms while the old name is still shown.
            for (int i = 0; i < 50 && text(profile, R.id.user_name).equals("Anna.smith"); i++) user.run(100);
            assertEquals("Anna.jones", text(profile, R.id.user_name));
            // the app signs in under the new name from now on
            assertEquals("anna.jones@example.com", TrainerApplication.getTrainingSession().getAccount().getLastName());

            // a name that is no e-mail address is refused before anything is sent
            profile.findViewById(R.id.user_name).performClick();
            ((TextView) profile.findViewById(R.id.user_edit_name)).setText("anna");
            ((TextView) profile.findViewById(R.id.user_edit_password)).setText("secret789");
            profile.findViewById(R.id.save_changes).performClick();
            // The 2 s run gives any request time to finish, so the unchanged name and account show
            // the change was refused.
            user.run(2000);
            assertEquals("Anna.jones", text(profile, R.id.user_name));
            assertEquals("anna.jones@example.com", TrainerApplication.getTrainingSession().getAccount().getLastName());
        }
    }
}
