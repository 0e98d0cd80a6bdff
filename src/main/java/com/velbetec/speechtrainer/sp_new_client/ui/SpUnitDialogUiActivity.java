/*
 * Screen for a speaking-dialog step, driven through interface callbacks by the recognizer it
 * creates. playSentences plays the device side with subtitles, and showUserSentences fills in the
 * sentences the user may say. onSentencesShown then starts a thread that animates the mic level
 * until stopStep. The result appears either as a star score or as a not-recognized prompt, where a
 * countdown picks retry or skip if no button is pressed. Callbacks post their view work with
 * runOnUiThread and then signal the supplied UiNotifier. onResume builds the playback controller,
 * session and recognizer anew; onPause cancels the recognizer and stops audio input.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.telemetry.Logger;
import app.util.ext.Side;
import app.util.ext.ViewExtensions;
import app.analytics.event.EventName;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.common.layout.MicLayout;
import com.velbetec.speechtrainer.audio.AudioInputWorker;
import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.dialog.SpeakingDialogFlowManager;
import com.velbetec.speechtrainer.dialog.StepListener;
import com.velbetec.speechtrainer.dialog.UiNotifier;
import com.velbetec.speechtrainer.dialog.VideoEndListener;
import com.velbetec.speechtrainer.lesson.LessonEvent;
import com.velbetec.speechtrainer.media.player.AudioPlayer;
import com.velbetec.speechtrainer.media.player.PlaybackController;
import com.velbetec.speechtrainer.media.player.SubtitleFontScaler;
import com.velbetec.speechtrainer.media.player.VideoPlayer;
import com.velbetec.speechtrainer.mrcp.FailedResult;
import com.velbetec.speechtrainer.scores.sqlite.SqliteScoresRepository;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unit.Subtitle;
import com.velbetec.speechtrainer.unitmodel.content.GroupedUnit;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.ContentScheme;
import com.velbetec.speechtrainer.units.FilteredUnitSource;

import java.io.File;
import java.util.Locale;

public class SpUnitDialogUiActivity extends SpDialogFlowUiBase {
    /**
     * Request code taken from the base class counter; getRequestCode returns it.
     */
    public static final int dialogLayoutId= SpUiActivityBase.nextRequestCode();
    TextView serverSentence;
    private ImageView speakAnimation;
    private ImageView sentenceScore;
    ImageView notRecognizedView;
    ImageView retryView;
    ImageView skipView;
    private TextView retryText;
    private TextView skipText;
    /**
     * Read by getLastResult: true after the user or the countdown chose skip, false after retry.
     */
    public boolean skipped;
    private LinearLayout progressSquaresContainer;
    ProgressBar progressBar;
    PlaybackController videoController;
    /**
     * Branch from the launch extras, default 0; selects the part node and the progress squares
     * already done, and is passed on to the next stage.
     */
    private int dialogIndex;
    private SpeakingDialogFlowManager recognizer;
    private View userSentenceContainer;
    View subtitlesBackground;
    private TextView[] userSentenceViews;
    private String unitIdText;
    /**
     * Set from the DOUBLE_DIALOG extra; picks the two-sentence layout and two user sentence views
     * instead of one.
     */
    private boolean doubleDialog= false;
    /**
     * Incremented by each playSentences call; playback tasks compare their captured copy to it so
     * a superseded playback stops driving subtitles.
     */
    int dialogCounter= 0;
    /**
     * Keeps the mic-level thread started in onSentencesShown looping; stopStep clears it.
     */
    private boolean speaking= false;
    private final AlphaAnimation clickAnimation= new AlphaAnimation(1.f, 0.5f);
    /**
     * Picks the audio for the node: its default URI if set, else its fallback URI, else a file URI
     * for the unit's metadata directory.
     */
    private static Uri getDialogAudioUri(GroupedUnit unit, DialogNodeDeviceSide deviceSide) {
        MediaSource source= deviceSide.media;
        Uri fromFile;
        if ((fromFile= source.defaultUri)!=null)
            return fromFile;
        else if ((fromFile=source.fallbackUri)!=null)
            return fromFile;
        else
            return Uri.fromFile(new File(unit.metadata.resolveDirectory()));
    }

    @Override
    public StepListener.StepResult resolveStepResult(FailedResult failedResult) {
        return null;
    }

    @Override
    public void stopStep() {
        // Clearing speaking ends the mic-level loop. The field is copied to a local so the null
        // check and the pause use the same reference even if onDestroy clears the field.
        speaking= false;
        PlaybackController videoController= this.videoController;
        if (videoController!=null) {
            TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionFinishedRecording, unitIdText, null);
            videoController.pause();
        }
    }

    @Override
    public void showSentence(int sentenceIndex, UiNotifier callback) {
        // Nothing is shown for a single sentence here; it only reports back on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUiOperationDone();
            }
        });
    }

    @Override
    public void playSentences(final MediaSource mediaSource,
                              final Subtitle[] subTitles,
                              final int sentenceIndex,
                              final int sentenceCount,
                              final VideoEndListener videoEndListener,
                              final UiNotifier callback) {

        // Incremented on the calling thread before posting, so an earlier task's subtitles stop as
        // soon as this call is made.
        final int currentDialogCounter= ++dialogCounter;
        runOnUiThread(new DialogPlaybackTask(this, sentenceCount, sentenceIndex, videoEndListener,
                mediaSource, subTitles, currentDialogCounter, callback));
    }

    @Override
    protected boolean shouldLogScreen() {
        return true;
    }

    @Override
    public void setUiEnabled(final boolean enabled) {
        // Records the unit's FINISHED note on every call, whichever branch follows.
        TrainerApplication.getContentProvider().setNote(getUnit().metadata, LessonEvent.FINISHED.getEventName());

        final UnitFlowConfig flowConfig= getUnitFlowConfig();

        // When disabled, the next stage is started for result with request code 1, behind an
        // interstitial when ads are allowed; when enabled, the activity returns the flow config's
        // flag and closes.
        if (!enabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlowManager.StageInfo stageInfo = createNavigationBuilder();
                    if (TrainerApplication.getDataStore().areAdsAllowed())
                        stageInfo.startWithInterstitialForResult(SpUnitDialogUiActivity.this, 1);
                    else
                        stageInfo.startForResult(SpUnitDialogUiActivity.this, 1);
                }
            });
        } else {
            setResult(flowConfig.stayOnUnitMenuScreenFlag());
            finish();
        }

    }

    @Override
    protected String getScreenName() {
        String catName= getCategory().getDisplayName();
        // indexOfUnit is zero-based, so the third unit of its category at dialogIndex 2 gives
        // "<category> 3 Dialog 2".
        int unitIndex= getCategory().indexOfUnit(getUnit().metadata) + 1;
        return String.format(Locale.US, "%s %d Dialog %d", catName, unitIndex, dialogIndex);
    }

    protected SpeakingDialogFlowManager createRecognizer() {
        // Units with several parts always use branch 0 here; single-part units use dialogIndex.
        int branch= ((VocabQuizUnit)getUnit()).hasMultipleParts() ? 0 : dialogIndex;
        return new FilteredUnitSource(this, getUnit().metadata.unitId, branch);
    }

    @Override
    protected int getLayoutId() {
        if (doubleDialog)
            return getDoubleSentenceLayout();
        else
            return getSingleSentenceLayout();
    }

    protected PlaybackController createVideoController(GroupedUnit unit) {
        VideoView videoView= (VideoView) findViewById(R.id.video_view);
        // Single-part units always use node 0. Otherwise dialogIndex 0 and 1 both map to node 0,
        // and dialogIndex 2 maps to node 1. The multiTrack flag of that node picks video or
        // audio-only playback on the same VideoView.
        int index= unit.hasMultipleParts() ? dialogIndex : 0;
        int actualIndex= index == 0 ? 0 : index-1;
        DialogNodeDeviceSide dialogNode = unit.parts.nodes[actualIndex];
        if (dialogNode.media.multiTrack)
            return new VideoPlayer(videoView);
        else
            return new AudioPlayer(videoView);
    }

    @Override
    protected String getLogTag() {
        return "SP_ST SpUnitMenuUiActivity";
    }

    protected void addProgressSquares() {
        // Only quiz units get squares: one per stored step, those before dialogIndex drawn as
        // done. For example, 4 steps at dialogIndex 2 give two done and two undone.
        if (getUnit() instanceof VocabQuizUnit) {
            int stepCount = SqliteScoresRepository.getStepCount(((VocabQuizUnit)getUnit()));
            for (int i= 0; i<stepCount; ++i) {
                ImageView iv= new ImageView(this);
                boolean done= i < dialogIndex;
                iv.setImageResource(done ?
                        R.drawable.progress_done :
                        R.drawable.progress_undone);
                // -2 is WRAP_CONTENT for both width and height.
                LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(-2, -2);
                lp.gravity= Gravity.CENTER;
                lp.setMargins(10, 0, 10,0);
                iv.setLayoutParams(lp);
                progressSquaresContainer.addView(iv);
            }
        }
    }

    protected int getDoubleSentenceLayout() {
        return R.layout.unit_dialog_double_sentence_layout;
    }

    protected int getSingleSentenceLayout() {
        return R.layout.unit_dialog_single_sentence_layout;
    }

    @Override
    public StepListener.StepResult getLastResult() {
        // Anything other than a skip counts as retry, including before any choice was made.
        return skipped ? StepListener.StepResult.SKIPPED : StepListener.StepResult.RETRY;
    }

    protected FlowManager.StageInfo createNavigationBuilder() {
        FlowManager.StageInfo navigationBuilder = FlowManager.getInstance().createStageInfo();
        // The branch extra carries dialogIndex to the next stage.
        navigationBuilder.putIntExtra(ExtraKeys.branch, dialogIndex);
        navigationBuilder.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", getString(R.string.icon_speak));

        return navigationBuilder;
    }

    @Override
    protected void handleExtras(Bundle extras) {
        // onCreate branches on doubleDialog after super.onCreate, so these values have to be in
        // place by then.
        dialogIndex= extras.getInt(ExtraKeys.branch, 0);
        doubleDialog= extras.getBoolean("DOUBLE_DIALOG", false);
    }

    public void hideSentenceScore() {
        sentenceScore.setImageResource(0);
        sentenceScore.setVisibility(View.INVISIBLE);
    }

    public void resetDialogViews() {
        // Returns the dialog area to its idle look: empty texts, unselected subtitle background,
        // hidden user sentences, and mic at level 1.
        serverSentence.setText("");

        subtitlesBackground.setSelected(false);

        for (TextView userSentenceView: userSentenceViews) {
            userSentenceView.setText("");
        }

        userSentenceContainer.setVisibility(View.INVISIBLE);
        speakAnimation.getDrawable().setLevel(1);
    }

    public void showScoreAnimation(AnimationDrawable animationDrawable) {
        sentenceScore.setVisibility(View.VISIBLE);
        sentenceScore.setImageDrawable(animationDrawable);
    }

    protected void startListening() {
        resetDialogViews();
        // recognizer is null after onPause until onResume creates a new one; then only the views
        // are reset.
        if (recognizer!=null) {
            TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionStarted, unitIdText, null);
            recognizer.start();
        }
    }

    @Override
    public void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    protected int getRequestCode() {
        return dialogLayoutId;
    }

    @Override
    public void onSentencesShown() {
        // Set before the thread starts so its loop keeps running until stopStep clears it.
        speaking= true;
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SpUnitDialogUiActivity.this);
                        int sentenceCounter = prefs.getInt("sentence_counter", 0);
                        // The stored counter goes from 0 to 1 on the first call and is never
                        // raised further.
                        if (sentenceCounter<1) {
                            prefs.edit().putInt("sentence_counter", sentenceCounter + 1).commit();
                        }
                        userSentenceContainer.setVisibility(View.VISIBLE);
                        speakAnimation.getDrawable().setLevel(1);
                        TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionStartRecording, unitIdText, null);
                        // The single layout highlights the subtitle background except for VocabHsp
                        // units; the double layout hides the device sentence and its background
                        // instead.
                        if (!doubleDialog) {
                            subtitlesBackground.setSelected(getUnit().metadata.contentScheme !=ContentScheme.VocabHsp);
                        } else {
                            serverSentence.setVisibility(View.INVISIBLE);
                            subtitlesBackground.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // Follow the microphone level while recording
                while (speaking) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            double averageLevel= AudioInputWorker.getAverageLevel();
                            // Fourth root scaled to 0..12 for a 0..1 input and truncated, then
                            // scaled to 0..9 and offset by one. An average of 0.0625 gives 12 ×
                            // 0.5 = 6, then 9 × 6/12 = 4.5, so level 5.
                            averageLevel= (int) (12d*Math.pow(averageLevel, 1/4d));
                            averageLevel= 9d*(averageLevel/12d);
                            speakAnimation.getDrawable().setLevel(1+(int) averageLevel);
                        }
                    });

                    try {
                        // Polls about every 50 ms, so a stopStep ends the loop within one pause.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Logger.logException("SP_ST SpUnitMenuUiActivity", e);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Level 0 marks the end of recording, distinct from the idle level 1 set
                        // by resetDialogViews.
                        speakAnimation.getDrawable().setLevel(0);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onRecordingFinished(final UiNotifier clearUserOptionsCallback) {
        Logger.debug("SP_ST SpUnitMenuUiActivity", "clearUserOptions");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetDialogViews();
                clearUserOptionsCallback.onUiOperationDone();
            }
        });
    }

    @Override
    public void
    showUserSentences(final DialogNodeUserSide[] options, final UiNotifier finishedCallback) {
        Logger.debug("SP_ST SpUnitMenuUiActivity", "showUserOptions");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each time user sentences appear, the bar moves one step past the index set by
                // the playback task.
                progressBar.setProgress(progressBar.getProgress() + 1);

                // options must not outnumber userSentenceViews, which holds one view, or two in
                // double mode.
                for (int i = 0; i < options.length; ++i) {
                    DialogNodeUserSide option= options[i];
                    Logger.debug("SP_ST SpUnitMenuUiActivity", "Will show user option: " + option);
                    String optionText= LocalizedStrings.forCurrentLanguage().getString(
                            getUnit().metadata.unitId, option.sentenceStringId);
                    // Only the text before the first semicolon is shown, so "Hello;Hi" shows
                    // "Hello", while the font is scaled from the full string.
                    userSentenceViews[i].setText(optionText.split(";")[0]);
                    float scaledTextSize= SubtitleFontScaler
                            .scaleFontSize(optionText,
                                        getResources().getDimensionPixelSize(R.dimen.unit_dialog_text_size));
                    userSentenceViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
                }
                finishedCallback.onUiOperationDone();
            }
        });
    }

    @Override
    public void
    showRecognizedOption(final int stars, final DialogRecording recording, final UiNotifier finishedCallback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AnimationDrawable animationDrawable= new AnimationDrawable();
                // Frames share 500 ms: 3 stars give four frames of 166 ms, 0 stars one frame of
                // 500 ms. More than 3 stars still add only four frames.
                final int durationPerFrame= 500/Math.max(stars, 1);
                animationDrawable.addFrame(getResources().getDrawable(R.drawable.transition_ic_stars_0), durationPerFrame);
                if (stars>0)
                    animationDrawable.addFrame(getResources().getDrawable(R.drawable.transition_ic_stars_1), durationPerFrame);
                if (stars>1)
                    animationDrawable.addFrame(getResources().getDrawable(R.drawable.transition_ic_stars_2), durationPerFrame);
                if (stars>2)
                    animationDrawable.addFrame(getResources().getDrawable(R.drawable.transition_ic_stars_3), durationPerFrame);

                TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionScored, unitIdText, null);

                animationDrawable.setOneShot(true);
                showScoreAnimation(animationDrawable);
                animationDrawable.start();

                finishedCallback.onUiOperationDone();
            }
        });

        // Set on the calling thread, so the next not-recognized countdown starts on the retry
        // label.
        useFirstText = true;
    }

    /**
     * Picks which label the countdown runs on and which choice it makes. True counts on retry and
     * picks retry, then flips so the next countdown runs on skip and picks skip.
     */
    private boolean useFirstText= true;
    /**
     * Callback of the current not-recognized prompt; a click nulls it so a countdown that fires
     * afterwards picks nothing.
     */
    private UiNotifier pendingCallback= null;

    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds shown on the label; reset to 5 before each countdown.
     */
    private int countdownSeconds= 5;
    // Counts down on the retry or skip label and picks that choice when it reaches zero
    final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            TextView textView = useFirstText ? retryText : skipText;
            textView.setText(String.valueOf(countdownSeconds));
            // The first run shows 5 and each rerun a second later shows one less. So 0 appears
            // five seconds after the first tick, eight seconds after the prompt, and only then is
            // the choice made.
            if (countdownSeconds==0) {
                retryText.setText("");
                skipText.setText("");
                if (pendingCallback!=null) {
                    // The auto-choice follows the label: counting on retry picks retry (skipped
                    // false) and moves the next countdown to skip; counting on skip picks skip and
                    // moves it back.
                    if (useFirstText)
                        skipped= useFirstText= false;
                    else
                        skipped= useFirstText= true;
                    Logger.info("SP_ST SpUnitMenuUiActivity", "Speak started with unit ID:" + getUnit().metadata.unitId);

                    pendingCallback.onUiOperationDone();
                }
            } else {
                // Decrementing after posting is fine, since the rerun happens later on the same
                // main-thread handler.
                handler.postDelayed(this, 1000);
                --countdownSeconds;
            }
        }
    };

    @Override
    public void showNotRecognized(final UiNotifier callback) {
        // Stored before posting, so the countdown can complete this callback if no button is
        // pressed.
        pendingCallback= callback;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AnimationDrawable animationDrawable= new AnimationDrawable();
                final int durationPerFrame= 166;
                animationDrawable.addFrame(getResources().getDrawable(R.drawable.not_recognized), durationPerFrame);
                animationDrawable.addFrame(getResources().getDrawable(R.drawable.not_recognized), durationPerFrame);
                animationDrawable.addFrame(getResources().getDrawable(R.drawable.not_recognized), durationPerFrame);
                animationDrawable.setOneShot(true);

                notRecognizedView.setVisibility(View.VISIBLE);
                notRecognizedView.setImageDrawable(animationDrawable);
                animationDrawable.start();

                retryText.setText("");
                skipText.setText("");
                retryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicks stop the countdown and null pendingCallback before completing the
                        // callback, so the countdown cannot also complete it.
                        handler.removeCallbacks(countdownRunnable);
                        retryText.setText("");
                        skipText.setText("");
                        pendingCallback=null;
                        view.startAnimation(clickAnimation);
                        // Retry moves the next countdown to the skip label.
                        skipped= useFirstText= false;
                        callback.onUiOperationDone();
                    }
                });

                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.removeCallbacks(countdownRunnable);
                        retryText.setText("");
                        skipText.setText("");
                        pendingCallback=null;
                        view.startAnimation(clickAnimation);
                        skipped= true;
                        // Skip moves the next countdown back to the retry label.
                        useFirstText= true;
                        callback.onUiOperationDone();
                    }
                });
                retryView.setVisibility(View.VISIBLE);
                skipView.setVisibility(View.VISIBLE);

                countdownSeconds= 5;
                // Removing first keeps a single countdown pending; its first tick comes after 3 s.
                handler.removeCallbacks(countdownRunnable);
                handler.postDelayed(countdownRunnable, 3000);
            }
        });

    }

    @Override
    public boolean isPlaybackEnabled() {
        return false;
    }

    @Override
    public void onBackClicked(View view) {
        TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.NavigationClickBackLesson, unitIdText, null);
        super.onBackClicked(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serverSentence = (TextView) findViewById(R.id.server_sentence);
        subtitlesBackground= findViewById(R.id.speak_app_subtitles_bg);
        ViewExtensions.setMarginsAdaptive(subtitlesBackground, 10, Side.LEFT, Side.RIGHT);
        ViewExtensions.setHeightAdaptive(subtitlesBackground, 102);
        speakAnimation = (ImageView) findViewById(R.id.speak_animation);
        sentenceScore = (ImageView) findViewById(R.id.dialog_sentence_score);
        userSentenceContainer= findViewById(R.id.user_sentence_container);

        if (doubleDialog) {
            userSentenceViews= new TextView[] {
                    (TextView) findViewById(R.id.user_sentence_1),
                    (TextView) findViewById(R.id.user_sentence_2)
            };
            MicLayout.layoutMicAndOptions(speakAnimation,
                    findViewById(R.id.speak_user_speech_bg_1), findViewById(R.id.speak_user_speech_bg_2));
        } else {
            userSentenceViews= new TextView[] { (TextView) findViewById(R.id.user_sentence_1) };
            ViewExtensions.setHeightAdaptive(findViewById(R.id.userSentenceBackgroundViewX), 102);
        }
        notRecognizedView = (ImageView) findViewById(R.id.dialog_not_recognized);
        retryView = (ImageView) findViewById(R.id.dialog_retry);
        skipView = (ImageView) findViewById(R.id.dialog_skip);
        retryText = (TextView) findViewById(R.id.dialog_retry_text);
        skipText = (TextView) findViewById(R.id.dialog_skip_text);
        progressBar= (ProgressBar) findViewById(R.id.progress_bar);
        progressSquaresContainer = (LinearLayout)findViewById(R.id.progress_squares_container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoController!=null) {
            videoController.release();
            // Nulled after release, so stopStep and PlaybackActiveState see no controller.
            videoController= null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        final SpeakingDialogFlowManager manager= recognizer;
        // The field is cleared first so startListening does nothing until onResume creates a new
        // recognizer; cancel runs on its own thread, off the main thread.
        recognizer= null;
        if (manager!=null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    manager.cancel();
                }
            }.start();
        }

        TrainerApplication.stopAudioInput();
        // Max 1 and progress 0 leave the bar empty until the next playback task sets its range.
        progressBar.setMax(1);
        progressBar.setProgress(0);
        // Stops a pending countdown so it cannot pick retry or skip while paused.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // addProgressSquares only appends, so old squares are removed first to avoid doubles.
        progressSquaresContainer.removeAllViews();
        addProgressSquares();

        TrainerApplication.startAudioInput();

        GroupedUnit unit= (GroupedUnit)getUnit();

        unitIdText= String.valueOf(unit.metadata.unitId);

        // Same mapping as createVideoController: dialogIndex 2 on a multi-part unit uses node 1,
        // other cases use node 0.
        int actualIndex= unit.hasMultipleParts() && dialogIndex > 0 ? dialogIndex-1 : 0;
        DialogNodeDeviceSide currentDialog= unit.parts.nodes[actualIndex];

        Uri dialogAudioUri= getDialogAudioUri(unit, currentDialog);
        Logger.info("SP_ST SpUnitMenuUiActivity", "Speak started with unit ID:" + getUnit().metadata.unitId);
        // A new controller is created on every resume after releasing the previous one; onDestroy
        // releases the current one.
        if (videoController!=null)
            videoController.release();
        videoController= createVideoController(unit);
        videoController.setBackground(dialogAudioUri);
        // The session and current node go into Session's static fields before the recognizer is
        // created and started.
        Session sesh = new Session((VocabQuizUnit) getUnit());
        Session.currentSession = sesh;
        Session.unitManager= currentDialog;
        recognizer= createRecognizer();
        startListening();

    }

}
