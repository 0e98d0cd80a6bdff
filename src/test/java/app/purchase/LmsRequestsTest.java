package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.telemetry.ClientInfo;
import app.telemetry.DeviceIdSource;

import com.google.gson.Gson;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.facebook.LoginCallback;
import com.velbetec.speechtrainer.reports.pojos.QuizReport;
import com.velbetec.speechtrainer.reports.pojos.SyncResult;
import com.velbetec.speechtrainer.reports.pojos.SyncUnit;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import lms.LmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LmsRequestsTest {
    private LmsServer server;

    @Before
    public void startServer() throws Exception {
        System.setProperty("lms.state.dir", Files.createTempDirectory("lms-state").toString());
        server = LmsServer.start(0, new File("stubs/lms/data"));
        final String address = "http://127.0.0.1:" + server.getPort();
        LmsConfig.setServerConfig(new DeviceIdSource() {
            public boolean isInvalid() { return false; }
            public String getDeviceId() { return address; }
        });
        LmsConfig.setAppConfig(new ClientInfo() {
            public String getAndroidId() { return "android-id"; }
            public String getAppKey() { return "app"; }
            public int getPlatform() { return 1; }
            public int getVersionCode() { return 1; }
            public String getDeviceId() { return "device-1"; }
            public int getAppId() { return 1; }
            public int getLevel() { return 15; }
            public String getAppId2() { return "1.0"; }
            public String getUserAgent() { return "app/Android/v1.0"; }
            public String getMarketingId() { return null; }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AuthRequests.AuthResponse signInWithFacebook() throws Exception {
        final String[] token = new String[1];
        FacebookHelper.login(Robolectric.buildActivity(Activity.class).setup().get(), new LoginCallback() {
            public void onToken(String t) { token[0] = t; }
            public void onCancel() { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return AuthRequests.authenticateWithFacebook(token[0], null, null);
    }

    @Test
    public void facebookSignInGivesASessionAndTheLicenceStaysRefused() throws Exception {
        AuthRequests.AuthResponse auth = signInWithFacebook();

        assertEquals(0, auth.resultCode);
        assertFalse(auth.sessionId.isEmpty());
        assertEquals("Test User", FacebookHelper.getFbUser().getName());
        LicenseRequests.LicenseResponse licence = LicenseRequests.fetchLicense(auth.sessionId);
        assertEquals(3, licence.resultCode);
        assertEquals(0, licence.unitIds.length);
    }

    @Test
    public void aRefusedSignInThrowsTheServersCode() throws Exception {
        try {
            AuthRequests.authenticate("nobody@example.com", "wrong-password");
            fail();
        } catch (LmsException e) {
            assertEquals(2, e.getErrorCode());
        }
    }

    @Test
    public void reportedQuizProgressComesBackInTheSyncResult() throws Exception {
        String session = signInWithFacebook().sessionId;
        QuizReport quiz = new QuizReport();
        quiz.setUnitId(7);
        quiz.setQuestionAnswered(4);
        quiz.setCorrectAnswers(3);
        quiz.setTimestamp(System.currentTimeMillis());
        ProgressRequests.reportProgress(session, new Gson().toJson(Collections.singletonList(quiz)));

        String xml = ProgressRequests.fetchProgressReport(session, 0L, null);
        SyncUnit unit = new Persister().read(SyncResult.class, xml, false).getUnits().get(0);
        assertEquals(7, unit.getId());
        assertEquals(3, unit.getQuiz().getCorrectAnswers());
        assertEquals(4, unit.getQuiz().getTotalQuestions());
    }
}
