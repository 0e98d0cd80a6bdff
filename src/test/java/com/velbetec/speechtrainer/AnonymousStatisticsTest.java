/*
 * Starts the real app from its launch intent with the anonymous-statistics setting on or off. It
 * then keeps only the Google Analytics hits and Firebase events sent after that point. With the
 * setting on, the login screen's ClickEmail event must appear in both; with it off, neither may
 * receive anything.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.analytics.event.EventName;

/**
 * The app's events reach the analytics stand-ins (Google Analytics, Firebase) only while the
 * anonymous-statistics setting is on, as it stands when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousStatisticsTest {

    /**
     * Filled by startWithStatistics with only the hits and events recorded while the screens
     * start.
     */
    private List<Map<String, String>> hits;
    private List<Bundle> events;

    private void startWithStatistics(boolean on) throws Exception {
        TrainerApplication app = (TrainerApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_anonymous_statistics_key), on).commit();
        // commit writes the setting synchronously, so initAnalytics already sees the new value
        // when it reads it.
        app.initAnalytics(); // the start reads the setting
        // The counts are taken after initAnalytics, so only what the screens send is kept.
        int gaBefore = GoogleAnalytics.getInstance(app).getHits().size();
        int firebaseBefore = FirebaseAnalytics.getInstance(app).getEvents().size();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most three screens start, each from the intent the previous one started; a null next
        // intent ends the loop early.
        for (int screens = 0; intent != null && screens < 3; screens++) { // the splash, then the login screen
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Thirty rounds of idling with short sleeps give background work time to post back to
            // the main looper before the next started activity is read.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        List<Map<String, String>> gaHits = GoogleAnalytics.getInstance(app).getHits();
        // Copying the tail into new lists keeps the captured hits fixed even if the shared lists
        // grow later.
        hits = new ArrayList<>(gaHits.subList(gaBefore, gaHits.size()));
        List<Bundle> firebaseEvents = FirebaseAnalytics.getInstance(app).getEvents();
        events = new ArrayList<>(firebaseEvents.subList(firebaseBefore, firebaseEvents.size()));
    }

    @Test
    public void withStatisticsOnTheLoginScreensEventReachesAnalytics() throws Exception {
        startWithStatistics(true);

        boolean gaEvent = false;
        // A matching hit is an event hit whose action is ClickEmail and whose category is
        // UserProfile. On failure, the assertion message prints every captured hit.
        for (Map<String, String> hit : hits)
            gaEvent |= "event".equals(hit.get("&t")) && EventName.ClickEmail.toString().equals(hit.get("&ea"))
                    && "UserProfile".equals(hit.get("&ec"));
        assertTrue(hits.toString(), gaEvent);
        boolean firebaseEvent = false;
        for (Bundle event : events)
            firebaseEvent |= EventName.ClickEmail.toString().equals(event.getString("event_name"));
        assertTrue(firebaseEvent);
    }

    @Test
    public void withStatisticsOffNothingIsSent() throws Exception {
        startWithStatistics(false);

        assertEquals(0, hits.size());
        assertEquals(0, events.size());
    }
}
