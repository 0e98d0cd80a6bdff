/*
 * Shows the results screen after a dialog exercise. The current score is the session's average
 * rounded up and capped at 3, and it is compared with the last high score passed in the intent,
 * giving either a new-high-score message or both star ratings side by side. Each time the screen
 * starts, it loads the unit thumbnail, counts recordings with an index below 3, saves the session
 * under the dialog position and calls logout on the training session. Next leads either to the
 * rate-us screen or straight to the unit menu, and the stage callback carries the dialog position
 * into retry and improve stages.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.scores.sqlite.SqliteScoresRepository;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.user.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Displays the score of a unit
 */
public class SpDialogReviewUiActivity extends SpUiActivityBase {

    /**
     * Drawn from the shared request-code counter so that it does not clash with other screens'
     * codes.
     */
    public static final int generatedId = SpUiActivityBase.nextRequestCode();
    /**
     * Marks the result of the rate-us screen so that onActivityResult can route it to the unit
     * menu.
     */
    private static int rateUsRequestCode = 100;

    private UnitMetadata unitMetadata;
    private int dialogPosition;
    private ImageView starsGrade;
    private LinearLayout highScoreNotification;
    private TextView feedbackText;
    private TextView lowGradeSentencesText;
    private int lastHighScore;
    private int currentScore;
    private TextView lowerSectionScoreText;
    private ImageView highScoreStars;
    private ImageView unitImage;
    private Button nextButton;
    private Session sessionScores;

    /**
     * For the "retry" and "dialog_improve" stages, the dialog position is copied into the next
     * intent under the branch key so that the same dialog is resumed. For any other stage, the
     * DOUBLE_DIALOG extra is removed, but only when it is set to true.
     */
    private FlowManager.StageCallback intentHandler = new FlowManager.StageCallback() {
        @Override
        public void onStageLoaded(String flowName, String currentStage, String nextStage, Intent currentStageIntent,
                                  Intent nextStageIntent) {
            if ("retry".equals(nextStage) || "dialog_improve".equals(nextStage)) {
                nextStageIntent.putExtra(ExtraKeys.branch, dialogPosition);
            } else {
                if (nextStageIntent.getBooleanExtra("DOUBLE_DIALOG", false)) {
                    nextStageIntent.removeExtra("DOUBLE_DIALOG");
                }
            }
        }
    };

    @Override
    protected String getScreenName() {
        String categoryName = getCategory().getDisplayName();
        int unitIndex = getCategory().indexOfUnit(getUnit().metadata) + 1;
        // Example: category "Travel", unit at zero-based index 1 and dialogPosition 3 give "Travel
        // 2 Dialog Complete 3". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%s %d Dialog Complete %d", categoryName, unitIndex, dialogPosition);
    }

    @Override
    protected String getLogTag() {
        return "SP_ST SpDialogReviewUiActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_review_layout;
    }

    @Override
    protected int getRequestCode() {
        return generatedId;
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        // Both extras default to -1 when they are absent.
        dialogPosition = intent.getIntExtra(ExtraKeys.branch, -1);
        long unitId = intent.getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1);
        unitMetadata = UnitProvider.getInstance().getUnit(unitId);

        sessionScores = Session.currentSession;
        // Example: an average of 2.1 gives 3, 3.4 gives 4 and is then capped to 3, and 0.0 stays
        // 0.
        currentScore = (int) Math.ceil(sessionScores.getAverageScore());
        if (currentScore > 3) {
            currentScore = 3;
        }
        // Capped at 3 like the current score, so that the two are compared on the same 0–3 scale.
        lastHighScore = (int) Math.ceil(getIntent().getIntExtra("com.velbetec.speechtrainer.sp.LAST_HIGH_SCORE", 0));
        if (lastHighScore > 3) {
            lastHighScore = 3;
        }
    }

    private void findViews() {
        unitImage = (ImageView) findViewById(ViewIds.unit_image);
        nextButton = (Button) findViewById(ViewIds.dialog_next);
        lowGradeSentencesText = (TextView) findViewById(ViewIds.low_grade_sentences_num);
        starsGrade = (ImageView) findViewById(ViewIds.dialog_stars_grade);
        feedbackText = (TextView) findViewById(ViewIds.user_feedback);
        highScoreNotification = (LinearLayout) findViewById(ViewIds.high_score_notification);
        lowerSectionScoreText = (TextView) findViewById(ViewIds.lower_section_score_sentence);
        highScoreStars = (ImageView) findViewById(ViewIds.high_score_stars_grade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setResultListener(intentHandler);

        super.onCreate(savedInstanceState);

        findViews();
        readIntentExtras();

        // readIntentExtras has already copied Session.currentSession into sessionScores before the
        // session is cleared here.
        TrainerApplication.getUnitsService().clearSession();
        FlowManager.getInstance().attachInitiatorClickListeners(this);
    }

    protected boolean hasNewHighScore() {
        // Strictly greater, so matching the old high score shows the side-by-side comparison
        // instead of the new-high-score message.
        return currentScore > lastHighScore;
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView title = (TextView) findViewById(ViewIds.title);
        // The title shows this dialog's position out of the unit's step count.
        title.setText(getString(StringResources.dialog_position, dialogPosition,
                SqliteScoresRepository.getStepCount((VocabQuizUnit) getUnit())));

        // On the last dialog of the unit, the next button shows the quiz icon text.
        if (dialogPosition == SqliteScoresRepository.getStepCount((VocabQuizUnit) getUnit())) {
            nextButton.setText(StringResources.icon_quiz);
        }

        // The bad-job sound plays only for a score of 0; scores 1 to 3 get the good-job sound.
        playSound(currentScore == 0 ? R.raw.dialog_bad_job : R.raw.dialog_good_job);

        if (hasNewHighScore()) {
            feedbackText.setText(getString(StringResources.new_high_score));
            Drawable starsGradeDrawable = starsGrade.getDrawable();
            // The star drawable's level carries the current score (0–3).
            starsGradeDrawable.setLevel(currentScore);
        } else {
            // Without a new high score, the notification row is shown and the feedback text is
            // hidden, but it keeps its space because the visibility is INVISIBLE rather than GONE.
            highScoreNotification.setVisibility(View.VISIBLE);
            feedbackText.setVisibility(View.INVISIBLE);

            Drawable starsGradeDrawable = starsGrade.getDrawable();
            starsGradeDrawable.setLevel(currentScore);

            Drawable highScoreStarsGrade = highScoreStars.getDrawable();
            highScoreStarsGrade.setLevel(lastHighScore);

            lowerSectionScoreText.setText(getString(StringResources.high_score));
        }
    }

    protected Session getSessionScores() {
        return sessionScores;
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onStart() {
        super.onStart();

        if (!TextUtils.isEmpty(unitMetadata.thumbnailPath)) {
            RequestCreator requestCreator = Picasso.get().load(unitMetadata.thumbnailUrl);
            // The placeholder image is shown while the thumbnail loads.
            requestCreator.placeholder(R.drawable.unit_missing_image);
            requestCreator.into(unitImage);
        }

        int fvCounter = 0;
        Session session = sessionScores;
        List<DialogRecording> recordings = session.getScores();
        // Counts the recordings whose index is below 3; the count is shown next to the low-grade
        // sentence label.
        for (DialogRecording recording : recordings) {
            if (recording.index < 3) {
                fvCounter++;
            }
        }

        // This runs on every onStart, so the scores are saved under dialogPosition each time the
        // screen becomes visible. The progress is then sent to the LMS (SyncApi.logout).
        TrainerApplication.getContentProvider().saveSession(session, dialogPosition);

        TrainerApplication.getTrainingSession().logout(getApplicationContext());

        // The count is hidden when it is zero instead of showing "0".
        if (fvCounter > 0) {
            lowGradeSentencesText.setText(Integer.toString(fvCounter));
        } else {
            lowGradeSentencesText.setVisibility(View.INVISIBLE);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shouldShowRateUs()) {
                    Intent rateIntent = new Intent(SpDialogReviewUiActivity.this, RateUsActivity.class);
                    startActivityForResult(rateIntent, rateUsRequestCode);
                } else {
                    openUnitMenu();
                }
            }
        });
    }

    /**
     * Returns false when the rate dialog is disabled. Otherwise it returns true at levels 1 or 4
     * when no sync is pending, or at any level that is a multiple of 10 (including 0) whether or
     * not a sync is pending. Example: level 20 with a pending sync gives true, while level 4 with
     * a pending sync gives false.
     */
    private Boolean shouldShowRateUs() {
        if (!TrainerApplication.getDataStore().isAppRateDialogEnabled()) {
            return false;
        }

        List<Integer> list = Arrays.asList(1, 4);
        User unitsService = TrainerApplication.getUnitsService();
        int level = unitsService.getLevel();
        Boolean isNewLevel = (level % 10 == 0);
        return (!unitsService.isSyncPending() && list.contains(level)) || isNewLevel;
    }


    private void openUnitMenu() {
        FlowManager.StageInfo stage = FlowManager.getInstance().createStageInfo("unitMenu");
        // CLEAR_TOP together with REORDER_TO_FRONT brings an existing unit menu forward rather
        // than stacking a new one on top.
        stage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        stage.startForResult(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the rate-us screen, including a cancel, continues to the unit menu.
        if (requestCode == rateUsRequestCode) {
            openUnitMenu();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
