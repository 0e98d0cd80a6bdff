/*
 * Checks two flows. In the first, a new user's first dialog is skipped after silence and leads
 * through the script and the review to the rating prompt, whose positive button opens the store
 * page. In the second, a push broadcast makes the app start GcmIntentService, which posts a
 * notification whose tap opens the app's launch screen. open waits for a named activity start and
 * then shows that screen, so each screen is reached only once the app itself has started it.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.sp_new_client.push.GcmIntentService;
import com.velbetec.speechtrainer.sp_new_client.ui.RateUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rating prompt after a dialog's review, and a push from the server. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndPushTest {

    /**
     * name may be a short form, such as DialogScript below; the class to build is read from the
     * component of the intent that was found.
     */
    private static Activity open(AppRun run, String name) throws Exception {
        Intent intent = run.awaitStart(name, 400);
        assertNotNull(name + " was not started", intent);
        // show builds the activity with that very intent, so its extras reach the screen as the
        // app sent them.
        return run.show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @Test
    public void afterTheFirstDialogReviewFiveStarsOpenTheStore() throws Exception {
        // The host's media decoder: every clip plays for 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The microphone hears silence in real time (Robolectric's own source gives samples as fast as they are read).
        ShadowAudioRecord.setSource(new SpeakingScreensTest.Microphone());
        try (AppRun user = AppRun.newUser("eve.brown@example.com", "secret123")) {
            FlowManager.StageInfo stage = FlowManager.getInstance().createStageInfo("unitDialog", "Main");
            stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", 11L); // free unit 11's first tile
            // Category 1 is unit 11 divided by ten, as the main flow expects.
            stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", 1L);
            stage.putIntExtra(com.velbetec.speechtrainer.common.ExtraKeys.branch, 1);
            stage.startForResult(user.screen, 1);
            Activity dialog = user.follow();
            View skip = dialog.findViewById(R.id.dialog_skip);
            // Silence is never recognised, so the skip button appears; the loop waits at most 300
            // times 100 ms, about 30 s.
            for (int i = 0; i < 300 && !skip.isShown(); i++) user.run(100); // silence: not recognised
            skip.performClick();
            Activity script = open(user, "DialogScript");
            AppRun.withText(script.getWindow().getDecorView(), script.getString(R.string.next)).performClick();
            open(user, "DialogReview");
            user.click(R.id.dialog_next);
            open(user, RateUsActivity.class.getName());

            // The rating screen shows its prompt as an AlertDialog, the latest dialog shown.
            AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Do you love this app?", shadowOf(rating).getTitle().toString());
            rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // five stars, as offered
            user.run(200);
            Intent store = shadowOf(user.app).getNextStartedActivity();
            // The store page is addressed by the app's own package name.
            assertEquals("market://details?id=" + user.app.getPackageName(), store.getDataString());
            assertTrue("the app keeps that the user rated it", TrainerApplication.getUnitsService().isSyncPending());
        }
    }

    @Test
    public void aPushShowsItsMessageAsANotificationThatOpensTheApp() throws Exception {
        // Built without a user, so no one is signed in when the push arrives.
        try (AppRun run = new AppRun()) {
            // What Google's push service delivers to the app's receiver.
            run.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(run.app.getPackageName())
                    .putExtra("title", "New lessons").putExtra("message", "Two new units are waiting"));
            // Lets the receiver handle the broadcast and start its services.
            run.run(100);
            Intent service;
            do { // the app starts its downloader too
                service = shadowOf(run.app).getNextStartedService();
            } while (!GcmIntentService.class.getName().equals(service.getComponent().getClassName()));
            // The service is created and sent its start command by hand, with flags 0 and start id
            // 1.
            Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1); // as Android does

            NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Polls at most 50 times 100 ms until a notification is posted.
            for (int i = 0; i < 50 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) run.run(100);
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            // The notification's channel must be registered with the manager, or newer Android
            // versions would not show it.
            assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
            assertEquals("New lessons", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Two new units are waiting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Sending the content intent starts the same component that the launcher's intent for
            // the package names.
            shown.contentIntent.send();
            assertEquals(run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName()).getComponent(),
                    shadowOf(run.app).getNextStartedActivity().getComponent());
        }
    }
}
