/*
 * Shows one unit's menu of level tiles and launches each tile's exercise through FlowManager. Tile
 * 0 opens a preview, tiles below the double-answer index open a dialog or vocabulary stage, and
 * the tile at that index opens a double-answer intro. onStart reads the star count and, for
 * vocabulary quizzes, the step count, and builds menuHelper. onResume then lays out the tiles,
 * loads the thumbnail and title, and checks that the unit's media file exists before shaking the
 * next tile to play. onSyncFinished rereads the stars after a successful sync and redraws.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.ContentScheme;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.scores.sqlite.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.UnitMenuItemBinder;
import com.velbetec.speechtrainer.license2.SyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.analytics.event.EventName;
import app.flow.FlowManager;

import java.io.File;
import java.util.Locale;

public class SpUnitMenuUiActivity extends SpUiActivityBase implements SyncTask.SyncListener {
    /**
     * Holds the level buttons, found by their string tags "0" to "8".
     */
    protected TableLayout tileTable;
    private Button quizInfoButton;

    /**
     * maxUnlockedLevel is the star count from the content provider, capped at levelCount for
     * vocabulary quizzes. levelCount is set only for VocabQuizUnit, so it stays 0 for other units
     * and only tile 0 is shown for them.
     */
    private int maxUnlockedLevel, levelCount;
    private UnitMenuItemBinder menuHelper;
    private String unitIdText;

    /**
     * Supplies the request code, the double-answer tile index and the next-tile animation switch,
     * seeded with the base class's nextRequestCode().
     */
    private UnitFlowConfig flowConfig = new UnitFlowConfig(nextRequestCode());
    /**
     * When the flow manager loads the "quizIntro" stage, this sets the quiz icon text as the title
     * extra on the source stage's intent. It is registered in onCreate.
     */
    private FlowManager.StageCallback navigationListener = new FlowManager.StageCallback() {
        @Override
        public void onStageLoaded(String flowId, String stageKey, String userData, Intent loadedStage, Intent sourceStage) {
            if ("quizIntro".equals(stageKey)) {
                sourceStage.putExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", getText(StringResources.icon_quiz));
            }
        }
    };

    /**
     * The tile's background drawable level is set to the rounded-up score, so a level scored 42.3
     * gets drawable level 43. Disabled tiles and tiles past the next unlockable level keep their
     * current background.
     */
    private void updateLevelBackground(int level, View tile) {
        if (tile.isEnabled() && level <= (this.maxUnlockedLevel + 1)) {
            Drawable bg = tile.getBackground();
            int progress = getLevelProgress(level);
            bg.setLevel(progress);
        }
    }

    @Override
    protected String getScreenName() {
        String category = getCategory().getDisplayName();
        // 1-based position of the unit in its category, so a unit at index 2 gives "<category> 3
        // Level Menu". Locale.US keeps the digits in Western form.
        int courseNumber = getCategory().indexOfUnit(getUnit().metadata) + 1;
        return String.format(Locale.US, "%s %d Level Menu", category, courseNumber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.unit_menu_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST SpUnitMenuUiActivity";
    }

    @Override
    protected int getRequestCode() {
        return flowConfig.stayOnUnitMenuScreenFlag();
    }

    public int getLevelCount() {
        return this.levelCount;
    }

    /**
     * Rounds the stored unit score for this level up to an int, so any fraction above a whole
     * number counts as the next one (0.1 gives 1, 5.0 stays 5).
     */
    protected int getLevelProgress(int level) {
        double score = TrainerApplication.getContentProvider().getUnitScore(getUnit().metadata, level);
        int scaledScore = (int) Math.ceil(score);
        return scaledScore;
    }

    /**
     * Visits exactly nine tiles, tagged "0" to "8", so the layout must hold a Button with each of
     * these tags. A tile is visible when its index is at most levelCount, so levelCount 4 shows
     * tiles 0 to 4 and hides 5 to 8. A tile is enabled when isLevelUnlocked allows it, so 2 stars
     * enables tiles 0 to 3. Tile 0 keeps its background. Click listeners are rebound on every
     * refresh.
     */
    protected void refreshTiles() {
        for (int i = 0; i < 9; i++) {
            Button tile = (Button) this.tileTable.findViewWithTag(String.valueOf(i));
            int unlocked = i <= this.levelCount ? View.VISIBLE : View.GONE;
            tile.setVisibility(unlocked); // Might be hidden if needed.
            tile.setEnabled(isLevelUnlocked(i));

            if (i > 0) {
                updateLevelBackground(i, tile);
            }

            // The anonymous listener needs a final copy of the loop index, so each tile reports
            // its own level.
            final int tileIndex = i;
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTileClicked(tileIndex, view);
                }
            });
        }
    }

    @Override
    public void onSyncFinished(boolean success) {
        if (success) {
            // Only a successful sync rereads the star count and refreshes the tiles and the quiz
            // info binder; a failed one leaves the screen as it was.
            this.maxUnlockedLevel = TrainerApplication.getContentProvider().getStars(getUnit().metadata.unitId);
            this.refreshTiles();
            this.menuHelper.refresh();
        } // else - nothing to do in this case.
    }

    /**
     * The level just after the earned stars is also playable, so 0 stars unlocks levels 0 and 1.
     */
    protected boolean isLevelUnlocked(int level) {
        return level <= (this.maxUnlockedLevel + 1);
    }

    /**
     * Picks the stage by tile level, sets its title extra, logs an analytics event and starts it
     * with request code 1. stepNumber is 0 for units that are not a VocabQuizUnit. Levels above
     * the double-answer index return without launching anything.
     */
    protected void onTileClicked(int level, View tile) {
        FlowManager.StageInfo si;
        // Step tiles require the unit to be a VocabQuizUnit; the preview tile works for any unit.
        VocabQuizUnit vqUnit = getUnit() instanceof VocabQuizUnit ? (VocabQuizUnit) getUnit() : null;
        int stepNumber = vqUnit != null ? SqliteScoresRepository.getStepCount(vqUnit) : 0;
        if (level == 0) {
            si = FlowManager.getInstance().createStageInfo("unitPreview");
            String issueName = getText(StringResources.icon_listen).toString();
            si.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", issueName);
            TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.ListeningActionListen, unitIdText, getUnit().metadata.unitId);
        } else if (level < flowConfig.doubleAnswerIndex()) {
            UnitMetadata meta = getUnit().metadata;
            // Units with the VocabHsp content scheme route to "vocabStage" and all others to
            // "unitDialog". The tile level goes in as the branch extra.
            String router = meta.contentScheme == ContentScheme.VocabHsp ? "vocabStage" : "unitDialog";
            si = FlowManager.getInstance().createStageInfo(router);
            si.putIntExtra(ExtraKeys.branch, level);
            // The title is the dialog icon text plus level and step count, so level 2 of 6 steps
            // gives "<dialog text> 2/6".
            String issueName = String.format("%s %d/%d", getText(StringResources.icon_dialog), level, stepNumber);
            si.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", issueName);
            TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionSpeak, unitIdText, vqUnit.metadata.unitId);
        } else if (level != flowConfig.doubleAnswerIndex()) {
            return; // Unsupported button.
        } else {
            si = FlowManager.getInstance().createStageInfo("doubleAnswerIntro");
            si.putIntExtra(ExtraKeys.branch, level);
            String issueName = String.format("%s %d/%d", getText(StringResources.icon_dialog), level, stepNumber);
            si.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", issueName);
            TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionSpeak, unitIdText, vqUnit.metadata.unitId);
        }

        // When the data store allows ads, the stage opens behind an interstitial; otherwise it
        // starts directly, with the same request code either way.
        boolean showInterstitial = TrainerApplication.getDataStore().areAdsAllowed();
        if (showInterstitial) {
            si.startWithInterstitialForResult(this, 1);
        } else {
            si.startForResult(this, 1);
        }
    }

    @Override
    public void onBackClicked(View view) {
        TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.NavigationClickBackLesson, this.getUnit().metadata.name, null);
        super.onBackClicked(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The quiz-intro title listener is set before the base class's onCreate runs.
        setResultListener(this.navigationListener);
        super.onCreate(savedInstanceState);
        getIntent();
        // Registers this activity with the training session; onDestroy removes it again.
        TrainerApplication.getTrainingSession().addListener(this);
        this.quizInfoButton = (Button) findViewById(ViewIds.quiz_info);
        this.tileTable = (TableLayout) findViewById(ViewIds.unit_tiles);
    }

    @Override
    protected void onDestroy() {
        TrainerApplication.getTrainingSession().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTiles();

        // Clear any left-over current session.
        Session.currentSession = null;

        // Load unit preview.
        ImageView pv = (ImageView) findViewById(ViewIds.unit_preview_image);
        TextView tvTitle = (TextView) findViewById(ViewIds.unit_name);
        UnitHolder uh = this.getUnit();

        // The placeholder drawable shows until the unit thumbnail has loaded into the preview
        // image.
        RequestCreator picassoRequest = Picasso.get().load(uh.metadata.thumbnailUrl);
        picassoRequest.placeholder(R.drawable.unit_missing_image);
        picassoRequest.into(pv);
        tvTitle.setText(uh.metadata.name);

        // Refresh the view with the latest data.
        this.menuHelper.refresh();

        // Check if we have valid data.
        UnitMetadata meta = this.getUnit().metadata;
        boolean unitReady = true;
        // Only UnitProvider units are checked. Multi-track media use the video URI and the others
        // use the audio URI. If that file is not on disk, the "catalog" pending action starts and
        // no tile is animated.
        if (this.getUnit() instanceof UnitHolder.UnitProvider) {
            MediaSource media = ((UnitHolder.UnitProvider) this.getUnit()).getUnit().media;
            Uri mediaUri = media.multiTrack ? media.videoUri : media.audioUri;
            File mediaFile = new File(mediaUri.getPath());
            if (!mediaFile.exists()) {
                unitReady = false; // Not downloaded.
                this.startPendingAction("catalog");
            }
        }

        if (unitReady) {
            View animTile = null;

            // A completed unit shakes the quiz info button, but only when the content provider has
            // no entry for it and the binder says the button should show. Otherwise the tile after
            // the earned stars shakes, so 3 stars picks tile "4". findViewWithTag returns null
            // when no view has that tag, and a hidden tile is skipped by the visibility check.
            if (TrainerApplication.getContentProvider().isCompleted(meta)) {
                // Animate the info button. But only if it was showing.
                if (TrainerApplication.getContentProvider().getEntry(meta) == null && this.menuHelper.shouldShow()) {
                    animTile = this.quizInfoButton;
                }
            } else {
                // Animate the next un-achieved star menu tile.
                int starId = TrainerApplication.getContentProvider().getStars(meta.unitId);
                animTile = this.tileTable.findViewWithTag(String.valueOf(starId + 1));
            }

            if (animTile != null && flowConfig.isNextExerciseItemAnimationEnabled()) {
                if (animTile.getVisibility() == View.VISIBLE) {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_horizontal);
                    animTile.startAnimation(shake);
                }
            }
        }

        Intent intent = this.getIntent();
        boolean doubleDialog = intent.getBooleanExtra("DOUBLE_DIALOG", false);
        if (doubleDialog) {
            // Removing the extra stops the flag from being seen again on a later resume of the
            // same intent.
            intent.removeExtra("DOUBLE_DIALOG");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("SP_ST SpUnitMenuUiActivity", "Starting unit menu");

        // Cache the commonly used fields.
        SessionStore contentProvider = TrainerApplication.getContentProvider();
        UnitMetadata unitData = this.getUnit().metadata;
        this.menuHelper = new UnitMenuItemBinder(unitData, this.quizInfoButton);
        this.unitIdText = String.valueOf(unitData.unitId);
        this.maxUnlockedLevel = contentProvider.getStars(unitData.unitId);

        // Detect the level count if it is multi-step (vocabulary quiz).
        if (this.getUnit() instanceof VocabQuizUnit) {
            VocabQuizUnit quiz = (VocabQuizUnit) this.getUnit();
            this.levelCount = SqliteScoresRepository.getStepCount(quiz);
            // Caps the stars at the step count: 7 stars with 5 steps becomes 5. isLevelUnlocked
            // then still allows level 6, but refreshTiles hides that tile because 6 is greater
            // than levelCount.
            if (this.levelCount < this.maxUnlockedLevel) {
                this.maxUnlockedLevel = this.levelCount;
            }
        }
    }
}
