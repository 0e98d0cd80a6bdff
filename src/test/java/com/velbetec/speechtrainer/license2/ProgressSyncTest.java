package com.velbetec.speechtrainer.license2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.ScoreEntry;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import lms.LmsServer;

/**
 * Progress kept on the LMS: a quiz result the app sends (SyncApi.logout, as the quiz review screen
 * does) comes back into the local store after the app's data is reset and the user signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressSyncTest {

    private static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void aQuizResultSentToTheLmsComesBackAfterADataReset() throws Exception {
        System.setProperty("lms.state.dir", Files.createTempDirectory("lms-state").toString());
        LmsServer lms = LmsServer.start(8089, new File("stubs/lms/data"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            runFor(1500);
            SyncApi lmsClient = TrainerApplication.getTrainingSession();
            SessionStore progress = TrainerApplication.getContentProvider();

            lmsClient.getRecord("learner@example.test", "secret1");
            assertTrue(lmsClient.createPostRequest("learner@example.test", "secret1", null).success);
            UnitMetadata unit = UnitProvider.getInstance().getUnit(11);
            progress.saveEntry(unit, new ScoreEntry(unit.unitId, 5, 3, System.currentTimeMillis()));
            lmsClient.logout(app);
            runFor(1500);

            TrainerApplication.clearDatabase();
            TrainerApplication.getUnitsService().reset();
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            assertNull(progress.getEntry(unit));

            assertTrue(lmsClient.createPostRequest("learner@example.test", "secret1", null).success);
            lmsClient.initialize(app);
            runFor(2000);

            ScoreEntry back = progress.getEntry(unit);
            assertNotNull(back);
            assertEquals(3, back.points);
            assertEquals(5, back.attempts);
        } finally {
            lms.stop();
        }
    }
}
