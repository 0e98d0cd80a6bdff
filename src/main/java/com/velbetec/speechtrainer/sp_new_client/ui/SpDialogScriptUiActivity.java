/*
 * Shows a unit's dialog script as a list so the learner can review each spoken sentence, hear the
 * model audio or their own recording, and try a sentence again. onCreate finds the views. onStart
 * reads the unit and builds the adapter, and with a current session it also numbers sentences,
 * reads the stored high score and saves the session. onResume sets the title and translation flag,
 * and onPause undoes listeners, the mic meter, any retry and playback. A retry runs a one-sentence
 * DialogStepManager against this activity. Most of its UI callbacks simply complete their
 * notifier, except the level meter, the star score reveal and the not-recognized animation.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.event.EventName;
import app.telemetry.Logger;
import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;
import app.flow.FlowListener;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.audio.AudioInputWorker;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.dialog.StepListener;
import com.velbetec.speechtrainer.dialog.UiNotifier;
import com.velbetec.speechtrainer.dialog.VideoEndListener;
import com.velbetec.speechtrainer.mrcp.FailedResult;
import com.velbetec.speechtrainer.scores.sqlite.SqliteScoresRepository;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.WordLinkClient;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unit.Subtitle;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SpDialogScriptUiActivity extends SpDialogFlowUiBase {
    /**
     * Taken once at class load from nextRequestCode and reported through getRequestCode.
     */
    public static final int requestCode = nextRequestCode();

    private static String speakerImageFileName = "speaker_image.jpg";
    private static String defaultFlagResourceName = "translation_dialog_flags_en";

    private ImageButton translateButton;

    /**
     * Maps a sentence string id to its running number in the session's recordings; filled in
     * onStart.
     */
    private SparseIntArray sentenceNumbers;

    /**
     * Package-private so that ScoreRevealRunnable and StarAnimationStepRunnable can update the
     * list.
     */
    DialogScriptAdapter adapter;
    ListView scriptListView;
    /**
     * Non-null only while a try-again recognition runs; onPause cancels it and onPostExecute
     * clears it.
     */
    protected DialogStepManager tryAgainFlow;
    private ProgressDialog getReadyDialog;
    private VocabQuizUnit dialogUnit;
    private String unitIdText;
    private String reviewMode;
    private int dialogPosition;
    private String unitName;

    /**
     * While true, dispatchTouchEvent turns the next touch into a stop of the playback;
     * playingParent and playingView tell it which row to restore.
     */
    private boolean isPlayingRecording = false;
    private ViewGroup playingParent = null;
    private View playingView = null;
    protected MediaPlayer recordingPlayer;
    /**
     * Stored best score and confidence for this dialog position, handed to the next stage by
     * onNextClicked.
     */
    private int highScore = 0;
    private int highConfidence;
    /**
     * Keeps the level-meter loop from onSentencesShown running; onPause and stopStep clear it.
     */
    private boolean micOpen;
    private FlowListener translateListener;
    /**
     * Shared with the star animation: the star step shown last and the milliseconds spent showing
     * stars so far.
     */
    int starStep = 0;
    int starElapsedMs = 0;

    @Override
    protected String getLogTag() {
        return "SP_ST SpDialogScriptUiActivity";
    }

    @Override
    protected int getRequestCode() {
        return requestCode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_script_layout;
    }

    /**
     * With category display name X, the unit at index 2 and branch extra 2, this yields "X 3
     * Script  2". With no branch extra (-1) or 0, the suffix is empty and a trailing space
     * remains.
     */
    @Override
    protected String getScreenName() {
        String baseName = getCategory().getDisplayName();
        int unitPosition = getCategory().indexOfUnit(getUnit().metadata) + 1;
        int position = this.getIntent().getIntExtra(ExtraKeys.branch, -1);
        String positionText = position > 0 ? " " + String.valueOf((position)) : "";
        return String.format(Locale.US, "%s %d Script %s", baseName, unitPosition, positionText);
    }

    /**
     * The adapter gets the values that tryAgainFlow and recordingPlayer hold at this moment; later
     * reassignments of those fields don't reach it.
     */
    public DialogScriptAdapter createAdapter() {
        return new DialogScriptAdapter(dialogUnit,
                this,
                resolveDialogReviewDir(),
                LocalizedStrings.forLanguage(TrainerApplication.getAppConfig().getTranslationLocaleId()),
                new File(TrainerApplication.getAppConfig().getProfileImagePath()),
                getSpeakerImageFile(),
                Session.currentSession,
                new WordLinkClient(this),
                tryAgainFlow,
                recordingPlayer);
    }

    @Override
    public boolean isPlaybackEnabled() {
        // Read in onPostExecute as the last argument of the blank DialogRecording it builds.
        return false;
    }

    @Override
    public void setUiEnabled(boolean enabled) {
    }

    /**
     * No separator is inserted after the data folder, so the folder string must end with one to
     * give "<data>units/<unitId>/speaker_image.jpg".
     */
    protected File getSpeakerImageFile() {
        String path = String.format("%sunits/%s/%s", TrainerApplication.getAppConfig().getDataFolder(), getUnit().metadata.unitId, speakerImageFileName);
        return new File(path);
    }

    /**
     * Chooses the base URL for the adapter's web content. If listing the asset root fails, assets
     * is null and the raw resources directory is used.
     */
    protected String resolveDialogReviewDir() {
        AppLogKt.logMethodEntry(LogTagNames.WORD_COLORING_TAG);
        String dir;
        List<String> assets;
        try {
            assets = Arrays.asList(this.getResources().getAssets().list(""));
        } catch (IOException e) {
            e.printStackTrace();
            assets = null;
        }
        // The presence of the stylesheet in the asset root decides between the asset folder and
        // raw resources.
        if (assets != null && assets.contains("sentence_web_view.css")) {
            AppLogKt.debugTagged(LogTagNames.WORD_COLORING_TAG, "Resolved to assets dir");
            dir = "file:///android_asset/dialogreview/";
        } else {
            AppLogKt.debugTagged(LogTagNames.WORD_COLORING_TAG, "Resolved to raw resources dir");
            dir = "file:///android_res/raw/";
        }
        return dir;
    }

    protected void findTranslateButton() {
        translateButton = (ImageButton) findViewById(ViewIds.translate);
    }

    /**
     * The list view and the sentence map must exist before onStart builds the adapter and fills
     * the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scriptListView = (ListView) findViewById(ViewIds.dialog_script);
        sentenceNumbers = new SparseIntArray();
        findTranslateButton();
    }

    @Override
    public void onSentencesShown() {
        // Set before the meter loop is posted so its first run, 50 ms later, keeps polling.
        micOpen = true;
        // Dismisses the get-ready dialog that RetryRecognitionTask shows, once the sentence is
        // ready to be spoken.
        if (getReadyDialog != null) {
            getReadyDialog.dismiss();
            getReadyDialog = null;
        }

        playSound(R.raw.mic_open);
        // Animate the speak-again level meter while the mic is open
        final Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (micOpen) {
                    // Compresses the level with a fourth root and scales by 12: an average level
                    // of 0.0625 gives 0.5 × 12 = 6.
                    int audioPlotPos = (int) (Math.pow(AudioInputWorker.getAverageLevel(), 0.25) * 12.0);
                    adapter.setSpeakAgainLevel(audioPlotPos);
                    // Reposts itself every 50 ms until micOpen turns false, then sets the meter to
                    // 0 once and stops.
                    handler.postDelayed(this, 50);
                } else {
                    adapter.setSpeakAgainLevel(0);
                }
            }
        }, 50);
    }

    @Override
    public void showUserSentences(final DialogNodeUserSide[] userOptions, final UiNotifier notifier) {
        // Nothing is displayed here; completing the notifier on the UI thread lets the step
        // manager move on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifier.onUiOperationDone();
            }
        });
    }

    @Override
    public void onRecordingFinished(final UiNotifier notifier) {
        // Only completes the notifier on the UI thread so the step manager can continue.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifier.onUiOperationDone();
            }
        });
    }

    @Override
    public void showRecognizedOption(int userOptionIndex, DialogRecording recording, UiNotifier notifier) {
        // The score reveal completes the notifier itself, after the star animation has finished.
        runOnUiThread(new ScoreRevealRunnable(this, userOptionIndex, notifier));
    }

    @Override
    public void showNotRecognized(final UiNotifier notifier) {
        runOnUiThread(new Runnable() {
            // Checks every 300 ms whether the one-shot animation has reached its last frame. Only
            // then does it hide the result and completes the notifier, so the flow waits for the
            // animation.
            private void animateUntilLastFrame(final AnimationDrawable anim) {
                // This Handler binds to the current thread's looper, which is the UI thread
                // because the first call comes from a run posted with runOnUiThread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (anim.getCurrent() != anim.getFrame(anim.getNumberOfFrames() - 1)) {
                            // Not finished ? continue
                            animateUntilLastFrame(anim);
                        } else {
                            adapter.setRecResultVisible(false);
                            adapter.setNotRecognizedVisible(false);
                            notifier.onUiOperationDone();
                        }
                    }
                }, 300);
            }

            @Override
            public void run() {
                // Three 500 ms frames of the same image make a one-shot animation of about 1500
                // ms.
                adapter.setRecResultVisible(true);
                // Build the animation "not yet recognized"
                AnimationDrawable anim = new AnimationDrawable();
                anim.addFrame(getResources().getDrawable(R.drawable.not_recognized), 500);
                anim.addFrame(getResources().getDrawable(R.drawable.not_recognized), 500);
                anim.addFrame(getResources().getDrawable(R.drawable.not_recognized), 500);
                anim.setOneShot(true);
                adapter.setNotRecognizedVisible(true);
                adapter.setRecognitionAnimation(anim);
                anim.start();
                animateUntilLastFrame(anim);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Saves the session for this position before leaving, but only when a session exists and a
        // positive branch was given.
        if (Session.currentSession != null && dialogPosition > 0) {
            TrainerApplication.getContentProvider().saveSession(Session.currentSession, dialogPosition);
        }
        super.onBackPressed();
    }

    /**
     * Starts the next stage named by reviewMode, which onStart sets to "dialogReview" with a
     * session or to "unitMenu" without one, then finishes this activity.
     */
    public void onNextClicked(View view) {
        FlowManager.StageInfo stageInfo = FlowManager.getInstance().createStageInfo(reviewMode);
        stageInfo.putIntExtra("com.velbetec.speechtrainer.sp.LAST_HIGH_SCORE", highScore);
        stageInfo.putIntExtra("com.velbetec.speechtrainer.sp.LAST_HIGH_CONFIDENCE", highConfidence);
        int position = this.getIntent().getIntExtra(ExtraKeys.branch, -1);
        // The branch is forwarded only when positive.
        if (position > 0) {
            stageInfo.putIntExtra(ExtraKeys.branch, position);
        }
        // Without a branch extra the value is -1, and -1 is what analytics receives.
        Long positionValue = (long) position;
        TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.NavigationClickNextFromReview, unitIdText, positionValue);
        if (TrainerApplication.getDataStore().isTablet(this)) {
            stageInfo.startForResult(this, 1);
        } else {
            stageInfo.startForResult(this, 1);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView titleText = (TextView) findViewById(ViewIds.title);
        // Title shows the dialog position and the unit's step count from the scores repository.
        titleText.setText(getString(StringResources.dialog_position, dialogPosition, SqliteScoresRepository.getStepCount((VocabQuizUnit) getUnit())));
        String downloader = TrainerApplication.getAppConfig().getTranslationLocaleId();

        // Hides the translate button when the data store says flags are hidden; the image below is
        // still set.
        if (!TrainerApplication.getDataStore().isFlagVisible()) {
            translateButton.setVisibility(View.GONE);
        }

        // For a locale such as "pt-BR", the dash becomes an underscore and lowercasing gives the
        // resource name "translation_dialog_flags_pt_br".
        if (downloader != null && !downloader.equals("en")) {
            String langCode = downloader;
            if (downloader.contains("-"))
                langCode = downloader.replace("-", "_");

            if (translateButton != null) {
                String id = "translation_dialog_flags_" + langCode.toLowerCase(Locale.US);
                int drawableId = contextHelper.getResourceId(id);
                translateButton.setImageResource(drawableId);
            }

            // Uses the first subtitle as a probe. If its string is missing for this unit and
            // locale, the strings are downloaded and the list is redrawn when that finishes.
            Subtitle subtitle = dialogUnit.unit.subtitles[0];
            LocalizedStrings localizedStrings = LocalizedStrings.forLanguage(downloader);
            if (localizedStrings != null && (localizedStrings.getString(dialogUnit.metadata.unitId, subtitle.stringId) == null))
                UnitProvider.getInstance().downloadStrings(dialogUnit.metadata.unitId, downloader, new Runnable() {
                    @Override
                    public void run() {
                        scriptListView.invalidateViews();
                    }
                });

            // A new listener is added on every resume of a non-English session and removed on pause.
            translateListener = new FlowListener() {
                @Override
                public void onFlowStarted(String flowName, String initialStageName, String screenName) {
                }

                @Override
                public void onStageEntered(String flowName, String stageName) {
                    // Logs an analytics event whenever the flow enters the "translate" stage.
                    if (stageName != null && stageName.equals("translate")) {
                        TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscClickToSelectTranslation, unitName, (long) dialogPosition);
                    }
                }
            };
            FlowManager.getInstance().addListener(translateListener);
        } else {
            // English or an unset locale uses the default flag image.
            int drawableId = contextHelper.getResourceId(defaultFlagResourceName);
            translateButton.setImageResource(drawableId);
        }
        // Redraws rows so they pick up any locale change.
        scriptListView.invalidateViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The unit is read again on every start, and the adapter is rebuilt from it.
        dialogUnit = (VocabQuizUnit) getUnit();

        dialogPosition = this.getIntent().getIntExtra(ExtraKeys.branch, -1);

        unitIdText = String.valueOf(dialogUnit.metadata.unitId);
        unitName = dialogUnit.metadata.name;

        adapter = createAdapter();
        adapter.setItemSelectionListener(new DialogScriptAdapter.ItemSelectionListener() {
            @Override
            public void onItemSelected() {
                scriptListView.invalidateViews();
            }
        });
        scriptListView.setAdapter(adapter);

        // Without a current session, only reviewMode is set and list items get no click listener.
        if (Session.currentSession != null) {
            reviewMode = "dialogReview";
            scriptListView.setOnItemClickListener(adapter);
            // Recordings with index below 3 get the next number, and any others remove an earlier
            // entry for the same sentence. The counter isn't decremented on removal, so for
            // recordings (A index 1, A index 4, B index 2), A is removed and B gets 2.
            int sentenceNum = 1;
            for (DialogRecording dialogRecording : Session.currentSession.getScores()) {
                if (dialogRecording.index < 3) {
                    sentenceNumbers.put(dialogRecording.userOption.sentenceStringId, sentenceNum++);
                } else {
                    sentenceNumbers.delete(dialogRecording.userOption.sentenceStringId);
                }
            }
            SessionStore sessionStore = TrainerApplication.getContentProvider();
            // Rounds the stored unit score up: 2.3 becomes 3.
            highScore = (int) Math.ceil(sessionStore.getUnitScore(dialogUnit.metadata, dialogPosition));
            highConfidence = sessionStore.getDialogConfidence(dialogUnit.metadata.unitId, dialogPosition);
            // The score and confidence are read before this save, so they reflect what was stored
            // before this session is written.
            sessionStore.saveSession(Session.currentSession, dialogPosition);
            TrainerApplication.getTrainingSession().logout(getApplicationContext());
        } else {
            reviewMode = "unitMenu";
        }
    }

    @Override
    public StepListener.StepResult resolveStepResult(FailedResult result) {
        // Returning null here gives the step manager no result for a failed recognition.
        return null;
    }

    @Override
    public StepListener.StepResult getLastResult() {
        // Reports SKIPPED as the last result.
        return StepListener.StepResult.SKIPPED;
    }

    @Override
    public void runOnUi(Runnable r) {
        runOnUiThread(r);
    }

    @Override
    public void playSentences(MediaSource mediaSource, Subtitle[] reference, final int winStart, final int winEnd, final VideoEndListener endListener, final UiNotifier uiNotifier) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No video is played: the notifier completes and both end callbacks fire at once,
                // in order, so the step manager continues as if playback had ended.
                uiNotifier.onUiOperationDone();
                endListener.onVideoAboutToEnd();
                endListener.onVideoEnded();
            }
        });
    }

    @Override
    public void showSentence(final int userOptionIndex, final UiNotifier uiNotifier) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No sentence is shown; the notifier completes so the step can proceed.
                uiNotifier.onUiOperationDone();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener added in onResume, so listeners don't pile up across resumes.
        FlowManager.getInstance().removeListener(translateListener);
        // Clearing micOpen ends the level-meter loop on its next tick.
        micOpen = false;
        if (tryAgainFlow != null) {
            tryAgainFlow.cancel();
        }
        // The player is released here, so any playback ends when the activity leaves the
        // foreground.
        if (recordingPlayer != null) {
            recordingPlayer.stop();
            recordingPlayer.release();
            recordingPlayer = null;
        }
    }

    @Override
    public void stopStep() {
        micOpen = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a recording plays, any touch only stops the playback and is not passed on to the
        // views.
        if (isPlayingRecording) {
            stopRecordingPlayback(playingParent, playingView);
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Gives playback exclusive control of the row. All other children are disabled and the play
     * button is marked selected. The playing state is recorded so that completion or a touch can
     * restore the row.
     */
    private void playRecording(final Uri recordingUri, final ViewGroup parent, final View playButton) {
        recordingPlayer = MediaPlayer.create(getApplicationContext(), recordingUri);
        // MediaPlayer.create returns null when the URI can't be opened; the row is reset and the
        // user sees a toast.
        if (recordingPlayer == null) {
            Toast.makeText(getApplicationContext(), "Unable to play user recording!", Toast.LENGTH_LONG).show();
            stopRecordingPlayback(parent, playButton);
        } else {
            enableOnly(parent, playButton);
            playButton.setSelected(true);
            recordingPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopRecordingPlayback(parent, playButton);
                }
            });
            this.isPlayingRecording = true;
            this.playingParent = parent;
            this.playingView = playButton;
            recordingPlayer.start();
        }
    }

    /**
     * Resets the row's state on the UI thread but stops and releases the player at once on the
     * calling thread.
     */
    private void stopRecordingPlayback(final ViewGroup parent, final View playButton) {
        // Stop playing any sound
        Logger.debug("SP_ST SpDialogScriptUiActivity", "Stop user recording playback");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPlayingRecording = false;
                playingParent = null;
                playingView = null;
                enableAll(parent);
                playButton.setSelected(false);
            }
        });
        if (recordingPlayer != null) {
            recordingPlayer.stop();
            recordingPlayer.release();
            recordingPlayer = null;
        }
    }

    public void onSpeakAgainClick(View clickedView) {
        TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionReviewClickToRecord, unitIdText, null);
        ViewGroup realParent = (ViewGroup) clickedView.getParent();
        // The row containing the clicked button identifies which recording to retry.
        new RetryRecognitionTask(realParent).execute();
    }

    public void onPlayClick(View clickedView) {
        ViewGroup parent = (ViewGroup) clickedView.getParent();
        int containerTag = (int) parent.getTag();
        List<DialogRecording> scores = Session.currentSession.getScores();
        // Each recording spans two list rows, so the row tag divided by two gives its index: tag 5
        // maps to recording 2.
        int recordingIndex = containerTag / 2;
        DialogRecording dialogRecording = scores.get(recordingIndex);
        Uri userRecordingFile = Uri.parse(Session.currentSession.getLiveDirectory() + "/" + dialogRecording.getFileName());

        // The model-speaker button plays the native media instead of the user's file.
        if (clickedView.getId() == ViewIds.play_model_speaker) {
            Logger.debug("SP_ST SpDialogScriptUiActivity", "onClick start native playback");
            // Multi-track media opens the "playNative" stage with the step index instead of
            // playing here.
            if (dialogRecording.userOption.media.multiTrack) {
                TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionPlayVideo, unitIdText, null);
                FlowManager flowManager = FlowManager.getInstance();
                FlowManager.StageInfo stageInfo = flowManager.createStageInfo("playNative");
                stageInfo.putIntExtra("com.velbetec.speechtrainer.sp.STEP_INDEX_EXTRA", recordingIndex);
                stageInfo.start(this);
                return;
            } else {
                TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionReviewClickToListen, unitIdText, null);
                userRecordingFile = dialogRecording.userOption.media.audioUri;
            }
        } else {
            Logger.debug("SP_ST SpDialogScriptUiActivity", "Start user recording playback:" + userRecordingFile);
        }

        // A selected button means this row is already playing, so the click stops it.
        if (clickedView.isSelected()) {
            stopRecordingPlayback(parent, clickedView);
        } else {
            TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionReviewClickToHearYourself, unitIdText, null);
            playRecording(userRecordingFile, parent, clickedView);
        }
    }

    /**
     * Passing null disables every child, as onPreExecute does while a retry runs.
     */
    private void enableOnly(ViewGroup container, View keepEnabled) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            v.setEnabled(v == keepEnabled);
        }
    }

    private void enableAll(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            v.setEnabled(true);
        }
    }

    /**
     * Runs a try-again recognition for one row. onPreExecute shows a non-cancelable get-ready
     * dialog and disables the row. doInBackground builds a one-sentence step manager and gets its
     * current step. onPostExecute blanks the row, applies the new result if there is one, and
     * tidies up.
     */
    private class RetryRecognitionTask extends AsyncTask<Void, Void, DialogRecording> {
        private ViewGroup parentGroup;
        private AudioInputWorker recognizer;

        private RetryRecognitionTask(ViewGroup parent) {
            super();
            this.parentGroup = parent;
        }

        @Override
        public DialogRecording doInBackground(Void... params) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SpDialogScriptUiActivity.this);
            // Raises the stored sentence counter from 0 to 1 once; it never goes above 1 here.
            int counter = prefs.getInt("sentence_counter", 0);
            if (counter < 1) {
                prefs.edit().putInt("sentence_counter", counter + 1).commit();
            }

            int containerTag = (int) parentGroup.getTag();
            // The same tag-to-index rule as onPlayClick selects the recording being retried.
            final DialogRecording dialogRecording = Session.currentSession.getScores().get(containerTag / 2);
            TrainerApplication.startAudioInput();
            recognizer = TrainerApplication.getAudioInput();
            // The anonymous subclass offers only the row's own user option as the sentence to
            // speak.
            tryAgainFlow = new DialogStepManager(Session.currentSession.unit,
                    SpDialogScriptUiActivity.this, recognizer, dialogRecording.dialogNode,
                    Session.currentSession.getLiveDirectory(), 1, 1) {
                @Override
                protected DialogNodeUserSide[] createSentences(DialogNodeDeviceSide deviceSentence) {
                    return new DialogNodeUserSide[]{dialogRecording.userOption};
                }
            };
            // The returned step becomes the result argument of onPostExecute.
            return tryAgainFlow.getCurrentStep();
        }

        @Override
        protected void onPostExecute(final DialogRecording result) {
            int containerTag = (int) parentGroup.getTag();
            DialogRecording oldResult = Session.currentSession.getScores().get(containerTag / 2);
            // Replaces the row's recording with a new one for the same node and option built from
            // zeros and nulls, clearing the old result in the list.
            DialogRecording newResult = new DialogRecording(oldResult.dialogNode, oldResult.userOption,
                    0, 0, null, true, null, isPlaybackEnabled());
            Session.currentSession.replaceScore(newResult);
            scriptListView.invalidateViews();
            // Four outcomes: skipped by the user, no result, a result with positive index, or
            // anything else, treated as not recognized.
            if (tryAgainFlow.wasSkipped()) {
                Logger.info("SP_ST SpDialogScriptUiActivity", "User canceled Try-Again flow");
            } else if (result == null) {
                Logger.warning("SP_ST SpDialogScriptUiActivity", "Try Again returned with no scores?!!!");
            } else if (result.index > 0) {
                Logger.info("SP_ST SpDialogScriptUiActivity", "'Try Again' returned with new scores.");
                final Handler handler = new Handler();
                // The new result replaces the blank one after 200 ms and the list redraws again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Session.currentSession.replaceScore(result);
                        scriptListView.invalidateViews();
                    }
                }, 200);

            } else {
                Logger.warning("SP_ST SpDialogScriptUiActivity", "Can't recognize speech.");
            }
            // Runs on every outcome: stops audio input, clears the flow, dismisses any get-ready
            // dialog still up, and re-enables the row.
            TrainerApplication.stopAudioInput();
            tryAgainFlow = null;
            if (getReadyDialog != null) {
                getReadyDialog.dismiss();
                getReadyDialog = null;
            }
            enableAll(parentGroup);
        }

        @Override
        protected void onPreExecute() {
            getReadyDialog = new ProgressDialog(SpDialogScriptUiActivity.this);
            getReadyDialog.setIcon(R.drawable.ic_launcher);
            getReadyDialog.setTitle(getText(StringResources.get_ready_title));
            getReadyDialog.setMessage(getText(StringResources.get_ready_text));
            // Not cancelable; it is dismissed by onSentencesShown or onPostExecute.
            getReadyDialog.setCancelable(false);
            getReadyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            getReadyDialog.show();
            enableOnly(parentGroup, null);
        }
    }
}
