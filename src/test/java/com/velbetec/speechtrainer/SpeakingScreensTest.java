package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition.CustomTextRecognitionActivity;
import com.velbetec.speechtrainer.unit.DialogRecording;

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

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;


/**
 * The speaking screens as a new user reaches them: the app starts (its Application, then the
 * launcher) with the LMS and recogniser stand-ins on the app's ports, the user signs in by e-mail,
 * and the microphone (Robolectric's AudioRecord) hears espeak-ng speech or silence.
 * src/test/audio/hi_anna_i_am_ben.wav: espeak-ng -s 150 "Hi Anna, I am Ben.", as 16 kHz mono.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakingScreensTest {
    private final Microphone microphone = new Microphone();
    private AppRun app;

    @Before
    public void startApp() throws Exception {
        ShadowAudioRecord.setSource(microphone);
        // The host's media decoder: every clip plays for 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        app = AppRun.newUser("speaker" + System.nanoTime() + "@example.com", "secret123");
    }

    @After
    public void stopServers() {
        app.stop();
    }

    @Test
    public void freeUnitDialogRunsToItsEndWithStarsFromTheSpeechSent() throws Exception {
        Activity dialog = openDialog();
        short[] speech = wav("src/test/audio/hi_anna_i_am_ben.wav");
        View options = dialog.findViewById(R.id.user_sentence_container);
        for (int i = 0; i < 200 && !options.isShown(); i++) run(100);
        assertTrue("the user's line is shown for speaking", options.isShown());
        microphone.say(speech);
        assertNotNull("the dialog moves on to its script", awaitStart("DialogScript", 200));

        assertEquals(1, Session.currentSession.getScores().size());
        DialogRecording recording = Session.currentSession.getScores().get(0);
        assertTrue("stars from the audio: " + recording.index, recording.index >= 1 && recording.index <= 3);
        File wav = new File(Session.currentSession.getLiveDirectory(), recording.getFileName());
        assertTrue("the recording is kept as " + wav, wav.length() > 44 + speech.length * 2L);
    }

    @Test
    public void silenceGivesNotRecognisedAndSkipEndsTheStepWithoutStars() throws Exception {
        Activity dialog = openDialog();
        View skip = dialog.findViewById(R.id.dialog_skip);
        for (int i = 0; i < 300 && !skip.isShown(); i++) run(100);
        assertTrue("not recognised: retry and skip are offered", skip.isShown());
        assertTrue(dialog.findViewById(R.id.dialog_not_recognized).isShown());
        skip.performClick();
        assertNotNull(awaitStart("DialogScript", 100));
        assertEquals(0, Session.currentSession.getScores().get(0).index);
    }

    @Test
    public void freeTextPracticeScoresATypedSentence() throws Exception {
        Activity practice = openFreeTextPractice();
        type(practice, "Hi Anna, I am Ben.");
        practice.findViewById(com.velbetec.speechtrainer.topica.R.id.microphone_btn).performClick();
        View meter = practice.findViewById(com.velbetec.speechtrainer.topica.R.id.speak_animation);
        for (int i = 0; i < 200 && !meter.isShown(); i++) run(100);
        assertTrue("recording is shown", meter.isShown());
        microphone.say(wav("src/test/audio/hi_anna_i_am_ben.wav"));
        WebView result = practice.findViewById(com.velbetec.speechtrainer.topica.R.id.webView);
        ShadowWebView.LoadDataWithBaseURL page = null;
        for (int i = 0; i < 200 && (page = Shadows.shadowOf(result).getLastLoadDataWithBaseURL()) == null; i++) run(100);
        assertNotNull("the scored words are shown", page);
        assertTrue(page.data, page.data.contains("customtextrecognitionresultstyles.css"));
        for (String word : "Hi Anna, I am Ben.".split(" ")) {
            assertTrue(page.data, page.data.matches(".*<span (class='(good|bad)')?>" + java.util.regex.Pattern.quote(word) + "</span>.*"));
        }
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
        type(practice, "Xin chào");
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message != null && message.isShowing());
        String texts = texts(message.getWindow().getDecorView());
        assertTrue(texts, texts.contains(practice.getString(R.string.only_english_letters_are_supported)));
        assertTrue(texts, texts.contains("'à' " + practice.getString(R.string.is_not_valid_character)));
        assertEquals("Xin cho", ((EditText) practice.findViewById(com.velbetec.speechtrainer.topica.R.id.editText)).getText().toString());
    }

    /** Opens free-text practice as the main menu's button does, the menu having connected the recogniser. */
    private Activity openFreeTextPractice() throws Exception {
        Activity current = app.screen;
        RecognizerChannelProvider.getChannel().onDisconnected();
        RecognizerChannelProvider.getChannel().awaitConnection(5000);
        current.startActivity(new Intent(current, CustomTextRecognitionActivity.class));
        return follow(awaitStart("CustomTextRecognition", 50));
    }

    /** Turns editing on, types the text and turns editing off, as the user does with the edit button. */
    private void type(Activity practice, String text) throws InterruptedException {
        CompoundButton edit = practice.findViewById(com.velbetec.speechtrainer.topica.R.id.edit_btn);
        edit.performClick();
        run(300);
        ((EditText) practice.findViewById(com.velbetec.speechtrainer.topica.R.id.editText)).setText(text);
        run(300);
        if (edit.isChecked()) {
            edit.performClick();
        }
        run(300);
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Opens the first dialog of free unit 11, as its unit menu tile does. */
    private Activity openDialog() throws Exception {
        Activity current = app.screen;
        FlowManager.StageInfo stage = FlowManager.getInstance().createStageInfo("unitDialog", "Main");
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", 11L);
        stage.putLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", 1L);
        stage.putIntExtra(com.velbetec.speechtrainer.common.ExtraKeys.branch, 1);
        stage.startForResult(current, 1);
        return follow(next());
    }

    /** The next activity started whose class name holds the given text, or null in time. */
    private Intent awaitStart(String name, int tenthsOfSecond) throws InterruptedException {
        for (int i = 0; i < tenthsOfSecond; i++) {
            for (Intent intent; (intent = next()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().contains(name)) return intent;
            }
            run(100);
        }
        return null;
    }

    private Intent next() {
        return Shadows.shadowOf(app.app).getNextStartedActivity();
    }

    private Activity follow(Intent intent) throws Exception {
        app.show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        app.run(700);
        return app.screen;
    }

    private void run(long millis) throws InterruptedException {
        app.run(millis);
    }

    /** The samples of a 16 kHz mono WAV file (read from its path: test resources are filtered). */
    static short[] wav(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        ByteBuffer data = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[data.remaining() / 2];
        data.asShortBuffer().get(samples);
        return samples;
    }

    /** The microphone at 16 kHz: what it was told to say, then silence, read in real time. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private volatile short[] speech = new short[0];
        private int position;

        synchronized void say(short[] samples) {
            speech = samples;
            position = 0;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (this) {
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = position < speech.length ? speech[position++] : 0;
                }
            }
            return size;
        }
    }
}
