package com.velbetec.speechtrainer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.session.ScoreEntry;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.SpQuizIntroUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpQuizUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpQuizReviewUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpLevelCompleteUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.SpUnitMenuUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.RateUsActivity;
import com.velbetec.speechtrainer.topica.features.ui.DialogReviewUiActivityTopica;
import com.velbetec.speechtrainer.unit.DialogRecording;
import android.widget.ImageView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PracticeScreensTest {
    private final SpeakingScreensTest.Microphone microphone = new SpeakingScreensTest.Microphone();
    private AppRun app;

    @Before
    public void startApp() throws Exception {
        ShadowAudioRecord.setSource(microphone);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        app = AppRun.newUser("practice" + System.nanoTime() + "@example.com", "secret123");
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theScriptAndTheResultShowTheDialogsScores() throws Exception {
        Activity script = spokenDialogScript();
        ActivityController<? extends Activity> scriptScreen = app.controller;
        DialogRecording spoken = Session.currentSession.getScores().get(0);
        ListView rows = script.findViewById(ViewIds.dialog_script);
        assertEquals(spoken.count + "%", text(rows.getChildAt(1), R.id.percentage_score));
        assertEquals(spoken.index, ((ImageView) rows.getChildAt(1).findViewById(ViewIds.sentence_score_stars_image)).getDrawable().getLevel());
        assertEquals("Hi Anna, I am Ben.", text(rows.getChildAt(1), ViewIds.sentence_translation));

        app.click(ViewIds.translate); // the translation's language
        app.follow();
        app.clickRow(ViewIds.lang_list, "Tiếng Việt");
        assertTrue(app.screen.isFinishing());
        scriptScreen.pause().stop().restart().start().resume(); // back to the script
        app.screen = script;
        app.run(2000);
        assertEquals("Chào Anna, tôi là Ben.", text(rows.getChildAt(1), ViewIds.sentence_translation));

        View replay = rows.getChildAt(1).findViewById(R.id.play_btn);
        replay.performClick();
        assertTrue("my recording plays", replay.isSelected());
        app.run(2000);
        assertFalse(replay.isSelected());

        rows.getChildAt(1).findViewById(R.id.speak_again).performClick(); // the sentence again
        microphone.say(SpeakingScreensTest.wav("src/test/audio/hi_anna_i_am_ben.wav"));
        for (int i = 0; i < 200 && Session.currentSession.getScores().get(0) == spoken; i++) app.run(100);
        DialogRecording again = Session.currentSession.getScores().get(0);
        assertNotSame("the new recording replaces the old", spoken, again);
        assertEquals(again.count + "%", text(rows.getChildAt(1), R.id.percentage_score));

        texts((ViewGroup) script.getWindow().getDecorView(), script.getString(R.string.next)).performClick();
        app.follow();
        assertEquals(DialogReviewUiActivityTopica.class, app.screen.getClass());
        assertEquals(again.count + "%", app.text(R.id.currentConfidenceViewB));
        assertEquals(again.index, ((ImageView) app.screen.findViewById(ViewIds.dialog_stars_grade)).getDrawable().getLevel());
        app.click(ViewIds.dialog_next);
        app.expect(RateUsActivity.class.getName()); // a new user's first level asks for a rating
    }

    @Test
    public void aQuizHalfRightShowsItsScoreInTheReviewAndTheUnitsProgress() throws Exception {
        FlowManager.StageInfo stage = FlowManager.getInstance().createStageInfo("quizIntro", "Main");
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", 11L);
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", 1L);
        stage.startForResult(app.screen, 1);
        app.next(SpQuizIntroUiActivity.class);
        app.click(ViewIds.next);
        app.next(SpQuizUiActivity.class);
        assertEquals("What is her name?", app.text(ViewIds.question_text_view));
        ImageView timer = app.screen.findViewById(ViewIds.quiz_timer);
        app.run(2500);
        assertTrue("the timer runs", timer.getDrawable().getLevel() > 1);
        app.click(ViewIds.pause_quiz);
        assertFalse(app.screen.findViewById(ViewIds.quiz_main).isShown());
        app.run(2500);
        assertEquals("the timer stands", 25, timer.getDrawable().getLevel());
        texts((ViewGroup) app.screen.getWindow().getDecorView(), app.screen.getString(R.string.resume)).performClick();
        assertTrue(app.screen.findViewById(ViewIds.quiz_main).isShown());
        assertEquals(1, timer.getDrawable().getLevel());
        texts((ViewGroup) app.screen.findViewById(ViewIds.answers_layout), "Anna").performClick();
        app.run(2500);
        assertEquals("What is his name?", app.text(ViewIds.question_text_view));
        app.run(TrainerApplication.getDataStore().getQuizQuestionTimeoutInSeconds() * 1000L + 2000); // no answer in time

        app.next(SpQuizReviewUiActivity.class);
        assertEquals("50%", app.text(ViewIds.quiz_score));
        ScoreEntry entry = TrainerApplication.getContentProvider().getEntry(UnitProvider.getInstance().getUnit(11));
        assertEquals(1, entry.points);
        assertEquals(2, entry.attempts);
        app.click(ViewIds.next);
        app.next(SpLevelCompleteUiActivity.class);
        assertEquals("50%", app.text(ViewIds.quiz_percent));
        app.click(ViewIds.next_level);
        app.expect(SpUnitMenuUiActivity.class.getName());
    }

    private Activity spokenDialogScript() throws Exception {
        FlowManager.StageInfo stage = FlowManager.getInstance().createStageInfo("unitDialog", "Main");
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", 11L);
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", 1L);
        stage.putIntExtra(com.velbetec.speechtrainer.common.ExtraKeys.branch, 1);
        stage.startForResult(app.screen, 1);
        Activity dialog = app.follow();
        View options = dialog.findViewById(R.id.user_sentence_container);
        for (int i = 0; i < 200 && !options.isShown(); i++) app.run(100);
        microphone.say(SpeakingScreensTest.wav("src/test/audio/hi_anna_i_am_ben.wav"));
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            intent = Shadows.shadowOf(app.app).peekNextStartedActivity();
            if (intent == null) app.run(100);
        }
        for (Intent i; (i = Shadows.shadowOf(app.app).peekNextStartedActivity()) != null && i.getComponent() == null; ) {
            System.out.println("INTENT " + Shadows.shadowOf(app.app).getNextStartedActivity());
        }
        return app.follow();
    }

    static View texts(ViewGroup view, String text) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            View found = child instanceof ViewGroup ? texts((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) all.append(view.getClass().getSimpleName()).append(':').append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
