/*
 * Drives the practice stages of the app under Robolectric for a newly registered user. Each test
 * builds a FlowManager stage with a unit id, category and branch, starts it from the main menu,
 * then walks the screens that follow by clicks and by letting the app run. Speech comes from one
 * shared Microphone given to ShadowAudioRecord. runWithVideo plays the decoder's part by calling
 * the VideoView's prepared and completion listeners itself. The fields clip and clipStart carry
 * one clip from one runWithVideo call to the next, so those calls must come in order on the same
 * view.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.session.ScoreEntry;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.sp_new_client.ui.RateUsActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpDoubleAnswerIntroUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpLevelCompleteUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpModelSpeakerVideoUiActivity;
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
import org.robolectric.shadows.ShadowVideoView;

/**
 * The screens after speaking, the quiz and the progress kept on the LMS, as a new user reaches
 * them from the app's start (AppRun): each test opens a stage of the main flow for a free unit
 * from the main menu, as the unit menu's tiles do (unit 11 is bundled; 13, whose tiles lead to
 * its keywords, and 21, whose dialog is on video, come from the LMS).
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeScreensTest {
    /**
     * One microphone serves the whole test: each say call feeds whichever recorder the app has
     * opened at that moment.
     */
    private final SpeakingScreensTest.Microphone microphone = new SpeakingScreensTest.Microphone();
    /**
     * System.nanoTime gives each run its own address, so registering the new user cannot meet an
     * account left by an earlier run.
     */
    private final String email = "practice" + System.nanoTime() + "@example.com";
    private AppRun app;
    private MediaPlayer clip; // the clip that the screen's video view plays, and since when
    private long clipStart;

    @Before
    public void startApp() throws Exception {
        // The source is set before the app starts, so every AudioRecord the app creates reads from
        // this microphone.
        ShadowAudioRecord.setSource(microphone);
        // Every media source reports a length of 1500 ms; runWithVideo waits that long before it
        // ends a clip, and a replayed recording stops within the 2 s waits below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        app = AppRun.newUser(email, "secret123");
        Shadows.shadowOf(app.app).getNextStartedActivity(); // the main menu asks for the microphone
    }

    @After
    public void stop() {
        // Runs after each test, even a failed one, so the next test starts a fresh app.
        app.stop();
    }

    @Test
    public void theScriptAndTheResultShowTheDialogsScores() throws Exception {
        // On return, the script is on screen and entry 0 of the session's scores holds the line
        // just spoken.
        Activity script = spokenDialogScript(11);
        // The script's controller is kept because follow and recreate below replace
        // app.controller, and the script must later be resumed through its own controller.
        ActivityController<? extends Activity> scriptScreen = app.controller;
        DialogRecording spoken = Session.currentSession.getScores().get(0);
        ListView rows = script.findViewById(ViewIds.dialog_script);
        // Child 1 of the list is the row of the spoken line, and its shown percentage must match
        // the session's stored result for that line.
        assertEquals(spoken.count + "%", text(rows.getChildAt(1), R.id.percentage_score));
        assertEquals(spoken.index, ((ImageView) rows.getChildAt(1).findViewById(ViewIds.sentence_score_stars_image)).getDrawable().getLevel());
        assertEquals("Hi Anna, I am Ben.", text(rows.getChildAt(1), ViewIds.sentence_translation));

        app.click(ViewIds.translate); // the translation's language
        app.follow();
        // recreate rebuilds the language screen as a rotation would, so the row is clicked in a
        // list that was built again.
        app.screen = app.controller.recreate().get(); // the phone turned: the list is built again
        app.clickRow(ViewIds.lang_list, "Tiếng Việt");
        assertTrue(app.screen.isFinishing());
        assertTrue("the session keeps English", TrainerApplication.getTrainingSession().getPendingReports().contains("en"));
        // Driving the script's own lifecycle makes it resume after the language screen closes;
        // app.screen is pointed back at it because follow had moved it.
        scriptScreen.pause().stop().restart().start().resume(); // back to the script
        app.screen = script;
        app.run(2000);
        assertEquals("Chào Anna, tôi là Ben.", text(rows.getChildAt(1), ViewIds.sentence_translation));

        View replay = rows.getChildAt(1).findViewById(R.id.play_btn);
        // Selected while the recording plays; with clips of 1500 ms, it is no longer selected
        // after the 2000 ms run.
        replay.performClick();
        assertTrue("my recording plays", replay.isSelected());
        app.run(2000);
        assertFalse(replay.isSelected());

        rows.getChildAt(1).findViewById(R.id.speak_again).performClick(); // the sentence again
        microphone.say(SpeakingScreensTest.wav("src/test/audio/hi_anna_i_am_ben.wav"));
        // Polls at most 200 times 100 ms, about 20 s, and stops once entry 0 is another object.
        // Identity is checked because the new recording replaces the old entry.
        for (int i = 0; i < 200 && Session.currentSession.getScores().get(0) == spoken; i++) app.run(100);
        DialogRecording again = Session.currentSession.getScores().get(0);
        assertNotSame("the new recording replaces the old", spoken, again);
        assertEquals(again.count + "%", text(rows.getChildAt(1), R.id.percentage_score));

        // The Next button is found by its label anywhere in the script's window.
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
        // Branch 1 opens the quiz intro of unit 11, as the unit menu's quiz tile would.
        start(11, "quizIntro", 1);
        app.next(SpQuizIntroUiActivity.class);
        app.click(ViewIds.next);
        app.next(SpQuizUiActivity.class);
        assertEquals("What is her name?", app.text(ViewIds.question_text_view));
        // The quiz goes through stop and resume before its timer is checked, so the timer must
        // still run after the app returns to the front.
        app.controller.pause().stop().restart().start().resume(); // another app in front, then back
        ImageView timer = app.screen.findViewById(ViewIds.quiz_timer);
        app.run(2500);
        // After 2.5 s the timer drawable's level has moved above 1.
        assertTrue("the timer runs", timer.getDrawable().getLevel() > 1);
        app.click(ViewIds.pause_quiz);
        assertFalse(app.screen.findViewById(ViewIds.quiz_main).isShown());
        app.run(2500);
        // While paused, the level stays at 25 through another 2.5 s.
        assertEquals("the timer stands", 25, timer.getDrawable().getLevel());
        AppRun.withText(app.screen.getWindow().getDecorView(), app.screen.getString(R.string.resume)).performClick();
        assertTrue(app.screen.findViewById(ViewIds.quiz_main).isShown());
        // Resuming starts the timer again from level 1.
        assertEquals(1, timer.getDrawable().getLevel());
        // The first answer is right and the second question is left to time out, so one of two is
        // right and the review shows 50%.
        AppRun.withText(app.screen.findViewById(ViewIds.answers_layout), "Anna").performClick();
        app.run(2500);
        assertEquals("What is his name?", app.text(ViewIds.question_text_view));
        // Waiting the full question timeout plus 2 s lets the second question expire with no
        // answer.
        app.run(TrainerApplication.getDataStore().getQuizQuestionTimeoutInSeconds() * 1000L + 2000); // no answer in time

        app.next(SpQuizReviewUiActivity.class);
        assertEquals("50%", app.text(ViewIds.quiz_score));
        ScoreEntry entry = TrainerApplication.getContentProvider().getEntry(UnitProvider.getInstance().getUnit(11));
        // The unit's stored entry holds 1 point and 2 attempts, which the LMS must hand back after
        // the reset below.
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
        // 3 s lets the sign-in fetch the user's progress.
        app.run(3000);
        entry = TrainerApplication.getContentProvider().getEntry(UnitProvider.getInstance().getUnit(11));
        assertEquals("the quiz's result comes back from the LMS", 1, entry.points);
        assertEquals(2, entry.attempts);
    }

    @Test
    public void aWordOfTheKeywordsGridOpensItsFlashcard() throws Exception {
        // Unit 13 is not bundled, so it is downloaded before its menu opens.
        download(13);
        start(13, "unitMenu", 0);
        app.next(SpUnitMenuUiActivity.class);
        ((ViewGroup) app.screen.findViewById(R.id.unit_tiles)).findViewWithTag("1").performClick(); // a vocabulary unit's tile
        app.next(KeywordsCollectionActivity.class);
        ((View) AppRun.withText(app.screen.getWindow().getDecorView(), "morning").getParent()).performClick();
        app.next(TopicaWordFlashcardActivity.class);
        // texts lists each shown TextView in tree order, so startsWith checks that the word is the
        // first visible text on the flashcard.
        String shown = texts(app.screen.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("TextView:morning\n") && shown.contains("Good morning, Sam. How are you?"));
    }

    @Test
    public void theModelSpeakerButtonOfAVideoLinePlaysItsVideo() throws Exception {
        // Unit 21's dialog is on video and comes from the LMS, so it is downloaded first.
        download(21);
        Activity script = spokenDialogScript(21);
        ((ListView) script.findViewById(ViewIds.dialog_script)).getChildAt(1).findViewById(ViewIds.play_model_speaker).performClick();
        SpModelSpeakerVideoUiActivity model = app.next(SpModelSpeakerVideoUiActivity.class);
        VideoView video = model.findViewById(ViewIds.full_screen_video);
        // One round is enough to hand the view its prepared clip, after which the model speaker's
        // file must be playing.
        runWithVideo(video);
        assertTrue(Shadows.shadowOf(video).getVideoURIString().endsWith("/units/21/u1.mp4") && video.isPlaying());
        // Runs at most 50 rounds and stops as soon as the screen finishes.
        for (int i = 0; i < 50 && !model.isFinishing(); i++) runWithVideo(video);
        assertTrue("played to its end, it leads back to the script", model.isFinishing());
    }

    @Test
    public void theDoubleAnswerIntroLeadsIntoItsDialog() throws Exception {
        start(11, "doubleAnswerIntro", 2); // as the unit menu's double-answer tile does
        app.next(SpDoubleAnswerIntroUiActivity.class);
        app.click(ViewIds.next);
        Intent dialog = app.expect(UnitDialogActivityTopica.class.getName());
        // The branch given to the stage reaches the dialog screen unchanged, together with the
        // unit id.
        assertEquals(2, dialog.getIntExtra(ExtraKeys.branch, -1));
        assertEquals(11L, dialog.getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1));
    }

    /** Starts the stage of the main flow for the free unit (of category unitId / 10 on the LMS stand-in), from the main menu. */
    private void start(long unitId, String stageId, int branch) {
        // Builds a stage of the flow named Main; its extras become those of the screen it starts.
        FlowManager.StageInfo stage = FlowManager.getInstance().createStageInfo(stageId, "Main");
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unitId);
        // The category is unitId / 10 in integer division: 11 and 13 give 1, and 21 gives 2.
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", unitId / 10);
        stage.putIntExtra(ExtraKeys.branch, branch);
        // Started for a result from the current screen, as the main menu would start it.
        stage.startForResult(app.screen, 1);
    }

    /** The unit from the LMS, as the catalogue downloads it. */
    private void download(long unitId) throws InterruptedException {
        UnitProvider.getInstance().downloadUnit(unitId);
        // Polls at most 100 times 100 ms, about 10 s, until the unit reports content.
        for (int i = 0; i < 100 && !UnitProvider.getInstance().getUnit(unitId).hasContent(); i++) app.run(100);
    }

    /** The user speaks the first line of dialog 1 of the unit; the script follows. */
    private Activity spokenDialogScript(long unitId) throws Exception {
        start(unitId, "unitDialog", 1);
        Activity dialog = app.follow();
        VideoView video = dialog.findViewById(R.id.video_view);
        View options = dialog.findViewById(R.id.user_sentence_container);
        // Plays the dialog's video until the user's options appear, the moment the user must
        // speak.
        for (int i = 0; i < 200 && !options.isShown(); i++) runWithVideo(video);
        microphone.say(SpeakingScreensTest.wav("src/test/audio/hi_anna_i_am_ben.wav"));
        // Keeps the video and recognition going until the app queues the next screen, at most 200
        // rounds.
        for (int i = 0; i < 200 && Shadows.shadowOf(app.app).peekNextStartedActivity() == null; i++) runWithVideo(video);
        return app.follow(); // the script
    }

    /**
     * Runs the app for 0.1 s, with Android's video decoder: the clip that the view is given is
     * prepared, and ends once its length has passed.
     */
    private void runWithVideo(VideoView view) throws Exception {
        app.run(100);
        ShadowVideoView video = Shadows.shadowOf(view);
        // A view that holds both a prepared listener and an address gets a MediaPlayer prepared
        // from that address, whose length comes from the media info provider. The start time is
        // noted for the ending check below.
        if (video.getOnPreparedListener() != null && video.getVideoURIString() != null) {
            clip = new MediaPlayer();
            clip.setDataSource(video.getVideoURIString());
            clip.prepare();
            clipStart = System.currentTimeMillis();
            video.getOnPreparedListener().onPrepared(clip);
        } else if (clip != null && view.isPlaying() && System.currentTimeMillis() - clipStart > clip.getDuration()) {
            MediaPlayer ended = clip;
            // clip is cleared before the completion listener runs, so a later call cannot end the
            // same clip a second time.
            clip = null;
            video.getOnCompletionListener().onCompletion(ended);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Only shown views count; each adds its class name and text on a line of its own.
        if (view instanceof TextView && view.isShown()) all.append(view.getClass().getSimpleName()).append(':').append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
