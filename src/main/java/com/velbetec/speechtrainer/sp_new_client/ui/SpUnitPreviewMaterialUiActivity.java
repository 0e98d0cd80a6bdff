/*
 * Previews one unit, reveals its download progress over the thumbnail, and then plays the unit's
 * media with timed subtitles. onCreate registers the screen with DownloaderService and reads the
 * unit and category from the intent. A unit that is not yet local has its thumbnail fetched first,
 * and either outcome of that fetch starts the download. Each onProgress report raises a target
 * percentage, and progressRunnable, running on the UI thread through progressHandler, steps a
 * displayed percentage toward that target while colouring in the grayscale thumbnail. At 100% for
 * a local unit, startListen switches to playback, and the media's finish task or the next button
 * opens the next flow stage. onPause releases the player and onResume rebuilds it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.analytics.event.EventName;
import app.flow.FlowListener;
import app.flow.FlowManager;
import app.telemetry.Logger;
import app.ui.dialog.ActionDialog;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.progress.ReportListener;
import com.velbetec.speechtrainer.media.player.AudioPlayer;
import com.velbetec.speechtrainer.media.player.PlaybackController;
import com.velbetec.speechtrainer.media.player.SubtitleScheduler;
import com.velbetec.speechtrainer.media.player.VideoPlayer;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.velbetec.speechtrainer.storage.StorageUtils;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Previews a unit: shows its download progress over the thumbnail, then plays the unit media with subtitles.
 */
public class SpUnitPreviewMaterialUiActivity extends SpExerciseActivityBase implements ReportListener {


    /**
     * Assigned once when the class is initialized and returned by getRequestCode for every
     * instance.
     */
    public static final int ACTIVITY_ID = SpUiActivityBase.nextRequestCode();

    /**
     * Created in loadUnitMetadataFromIntent. It carries the delayed finish task and the subtitle
     * and progress schedule, and onPause clears everything queued on it.
     */
    protected Handler handler;

    @Override
    protected String getLogTag(){
        return "SP_ST SpSpeakUiActivity";
    }

    /**
     * Null until startListen or onResume creates it, and set back to null by onPause after it is
     * released, so each use checks it first.
     */
    protected PlaybackController player;

    /**
     * Set by createPlayer from the current unit. playUnit does nothing while it is still null.
     */
    private SubtitleParser unitMedia;

    //region media elements
    private VideoView videoView;
    private TextView titleView;
    private View subtitlesBackground;

    /**
     * Shared with SubtitleScheduler to show playback position. startListen resets it to max 1 and
     * progress 0 before each play.
     */
    private ProgressBar progressBar = null;
    protected TextView serverSentenceView;
    //endregion

    @Override
    protected String getScreenName() {
        return "Unit Preview";
    }

    @Override
    protected int getRequestCode(){
        return ACTIVITY_ID;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(StorageUtils.isExternalStorageAvailable(this.getApplicationContext()))
            DownloaderService.addListener(this);
        else
            StorageUtils.showExternalStorageNotAvailable(this);

        // Views must be looked up first, because loadUnitMetadataFromIntent can call startListen
        // at once for a local unit, and startListen touches them.
        initViews();
        loadUnitMetadataFromIntent();
        // unitMetadata is assigned only inside loadUnitMetadataFromIntent. The analytics listener reads
        // unitTitle later, when the stage is entered.
        unitTitle = (unitMetadata.name);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the progress loop: progressRunnable reposts itself only while this flag is true.
        isProgressRunning = false;
        // The listener is removed only when the service instance exists, and isListenerRemoved
        // records that so onResume re-adds it just in that case.
        if(TrainerApplication.getDownloaderService() != null){
            DownloaderService.removeListener(this);
            isListenerRemoved = true;
        }
        // Drop any pending pause and the finish task before the player is released and cleared.
        handler.removeCallbacksAndMessages(null);
        // resumePlayback is set only when a player existed, so onResume restarts playback only for
        // a screen that had already reached startListen.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            resumePlayback = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left by a screen closed before a stage starts, it would report a later "next" again.
        FlowManager.getInstance().removeListener(nextListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registration repeats the storage check from onCreate, so no download updates arrive
        // while external storage is unavailable.
        if (isListenerRemoved && StorageUtils.isExternalStorageAvailable(this.getApplicationContext())) {
            isListenerRemoved = false;
            DownloaderService.addListener(this);
        }
        // Builds a new player, reapplies the snapshot background that startListen chose, and plays
        // the unit again through playUnit. createPlayer also refreshes unitMedia.
        if (resumePlayback) {
            resumePlayback = false;
            player = createPlayer();
            if (playerBackground != null) {
                player.setBackground(playerBackground);
            }
            playUnit();
        }

        titleView.setText(unitMetadata.name);
        // Clears the old image so the newly loaded thumbnail, or its placeholder, replaces it on
        // every resume.
        previewImage.setImageBitmap(null);

        RequestCreator creator;
        // The thumbnail style follows the download state, checked in this order: needsDownload,
        // isAvailableLocally, isDownloading. Only the first and last get the grayscale
        // transformation, which progressRunnable later colours in.
        if (needsDownload) {
            isProgressRunning = true;
            creator = Picasso.get().load(unitMetadata.thumbnailUrl);
            // Apply filter
            creator.transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // The colour copy must be taken before the source can be recycled.
                    // progressRunnable copies originalBitmap on each tick to paint the reveal.
                    originalBitmap = source.copy(source.getConfig(), true);
                    blackAndWhiteBitmap = BitmapUtils.toGrayscale(source);
                    // The source is recycled only when a separate grayscale bitmap came back,
                    // because recycling the bitmap that is returned would leave Picasso with an
                    // unusable image.
                    if (blackAndWhiteBitmap != source) {
                        source.recycle();
                    }
                    return blackAndWhiteBitmap;
                }

                @Override
                public String key() {
                    // Picasso uses this key to tell transformed results apart. It is the same
                    // constant in both branches.
                    return "BlackAndWhite";
                }
            });
            creator.placeholder(R.drawable.unit_missing_image);
            // With the memory cache skipped, the transformation runs on every load, so
            // originalBitmap and blackAndWhiteBitmap are refreshed each resume.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
        } else if (isAvailableLocally) {
            creator = Picasso.get().load(unitMetadata.thumbnailUrl);
            creator.placeholder(R.drawable.unit_missing_image);
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
        } else if (isDownloading) {
            isProgressRunning = true;
            // On resume mid-download, the displayed percentage starts from the service's current
            // value instead of counting up from zero.
            displayedProgress = DownloaderService.getProgress(
                            unitMetadata.unitId);
            creator = Picasso.get().load(unitMetadata.thumbnailUrl);
            // Apply filter
            creator.transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    originalBitmap = source.copy(source.getConfig(), true);
                    blackAndWhiteBitmap = BitmapUtils.toGrayscale(source);
                    if (blackAndWhiteBitmap != source) {
                        source.recycle();
                    }
                    return blackAndWhiteBitmap;
                }

                @Override
                public String key() {
                    return "BlackAndWhite";
                }
            });
            creator.placeholder(R.drawable.unit_missing_image);
            creator.memoryPolicy(MemoryPolicy.NO_CACHE);
        } else {
            // The flags from loadUnitMetadataFromIntent, onError, onStarted and the progress loop always
            // leave one of the three set, so this branch is not reached through them.
            return;
        }

        creator.into(previewImage);

    }

    //region UI

    @Override
    protected int getLayoutId() {
        return R.layout.unit_preview_material_layout;
    }

    private UnitMetadata unitMetadata;
    private Category unitCategory;
    /**
     * Download state flags. loadUnitMetadataFromIntent, onError, onStarted and progressRunnable
     * change them, and onResume picks the thumbnail style from the first of them that is true.
     */
    private boolean isAvailableLocally;
    private boolean isDownloading;
    private boolean needsDownload;
    private Target picassoTarget;
    /**
     * Colour thumbnail used for the reveal. It is null after a failed thumbnail load, and then
     * progressRunnable only updates the percentage text.
     */
    private Bitmap originalBitmap;
    private Bitmap blackAndWhiteBitmap;
    /**
     * Set once in onCreate and sent with the analytics event when the "next" stage is entered.
     */
    private String unitTitle;
    private boolean isListenerRemoved;
    private boolean resumePlayback;
    /**
     * Background chosen by startListen, kept so that onResume can put the same image on the
     * rebuilt player.
     */
    private Uri playerBackground;

    private void initViews() {
        videoView = (VideoView) findViewById(ViewIds.video_view);
        progressTextView = (CustomTextView) findViewById(ViewIds.unit_download_progress_text);
        titleView = (TextView) findViewById(ViewIds.title);
        subtitlesBackground = findViewById(ViewIds.speak_app_subtitles_bg);
        serverSentenceView = (TextView) findViewById(ViewIds.server_sentence);
        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        previewImage = (ImageView) findViewById(ViewIds.video_preview);
    }

    /**
     * Switches the screen from the download view to playback. Clearing isProgressRunning ends any
     * progress loop still queued.
     */
    private void startListen() {
        isProgressRunning = false;
        Logger.info("SP_ST SpSpeakUiActivity", "Listen started with unit ID: " + getUnit().metadata.unitId);
        previewImage.setVisibility(View.GONE);
        progressTextView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        subtitlesBackground.setVisibility(View.VISIBLE);
        serverSentenceView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        serverSentenceView.setText("");
        progressBar.setMax(1);
        progressBar.setProgress(0);
        player = createPlayer();
        // Picks the player background. If the thumbnail path contains "Metadata", that text is
        // replaced by the unit id, the last segment is dropped and snapshot.jpg is appended; for
        // example, "/d/Metadata/t.png" with unit 42 becomes "/d/42/snapshot.jpg". That file is
        // used only if it exists. Any other path is used as it stands.
        String path = getUnit().metadata.thumbnailPath;
        Uri videourl = null;
        if(path != null){
            if (path.contains("Metadata")) {
                path = path.replace("Metadata", String.valueOf(getUnit().metadata.unitId));
                int i = path.lastIndexOf("/");
                // A path whose only slash is at index 0, or that has no slash, gets no background.
                if (i > 0) {
                    path = path.substring(0, i);
                    path += "/snapshot.jpg";
                    File file = new File(path);
                    if (file.exists()) {
                        videourl = Uri.fromFile(file);
                        player.setBackground(videourl);
                    }
                }
            } else {
                videourl = Uri.fromFile(new File(getUnit().metadata.thumbnailPath));
                player.setBackground(videourl);
            }
        }
        playerBackground = videourl;
        // Pronunciation units hide the next button, so they can leave only through the media's
        // finish task.
        if(getUnit().metadata.unitType.equals("Pronounciation")){
            findViewById(ViewIds.next).setVisibility(View.INVISIBLE);
        }

        // Playback starts only when the player is not already playing. The player was just
        // created, so this normally calls playUnit.
        if (!isPlayerReady()) {
            playUnit();
        }

        // Reports analytics only when the flow enters the "next" stage, using unitTitle. onDestroy
        // removes the listener held in nextListener.
        nextListener = new FlowListener() {
            @Override
            public void onFlowStarted(String flow_id, String from_id, String initializerId) {
            }

            @Override
            public void onStageEntered(final String flow_id, final String stage_Id) {

                if (stage_Id != null && stage_Id.equals("next")) {
                    TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.NavigationClickNextFromListen, unitTitle, null);
                }
            }
        };
        FlowManager.getInstance().addListener(nextListener);
    }
    //endregion

    protected PlaybackController createPlayer() {
        // Multi-track media gets a VideoPlayer and other media an AudioPlayer, both drawing into
        // the same VideoView.
        unitMedia = ((UnitHolder.UnitProvider) getUnit()).getUnit();
        PlaybackController playbackController = unitMedia.media.multiTrack ?
                new VideoPlayer(videoView) :
                new AudioPlayer(videoView);

        // The sentence view is hidden for a unit with no subtitles, since the schedule would never
        // put text into it.
        if (unitMedia.subtitles.length == 0) {
            serverSentenceView.setVisibility(View.INVISIBLE);
        }

        return playbackController;
    }

    /**
     * Passed to player.play and run when the media finishes. It hides the sentence, then after one
     * second opens the next stage with the listen title and request code 1, exactly as the next
     * button does, and closes this screen.
     */
    protected Runnable createFinishTask() {
        return new Runnable() {

            @Override
            public void run() {
                if (serverSentenceView != null) {
                    serverSentenceView.setVisibility(View.INVISIBLE);
                    serverSentenceView.invalidate();
                }
                // The delayed step is posted on handler, so an onPause within that second removes
                // it and the stage change does not happen.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final FlowManager.StageInfo nextStage = FlowManager.getInstance().createStageInfo();
                        nextStage.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", getString(StringResources.icon_listen));
                        nextStage.startForResult(SpUnitPreviewMaterialUiActivity.this, 1);

                        finish();
                    }
                }, 1000);
            }
        };
    }

    /**
     * Counts playUnit calls. Each play captures its own value, and its subtitle schedule stays
     * active only while no later play has raised the counter.
     */
    private int loadCounter = 0;

    /**
     * Pauses the player if one still exists. The null check covers a run after onPause has cleared
     * it.
     */
    private final Runnable playerStopTask = new Runnable() {
        @Override
        public void run() {

            if (player != null) {
                player.pause();
            }
        }
    };

    @Override
    public void onError(long id, Exception exception) {
        // Moves the state to needsDownload, so the next onResume shows the grayscale thumbnail
        // again.
        isAvailableLocally = false;
        isDownloading = false;
        needsDownload = true;
        ActionDialog dialog = ActionDialog.getInstance(this);
        dialog.setPositiveButton(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowManager.getInstance().goBack((Activity) v.getContext());
                    }
                }
        );
        dialog.setTitle(StringResources.unit_download_error_message);

        // If the dialog cannot be shown, the screen goes back directly instead, so a failed
        // download never leaves the user on a stalled preview.
        try {
            dialog.show();
        } catch (Exception e){
            FlowManager.getInstance().goBack(this);
        }

    }

    @Override
    public void onStarted(long unitID) {
        // Marks the unit as local. progressRunnable then raises its target to 100, counts up to it
        // and starts playback.
        isAvailableLocally = true;
        isDownloading = false;
        needsDownload = false;
    }

    private ImageView previewImage;
    private FlowListener nextListener;

    /**
     * Gate for the progress loop. onResume sets it for the downloading and needs-download states,
     * and onPause and startListen clear it.
     */
    private boolean isProgressRunning = false;

    /**
     * targetProgress is the highest percentage reported so far. displayedProgress moves one step
     * per tick toward it: every 60 ms while catching up, and every 300 ms once the delay has been
     * raised after it caught up.
     */
    private int targetProgress = 0;
    private int displayedProgress = 0;
    private Handler progressHandler = new Handler();
    private int progressDelay = 60;

    private CustomTextView progressTextView;
    /**
     * Makes sure the switch to playback at 100% happens only once.
     */
    private  boolean isProgressFinished = false;

    private Thread progressThread;
    /**
     * True while a progressRunnable is queued on progressHandler, so onProgress never starts a
     * second chain.
     */
    private boolean isProgressPosted = false;
    @Override
    public void onProgress(long unitID, final int progress) {

        // The target only rises, so a lower report after a higher one, such as 25 after 30, does
        // not move the display backwards.
        if (targetProgress < progress) {
            targetProgress = progress;
        }

        // Posting is skipped only while progressThread is alive. The loop itself runs on
        // progressHandler.
        if(progressThread == null){
            progressThread = new Thread(progressRunnable);
        }
        if(!progressThread.isAlive()){
            // The loop runs on the UI thread. A new chain is posted only when none is queued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isProgressPosted) {
                        isProgressPosted = true;
                        progressHandler.post(progressRunnable);
                    }
                }
            });
        }
    }

    /**
     * One tick of the progress display. The flag is cleared first, so a new chain can be posted if
     * this run ends without reposting itself.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            isProgressPosted = false;

            if (isProgressRunning) {
                // Steps one percent per tick; for example, a display at 37 with a target of 40
                // needs three ticks, about 180 ms. isDownloading is set so a later onResume keeps
                // the grayscale style.
                if (displayedProgress < targetProgress) {
                    // Increment the percentage complete
                    displayedProgress++;

                    isDownloading = true;
                    previewImage.setImageBitmap(null);
                    progressTextView.setText(displayedProgress + "%");
                    if (originalBitmap != null) {
                        Drawable existingDrawable = previewImage.getDrawable();

                        // Make a copy of the bitmap
                        Bitmap copy = originalBitmap.copy(originalBitmap.getConfig(), true);

                        // Recycle the existing bitmap
                        if (existingDrawable != null && existingDrawable instanceof BitmapDrawable) {
                            Bitmap existingBitmap =
                                    ((BitmapDrawable) existingDrawable).getBitmap();
                            if (existingBitmap != null && !existingBitmap.isRecycled()) {
                                existingBitmap.recycle();
                            }
                        }

                        // BitmapUtils.revealProgress gets the colour copy, the grayscale bitmap
                        // and the displayed percentage, and the grayscale bitmap is then shown.
                        // The copy is needed only for that call and is recycled straight after.
                        if (copy != null && !copy.isRecycled()) {
                            Bitmap sepiaBitmap = blackAndWhiteBitmap;
                            BitmapUtils.revealProgress(copy, sepiaBitmap,
                                            displayedProgress);
                            previewImage.setImageBitmap(sepiaBitmap);
                            copy.recycle();
                        }
                    }
                } else if (targetProgress < 100 && isAvailableLocally) {
                    // The unit is available locally, so count the percentage up to 100%
                    targetProgress = 100;
                } else {
                    // At 100% for a local unit, the unit is loaded and playback starts on the UI
                    // thread, and the loop ends by removing any queued tick and returning without
                    // reposting.
                    if (isAvailableLocally && !isProgressFinished && displayedProgress == 100) {
                        // Has reached 100% & unit is available locally
                        isProgressFinished = true;
                       runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              loadUnitFromIntent();
                              startListen();
                          }
                        });

                                if(progressThread != null){
                                    try{
                                        progressThread.join();
                                        progressThread.interrupt();
                                    }catch(InterruptedException ex){
                                        Logger.debug("SP_ST SpSpeakUiActivity", "Thread for download progress failed to stop");
                                    }catch(Exception ex){
                                        Logger.debug("SP_ST SpSpeakUiActivity", "Thread for download progress failed to stop");
                                    }
                                }
                                progressHandler.removeCallbacks(progressRunnable);
                          return;
                    }
                    // Reached the current percentage: poll more slowly until more progress arrives
                    progressDelay = 300;
                }
                // Reposting keeps the loop alive and marks a tick as queued. While
                // isProgressRunning is false, the loop stops here.
                isProgressPosted = true;
                progressHandler.postDelayed(progressRunnable, progressDelay);
            }
        }



    };

    /**
     * Reads the unit and category ids, which are -1 when the extras are missing, and looks both up
     * in UnitProvider. It sets the download flags and creates the handler. A local unit starts
     * playback at once; any other unit has its thumbnail fetched first, and the download is
     * started from that fetch's callback.
     */
    protected void loadUnitMetadataFromIntent() {
        long unitId = this.getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1);
        long categoryId = this.getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1);

        unitMetadata = UnitProvider.getInstance().getUnit(unitId);
        unitCategory = UnitProvider.getInstance().getCategory(categoryId);

        isAvailableLocally = unitMetadata.hasContent();
        isDownloading = DownloaderService.isDownloading(unitMetadata.unitId);
        // needsDownload is true only when the unit is neither local nor already downloading, which
        // leaves at least one of the three flags true.
        needsDownload = !isAvailableLocally && !isDownloading;

        handler = new Handler();

        // Goes to the next stage with the listen title and request code 1 and closes this screen,
        // the same action as the media finish task.
        findViewById(ViewIds.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowManager.StageInfo nextStage = FlowManager.getInstance().createStageInfo();
                nextStage.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", getString(StringResources.icon_listen));
                nextStage.startForResult(SpUnitPreviewMaterialUiActivity.this, 1);
                finish();
            }
        });

        if (!isAvailableLocally) {
            // The download starts from onBitmapLoaded and onBitmapFailed alike, with
            // originalBitmap set or cleared first, so the reveal either has a colour image or
            // falls back to text only.
            picassoTarget = new Target() {

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    Logger.error("SP_ST SpSpeakUiActivity", "onPrepareLoad called");
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {

                    Logger.error("SP_ST SpSpeakUiActivity", "onBitmapFailed called, Calling download unit");
                    originalBitmap = null;
                    UnitProvider.getInstance()
                            .downloadUnitFrom(unitMetadata.unitId, unitCategory.getId(), TrainerApplication.getAppConfig().getDataFolder());
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap,
                              Picasso.LoadedFrom lf) {
                    Logger.error("SP_ST SpSpeakUiActivity", "onBitmapLoaded called, Calling download unit");
                    originalBitmap = bitmap;
                    UnitProvider.getInstance()
                            .downloadUnitFrom(unitMetadata.unitId, unitCategory.getId(), TrainerApplication.getAppConfig().getDataFolder());
                }
            };
            final RequestCreator creator =
                    Picasso.get().load(unitMetadata.thumbnailUrl);
            creator.memoryPolicy(MemoryPolicy.NO_CACHE); // Skip the memory cache so the thumbnail is loaded again
            creator.into(picassoTarget); // Picasso holds targets weakly, so keep a reference
            previewImage.setTag(picassoTarget);
        } else if (isAvailableLocally) {
            startListen();
        }
    }

    /**
     * True only while a player exists and is playing. startListen uses it to avoid restarting
     * playback, and the subtitle schedule uses it to decide whether to continue.
     */
    protected boolean isPlayerReady() {
        return player != null && player.isPlaying();
    }

    /**
     * Does nothing until createPlayer has set unitMedia. Each call makes a fresh finish task and a
     * subtitle schedule tied to this call's loadCounter value.
     */
    protected void playUnit() {
        if (unitMedia != null) {

            final Runnable mediaFinishTask = createFinishTask();

            if (serverSentenceView != null) {
                serverSentenceView.setVisibility(View.VISIBLE);
            }

            // For example, the first play captures 1, and a replay after onResume raises the
            // counter to 2, so the first schedule reports inactive from then on.
            final int savedCounter = ++loadCounter;
            final android.media.MediaPlayer.OnPreparedListener listener =
                    new android.media.MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(android.media.MediaPlayer mp) {
                            // The schedule starts only once the media is prepared, because it
                            // needs mp.getDuration to place the subtitles and the progress bar.
                            SubtitleScheduler.scheduleProgressAndSubtitles(handler, getUnit().metadata.unitId,
                                    unitMedia.subtitles, serverSentenceView, progressBar,
                                    mp.getDuration(), new SubtitleScheduler.ActiveState() {
                                        @Override
                                        public boolean isActive() {
                                            return isPlayerReady() && (loadCounter == savedCounter);
                                        }
                                    });
                        }
                    };

            final MediaSource source;
            final Uri pathUrl;
            // Multi-track media plays from its video, default and last URIs, and other media from
            // its audio and fallback URIs. Only the first URI of each is checked on disk.
            if (unitMedia.media.multiTrack) {
                source =
                        MediaSource.fromUris(unitMedia.media.videoUri, unitMedia.media.defaultUri,
                                unitMedia.media.lastUri);
                pathUrl = unitMedia.media.videoUri;
            } else {
                source =
                        MediaSource.forAudio(unitMedia.media.audioUri,
                                unitMedia.media.fallbackUri);
                pathUrl = unitMedia.media.audioUri;
            }
            File file = new File(pathUrl.getPath());
                // When the primary media file is missing, the catalog pending action runs instead
                // and nothing is played.
                if(!file.exists()){
                    startPendingAction("catalog");
                } else{
                    player.play(source, mediaFinishTask, null, new android.media.MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            listener.onPrepared(mp);
                        }
                    });
                }

        }
    }

}
