/*
 * Drives the speaking screens end to end under Robolectric, each test starting from a freshly
 * signed-in user on the main menu that an AppRun provides, with that run's LMS and recogniser
 * servers. The Microphone feeds the app's AudioRecord with WAV samples or silence at real-time
 * pace, and the media player hook records every clip the app plays. Tests open a screen through
 * the app's flow or navigation, poll the looper in 100 ms steps until a view, dialog or started
 * activity appears, and then check what was shown, scored, recorded or played. Helpers decode the
 * test WAV files and check the header of the WAV files the app writes.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.topica.AppTopica;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition.CustomTextRecognitionActivity;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * The speaking screens as a new user reaches them: the app starts (its Application, then the
 * launcher) with the LMS and recogniser stand-ins on the app's ports, the user signs in by e-mail,
 * and the microphone (Robolectric's AudioRecord) hears espeak-ng speech or silence.
 * src/test/audio/hi_anna_i_am_ben.wav: espeak-ng -s 150 "Hi Anna, I am Ben.", as 16 kHz mono.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakingScreensTest {
    /**
     * Shared with ShadowAudioRecord for the whole test; it yields zeros until a test calls say, so
     * a test that never speaks gets silence.
     */
    private final Microphone microphone = new Microphone();
    /**
     * Every data source the app asked the media player to play, in order, so tests can check which
     * file was played and which came last.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private AppRun app;

    @Before
    public void startApp() throws Exception {
        // Set before the app starts, so every AudioRecord the app opens reads from this
        // microphone.
        ShadowAudioRecord.setSource(microphone);
        // The host's media decoder: every clip plays for 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1500, 0);
        });
        // nanoTime makes a new address for each test, so sign-in goes through the new-user path
        // (gender and age form) every time.
        app = AppRun.newUser("speaker" + System.nanoTime() + "@example.com", "secret123");
    }

    @After
    public void stopServers() {
        // Stops both servers and resets the app's statics, since Robolectric keeps them for the
        // next test.
        app.stop();
    }

    @Test
    public void freeUnitDialogRunsToItsEndWithStarsFromTheSpeechSent() throws Exception {
        // The speech is also used to check that the saved recording is longer than what was said.
        short[] speech = wav("src/test/audio/hi_anna_i_am_ben.wav");
        assertNotNull("the dialog moves on to its script", answerFirstLine(openDialog(), speech));

        // A single line spoken gives exactly one score in the current session.
        assertEquals(1, Session.currentSession.getScores().size());
        DialogRecording recording = Session.currentSession.getScores().get(0);
        // The index is the star count; spoken audio must earn at least one star, while a skipped
        // step gives 0.
        assertTrue("stars from the audio: " + recording.index, recording.index >= 1 && recording.index <= 3);
        // The recording is named by the score and kept in the session's live directory; assertWav
        // waits for its header to be final.
        File wav = new File(Session.currentSession.getLiveDirectory(), recording.getFileName());
        assertWav(wav, speech.length);
    }

    @Test
    public void silenceGivesNotRecognisedAndSkipEndsTheStepWithoutStars() throws Exception {
        Activity dialog = openDialog();
        View skip = dialog.findViewById(R.id.dialog_skip);
        // Silence is read as zeros, so the recogniser finds nothing; the loop allows up to 300 x
        // 100 ms = 30 s for the retry and skip options.
        for (int i = 0; i < 300 && !skip.isShown(); i++) run(100);
        assertTrue("not recognised: retry and skip are offered", skip.isShown());
        assertTrue(dialog.findViewById(R.id.dialog_not_recognized).isShown());
        skip.performClick();
        assertNotNull(app.awaitStart("DialogScript", 100));
        // Skipping still records a score entry for the step, with index 0.
        assertEquals(0, Session.currentSession.getScores().get(0).index);
    }

    @Test
    public void freeTextPracticeScoresATypedSentence() throws Exception {
        Activity practice = openFreeTextPractice();
        type(practice, "Hi Anna, I am Ben.");
        practice.findViewById(com.velbetec.speechtrainer.topica.R.id.microphone_btn).performClick();
        // The animation is polled rather than checked at once, because recording starts only after
        // the click has been handled on the looper.
        View meter = practice.findViewById(com.velbetec.speechtrainer.topica.R.id.speak_animation);
        for (int i = 0; i < 200 && !meter.isShown(); i++) run(100);
        assertTrue("recording is shown", meter.isShown());
        // Speech is given only once the meter shows, so its first samples fall inside the
        // recording instead of being read beforehand.
        microphone.say(wav("src/test/audio/hi_anna_i_am_ben.wav"));
        WebView result = practice.findViewById(com.velbetec.speechtrainer.topica.R.id.webView);
        ShadowWebView.LoadDataWithBaseURL page = null;
        // The scored sentence arrives as HTML loaded into the WebView; polling stops at the first
        // load or after 20 s.
        for (int i = 0; i < 200 && (page = Shadows.shadowOf(result).getLastLoadDataWithBaseURL()) == null; i++) run(100);
        assertNotNull("the scored words are shown", page);
        assertTrue(page.data, page.data.contains("customtextrecognitionresultstyles.css"));
        for (String word : "Hi Anna, I am Ben.".split(" ")) {
            // Each word, punctuation kept (for example "Anna,"), must sit in its own span, with a
            // good or bad class or none; Pattern.quote keeps the comma and full stop literal.
            assertTrue(page.data, page.data.matches(".*<span (class='(good|bad)')?>" + java.util.regex.Pattern.quote(word) + "</span>.*"));
        }
        // Gives the app 1.5 s, the length the media hook reports for every clip, before the stars
        // are read.
        run(1500);
        ImageView stars = practice.findViewById(com.velbetec.speechtrainer.topica.R.id.overallScoreStarsViewX);
        int shown = Shadows.shadowOf(stars.getDrawable()).getCreatedFromResId();
        assertTrue("stars shown", shown == R.drawable.transition_ic_stars_1 || shown == R.drawable.transition_ic_stars_2
                || shown == R.drawable.transition_ic_stars_3);
        assertTrue("replay is offered", practice.findViewById(com.velbetec.speechtrainer.topica.R.id.play_btn).isEnabled());
    }

    @Test
    public void aNonEnglishLetterInTheFreeTextShowsTheAppsMessage() throws Exception {
        Activity practice = openFreeTextPractice();
        // The à is the only character outside the English letters, so it alone is named in the
        // message.
        type(practice, "Xin chào");
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message != null && message.isShowing());
        String texts = texts(message.getWindow().getDecorView());
        assertTrue(texts, texts.contains(practice.getString(R.string.only_english_letters_are_supported)));
        assertTrue(texts, texts.contains("'à' " + practice.getString(R.string.is_not_valid_character)));
        // The rejected character is dropped and the rest of the text kept.
        assertEquals("Xin cho", ((EditText) practice.findViewById(com.velbetec.speechtrainer.topica.R.id.editText)).getText().toString());
    }

    @Test
    public void aWordOfTheDialogScriptOpensItsFlashcardWhichPlaysItAndScoresTheUserSayingIt() throws Exception {
        // The script screen is opened from the intent that answering the first line started.
        Activity script = follow(answerFirstLine(openDialog(), wav("src/test/audio/hi_anna_i_am_ben.wav")));
        ListView list = script.findViewById(R.id.dialog_script);
        WebView line = list.getAdapter().getView(0, null, list).findViewById(R.id.sentence);
        // Each keyword in a script line is a link the line's WebViewClient handles; calling
        // shouldOverrideUrlLoading with that link does what a tap on it does.
        assertTrue(Shadows.shadowOf(line).getLastLoadDataWithBaseURL().data.contains("<a href='sp://word/11/1/1'>name</a>"));
        Shadows.shadowOf(line).getWebViewClient().shouldOverrideUrlLoading(line, "sp://word/11/1/1");
        Activity card = follow(app.awaitStart("Flashcard", 50));
        assertEquals("name", app.text(R.id.title));
        assertEquals("what you are called", app.text(R.id.definition));
        assertEquals("\"Hello, my name is Anna.\"", app.text(R.id.sentence));
        // the translation in the user's translation language (English until one is picked)
        assertEquals("Hello, my name is Anna.", app.text(com.velbetec.speechtrainer.topica.R.id.sentenceTranslationViewX));

        app.click(com.velbetec.speechtrainer.topica.R.id.imageWordsListenViewX);
        File nativeSpeaker = new File(UnitMetadata.unitDirectory(11), "native/0.mp3");
        // The file must exist and have been played; DataSource equality is by the URI made in
        // source().
        assertTrue("the unit's recording of the sentence is played", nativeSpeaker.isFile() && played.contains(source(nativeSpeaker)));

        app.click(com.velbetec.speechtrainer.topica.R.id.microphoneBtnViewX);
        View meter = card.findViewById(com.velbetec.speechtrainer.topica.R.id.speakAnimationViewX);
        for (int i = 0; i < 200 && !meter.isShown(); i++) run(100);
        assertTrue("recording is shown", meter.isShown());
        short[] word = wav("src/test/audio/name.wav");
        microphone.say(word);
        // The meter hides when recording stops; another second lets the score reach the screen.
        for (int i = 0; i < 200 && meter.isShown(); i++) run(100);
        run(1000);
        ImageView stars = card.findViewById(com.velbetec.speechtrainer.topica.R.id.overallScoreStarsViewX);
        int shown = Shadows.shadowOf(stars.getDrawable()).getCreatedFromResId();
        assertTrue("stars shown", shown == R.drawable.transition_ic_stars_1 || shown == R.drawable.transition_ic_stars_2
                || shown == R.drawable.transition_ic_stars_3);
        File recording = AppTopica.Companion.getTopicaConfig().getLastVoiceRecordFile();
        // The app keeps its last voice recording path in its config, which is the file replayed
        // next.
        assertWav(recording, word.length);
        app.click(com.velbetec.speechtrainer.topica.R.id.playBtnViewX);
        // The last played source, not just any, must be the user's recording, proving replay
        // follows the click.
        assertEquals("the user's recording is played back", source(recording), played.get(played.size() - 1));
    }

    @Test
    public void silenceOnTheFlashcardGivesTheAppsRecognitionFailedMessageAndNoStars() throws Exception {
        // the keywords screen's word opens its flashcard so
        AppTopica.Companion.requireComponents().getNavigation().startFlashcard(app.screen, 11L, 1, 1);
        Activity card = follow(app.awaitStart("Flashcard", 50));
        app.click(com.velbetec.speechtrainer.topica.R.id.microphoneBtnViewX);
        String failed = card.getString(R.string.try_again_later) + ": " + card.getString(R.string.recognition_failed);
        // app.dialog() joins title and message with ": ", so the expected text is built the same
        // way; polling allows 30 s.
        for (int i = 0; i < 300 && !failed.equals(app.dialog()); i++) run(100);
        assertEquals(failed, app.dialog());
        ImageView stars = card.findViewById(com.velbetec.speechtrainer.topica.R.id.overallScoreStarsViewX);
        assertEquals(R.drawable.transition_ic_stars_0, Shadows.shadowOf(stars.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStoppedRecogniserGivesTheConnectingDialogThenTheNetworkError() throws Exception {
        app.recognizer.stop();
        Activity dialog = openDialog();
        String error = dialog.getString(R.string.error_unable_to_connect_cause_network_error_title) + ": "
                + dialog.getString(R.string.error_unable_to_connect_cause_network_error_text);
        for (int i = 0; i < 300 && !error.equals(app.dialog()); i++) run(100);
        assertEquals(error, app.dialog());
        // The network error replaces the connecting dialog, so the check looks at every dialog
        // shown during the test, not the latest.
        assertTrue("connecting was shown first", ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog
                && dialog.getString(R.string.error_connecting_title).equals(Shadows.shadowOf(shown).getTitle().toString())));
    }

    @Test
    public void aRefusedSipAnswerGivesTheLicenceError() throws Exception {
        // the recogniser refuses a session without the LMS's signature
        User account = TrainerApplication.getUnitsService();
        // Only the third credential is changed, to empty; locale and display name are kept.
        account.saveCredentials(account.getLocale(), account.getDisplayName(), "");
        // Releasing the channel means the dialog screen gets a new channel rather than the one
        // opened before the credentials changed.
        RecognizerChannelProvider.releaseChannel();
        Activity dialog = openDialog();
        String error = dialog.getString(R.string.error_oops_title) + ": " + dialog.getString(R.string.no_license_for_speaking_text);
        for (int i = 0; i < 300 && !error.equals(app.dialog()); i++) run(100);
        assertEquals(error, app.dialog());
    }

    /** Opens free-text practice as the main menu's button does, the menu having connected the recogniser. */
    private Activity openFreeTextPractice() throws Exception {
        Activity current = app.screen;
        // Dropping the connection and waiting up to 5 s for it to come back gives the practice
        // screen a connected channel, as the main menu would have left it.
        RecognizerChannelProvider.getChannel().onDisconnected();
        RecognizerChannelProvider.getChannel().awaitConnection(5000);
        current.startActivity(new Intent(current, CustomTextRecognitionActivity.class));
        // awaitStart passes over any other activities started first and waits up to 5 s.
        return follow(app.awaitStart("CustomTextRecognition", 50));
    }

    /** Turns editing on, types the text and turns editing off, as the user does with the edit button. */
    private void type(Activity practice, String text) throws InterruptedException {
        CompoundButton edit = practice.findViewById(com.velbetec.speechtrainer.topica.R.id.edit_btn);
        edit.performClick();
        run(300);
        ((EditText) practice.findViewById(com.velbetec.speechtrainer.topica.R.id.editText)).setText(text);
        run(300);
        // The edit button is a toggle; it is clicked a second time only if it is still on, because
        // a rejected character may already have turned editing off.
        if (edit.isChecked()) {
            edit.performClick();
        }
        run(300);
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Depth first: a view's own text comes before its children's, each followed by a newline.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The user speaks the dialog's first line when it is shown; the script's start, or null. */
    private Intent answerFirstLine(Activity dialog, short[] speech) throws InterruptedException {
        View options = dialog.findViewById(R.id.user_sentence_container);
        // The microphone is silent until the user's line is shown, so speaking earlier would be
        // lost; up to 20 s is allowed.
        for (int i = 0; i < 200 && !options.isShown(); i++) run(100);
        assertTrue("the user's line is shown for speaking", options.isShown());
        microphone.say(speech);
        // Returns null if the script screen has not started within 20 s.
        return app.awaitStart("DialogScript", 200);
    }

    private DataSource source(File file) {
        return DataSource.toDataSource(app.app, Uri.fromFile(file));
    }

    /** A 16 kHz mono 16-bit WAV file whose sizes agree with its length (once written), holding more than the speech. */
    private void assertWav(File file, int speechSamples) throws Exception {
        ByteBuffer header = null;
        // Rereads the header, running the app 100 ms after each try, until the data size at offset
        // 40 equals the file length minus the 44-byte header, for up to 50 tries; the writer fills
        // the sizes in only once it finishes.
        for (int i = 0; i < 50 && (header == null || header.getInt(40) != file.length() - 44); i++, run(100)) {
            header = ByteBuffer.wrap(Files.readAllBytes(file.toPath()), 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        }
        // Joins the chunk ids at offsets 0, 8 and 36 of a canonical WAV header: RIFF, WAVE plus
        // "fmt " and data.
        String riff = new String(header.array(), 0, 4) + new String(header.array(), 8, 8) + new String(header.array(), 36, 4);
        assertEquals(file.toString(), "RIFFWAVEfmt data", riff);
        assertEquals(file.length() - 8, header.getInt(4));
        // Offset 22 holds the channel count and 24 the sample rate.
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(file.length() - 44, header.getInt(40));
        // Two bytes per 16-bit sample; the file must be strictly longer, since the recording goes
        // on into the silence after the speech.
        assertTrue(file.toString(), file.length() > 44 + speechSamples * 2L);
    }

    /** Opens the first dialog of free unit 11, as its unit menu tile does once the unit is in place. */
    private Activity openDialog() throws Exception {
        Activity current = app.screen;
        // The unit loads in the background after sign-in; this waits up to 10 s for it.
        for (int i = 0; i < 100 && UnitProvider.getInstance().getLoadedUnit(11) == null; i++) run(100);
        FlowManager.StageInfo stage = FlowManager.getInstance().createStageInfo("unitDialog", "Main");
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", 11L);
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", 1L);
        stage.putIntExtra(com.velbetec.speechtrainer.common.ExtraKeys.branch, 1);
        stage.startForResult(current, 1);
        // startForResult records the started intent at once, so next() reads it without waiting.
        return follow(next());
    }

    private Intent next() {
        return Shadows.shadowOf(app.app).getNextStartedActivity();
    }

    private Activity follow(Intent intent) throws Exception {
        app.show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // show already runs 300 ms; this adds 700 ms so the screen has had a full second to
        // settle.
        app.run(700);
        return app.screen;
    }

    private void run(long millis) throws InterruptedException {
        app.run(millis);
    }

    /** The samples of a 16 kHz mono WAV file (read from its path: test resources are filtered). */
    static short[] wav(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // Skips the 44-byte header and reads the rest as little-endian 16-bit samples; an odd
        // trailing byte is dropped by the halving below.
        ByteBuffer data = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[data.remaining() / 2];
        data.asShortBuffer().get(samples);
        return samples;
    }

    /** The microphone at 16 kHz: what it was told to say, then silence, read in real time. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private volatile short[] speech = new short[0];
        /**
         * Index of the next sample to hand out; guarded by this object's lock, shared by say and
         * the reader thread.
         */
        private int position;

        synchronized void say(short[] samples) {
            speech = samples;
            // Restarting at 0 lets the same microphone say something new after earlier speech ran
            // out.
            position = 0;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            try {
                // At 16 kHz there are 16 samples per millisecond, so a read of 1600 samples sleeps
                // 100 ms, pacing reads as a real microphone would.
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (this) {
                for (int i = 0; i < size; i++) {
                    // Once the speech runs out every further sample is zero, which the app hears
                    // as silence.
                    buffer[offset + i] = position < speech.length ? speech[position++] : 0;
                }
            }
            // Always reports a full read of the size asked for.
            return size;
        }
    }
}
