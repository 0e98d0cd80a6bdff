package com.velbetec.speechtrainer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.session.ScoreEntry;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.sp_new_client.ui.RateUsActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpDoubleAnswerIntroUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpLevelCompleteUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpQuizIntroUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpQuizReviewUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpQuizUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.SpUnitMenuUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.DialogReviewUiActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.exercises_screens.dialog_menu.UnitDialogActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.exercises_screens.keywords_collection_activity.KeywordsCollectionActivity;
import com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard.TopicaWordFlashcardActivity;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The screens after speaking, the quiz and the progress kept on the LMS, as a new user reaches
 * them from the app's start (AppRun): each test opens a stage of the main flow for free unit 11
 * from the main menu, as the unit menu's tiles do.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeScreensTest {
    private final SpeakingScreensTest.Microphone microphone = new SpeakingScreensTest.Microphone();
    private final String email = "practice" + System.nanoTime() + "@example.com";
    private AppRun app;

    @Before
    public void startApp() throws Exception {
        ShadowAudioRecord.setSource(microphone);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        app = AppRun.newUser(email, "secret123");
        Shadows.shadowOf(app.app).getNextStartedActivity(); // the main menu asks for the microphone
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

        AppRun.withText(script.getWindow().getDecorView(), script.getString(R.string.next)).performClick();
        app.follow();
        assertEquals(DialogReviewUiActivityTopica.class, app.screen.getClass());
        assertEquals(again.count + "%", app.text(R.id.currentConfidenceViewB));
        assertEquals(again.index, ((ImageView) app.screen.findViewById(ViewIds.dialog_stars_grade)).getDrawable().getLevel());
        app.click(ViewIds.dialog_next);
        app.expect(RateUsActivity.class.getName()); // a new user's first level asks for a rating
    }

    @Test
    public void aQuizHalfRightShowsItsScoreInTheReviewAndTheUnitsProgressWhichTheLmsKeeps() throws Exception {
        start("quizIntro", 1);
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
        AppRun.withText(app.screen.getWindow().getDecorView(), app.screen.getString(R.string.resume)).performClick();
        assertTrue(app.screen.findViewById(ViewIds.quiz_main).isShown());
        assertEquals(1, timer.getDrawable().getLevel());
        AppRun.withText(app.screen.findViewById(ViewIds.answers_layout), "Anna").performClick();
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
        app.run(2000); // the review sent the progress to the LMS

        // The app's data is reset, and the user signs in again.
        TrainerApplication.clearDatabase();
        TrainerApplication.getUnitsService().reset();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app.app).edit().clear().commit();
        TrainerApplication.getPreferenceStore().clear();
        assertNull(TrainerApplication.getContentProvider().getEntry(UnitProvider.getInstance().getUnit(11)));
        app.signIn(email, "secret123");
        app.run(3000);
        entry = TrainerApplication.getContentProvider().getEntry(UnitProvider.getInstance().getUnit(11));
        assertEquals("the quiz's result comes back from the LMS", 1, entry.points);
        assertEquals(2, entry.attempts);
    }

    @Test
    public void aWordOfTheKeywordsGridOpensItsFlashcard() throws Exception {
        start("vocabStage", 1); // as the unit menu does for a vocabulary unit
        app.next(KeywordsCollectionActivity.class);
        ((View) AppRun.withText(app.screen.getWindow().getDecorView(), "meet").getParent()).performClick();
        app.next(TopicaWordFlashcardActivity.class);
        String shown = texts(app.screen.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("TextView:meet\n") && shown.contains("Nice to meet you."));
    }

    @Test
    public void theDoubleAnswerIntroLeadsIntoItsDialog() throws Exception {
        start("doubleAnswerIntro", 2); // as the unit menu's double-answer tile does
        app.next(SpDoubleAnswerIntroUiActivity.class);
        app.click(ViewIds.next);
        Intent dialog = app.expect(UnitDialogActivityTopica.class.getName());
        assertEquals(2, dialog.getIntExtra(ExtraKeys.branch, -1));
        assertEquals(11L, dialog.getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1));
    }

    /** Starts the stage of the main flow for free unit 11 of category 1, from the main menu. */
    private void start(String stageId, int branch) {
        FlowManager.StageInfo stage = FlowManager.getInstance().createStageInfo(stageId, "Main");
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", 11L);
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", 1L);
        stage.putIntExtra(ExtraKeys.branch, branch);
        stage.startForResult(app.screen, 1);
    }

    /** The user speaks the first line of dialog 1 of unit 11; the script follows. */
    private Activity spokenDialogScript() throws Exception {
        start("unitDialog", 1);
        Activity dialog = app.follow();
        View options = dialog.findViewById(R.id.user_sentence_container);
        for (int i = 0; i < 200 && !options.isShown(); i++) app.run(100);
        microphone.say(SpeakingScreensTest.wav("src/test/audio/hi_anna_i_am_ben.wav"));
        for (int i = 0; i < 200 && Shadows.shadowOf(app.app).peekNextStartedActivity() == null; i++) app.run(100);
        return app.follow(); // the script
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) all.append(view.getClass().getSimpleName()).append(':').append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
