/*
 * Checks that AnalyticsHub drops a quiz event while it is initialized with its last flag false.
 * Once it is initialized again with that flag true, the same event must reach both Google
 * Analytics and Firebase, carrying its category, action, label, value and user id. It runs under
 * Robolectric with a bare Application.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import app.analytics.event.EventName;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsHubTest {

    @Test
    public void anEventReachesGoogleAnalyticsAndFirebaseOnlyWhileEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).getHits();
        List<Bundle> events = FirebaseAnalytics.getInstance(app).getEvents();
        // The recorded lists are shared by every test in the process, so the assertions below
        // index from these starting sizes rather than from zero.
        int hitsBefore = hits.size(), eventsBefore = events.size(); // earlier tests' app sent some

        AnalyticsHub.init(app, "user-7", null, false);
        AnalyticsHub.getInstance().trackQuizEvent(EventName.QuizStart, "unit 5", 3L);
        assertEquals(hitsBefore, hits.size());
        assertEquals(eventsBefore, events.size());

        AnalyticsHub.init(app, "user-7", null, true);
        AnalyticsHub.getInstance().trackQuizEvent(EventName.QuizStart, "unit 5", 3L);

        // The hit uses Measurement Protocol keys: &tid is the tracking id, &t the hit type, &ec
        // the category, &ea the action, &el the label and &ev the value. EventName.QuizStart shows
        // up as the action StartQuiz.
        Map<String, String> hit = hits.get(hitsBefore);
        assertEquals(app.getString(StringIds.analytics_tracking_id), hit.get("&tid"));
        assertEquals("event", hit.get("&t"));
        assertEquals("Quiz", hit.get("&ec"));
        assertEquals("StartQuiz", hit.get("&ea"));
        assertEquals("unit 5", hit.get("&el"));
        assertEquals("3", hit.get("&ev"));

        Bundle event = events.get(eventsBefore);
        assertEquals("StartQuiz", event.getString("event_name"));
        assertEquals("Quiz", event.getString("category"));
        assertEquals("unit 5", event.getString("label"));
        assertEquals(3L, event.getLong("value"));
        // The Firebase bundle also carries the user id that was given to init.
        assertEquals("user-7", event.getString("userID"));
    }
}
