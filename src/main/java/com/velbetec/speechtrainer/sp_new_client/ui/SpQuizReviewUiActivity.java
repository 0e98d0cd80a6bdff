/*
 * Quiz result screen. onCreate reads the per-question correctness array and the unit id from the
 * intent, counts the correct answers and derives a whole percentage. showResult then sets the
 * review text, buttons, sound and progress dots, and the flow is started. On the first resume, the
 * score is saved through saveQuizResult. That method stores a score entry, marks the level
 * completed at 10 percent or more, and posts a session logout. Each resume also adds a flow
 * listener that counts stage entries per unit and reports restart or continue events, and onPause
 * removes it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.session.ScoreEntry;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import app.analytics.event.EventName;

import java.util.Locale;

public class SpQuizReviewUiActivity extends SpExerciseActivityBase {

    public static final int REQUEST_CODE = SpUiActivityBase.nextRequestCode();

	/**
	 * One flag per question, true for a correct answer. It comes from the intent extra.
	 */
	private boolean[] correctAnswers;
	private ViewGroup questionsContainer;
	private int correctCount = 0;
	private int scorePercent;
	private long unitId;
	/**
	 * Text key for counters and analytics. It keeps this placeholder if onResume never resolves a
	 * unit id.
	 */
	private String unitIdText = "unit_is_null";
	/**
	 * Guards saveQuizResult so later resumes of the same screen do not store a second entry.
	 */
	private boolean resultSaved = false;
	private app.flow.FlowListener flowListener;

	private void addProgressDots() {
		final int dotDistance    = getResources().getDimensionPixelOffset(R.dimen.quiz_dot_diff);
		final int initialLeap    = getResources().getDimensionPixelOffset(R.dimen.quiz_dot_initial_leap);
		for (int i = 0; i < correctAnswers.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.quiz_progress_ic_answer);
			LayoutParams vlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Dots are spaced by left margin: with a 20 px gap and a 10 px leap, dot 2 sits 50 px
			// from the left.
			vlp.setMargins(i * dotDistance + initialLeap, 0, 0, 0);
			vlp.gravity = Gravity.CENTER_VERTICAL;
			// The selected state marks a correct answer, so the drawable can style correct and
			// wrong dots differently.
			dot.setSelected(correctAnswers[i]);
			dot.setLayoutParams(vlp);
			// Each dot is inserted at index i, so the dots come before any children already in the
			// container.
			questionsContainer.addView(dot, i);
		}
	}

	private void saveQuizResult(boolean[] correctAnswers, int correctCount, long unitId) {
		double correctAnswersRounded = ((double)(correctCount * 100));
		double countAnswers = (double) correctAnswers.length;
		// Truncated whole percentage: 1 of 12 gives 8 and does not mark completion, while 2 of 12
		// gives 16 and does.
		int quizResult = (int) (correctAnswersRounded / countAnswers);

		UnitMetadata metadata = UnitProvider.getInstance().getUnit(unitId);

		TrainerApplication.getContentProvider().saveEntry(
				metadata,
				new ScoreEntry(unitId, correctAnswers.length, correctCount,
				System.currentTimeMillis()));

		// This is the same 10 percent threshold that showResult uses for its retry branch.
		if (quizResult >= 10) {
			TrainerApplication.getContentProvider().markCompleted(this.getCategory(), metadata);
		}

		// The application context is passed instead of the activity, so logout gets a context that
		// outlives this screen.
		final Context appCtx = this.getApplicationContext();
		// The progress upload (SyncApi.logout starts ReportSyncTask) is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				TrainerApplication.getTrainingSession().logout(appCtx);
			}
		});

	}

    //region overriden methods

    @Override
    protected String getScreenName() {

        String categoryName = getCategory().getDisplayName();
        int list_item_a = getCategory().indexOfUnit(getUnit().metadata) + 1;

        return String.format(Locale.US, "%s %d Quiz Complete", categoryName, list_item_a);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quiz_review_layout;
    }

	@Override
	protected String getLogTag() {
		return "SP_ST QuizReview";
	}

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }

    protected void showResult() {
		TextView mainReview = (CustomTextView) findViewById(ViewIds.main_review_text);
		TextView secondaryReview = (CustomTextView) findViewById(ViewIds.secondary_review_text);
		TextView quizScore = (CustomTextView) findViewById(ViewIds.quiz_score);
		quizScore.setText(scorePercent + "%");
		// The score percentage, 0 to 100, becomes the level of the score badge's background
		// drawable.
		quizScore.getBackground().setLevel(scorePercent);

        View nextButton = findViewById(ViewIds.next);
        View restartButton = findViewById(ViewIds.restart);

		// Secondary text is hidden first and made visible only in the lowest band. In the other
		// bands, its text is set but stays invisible.
		secondaryReview.setVisibility(View.INVISIBLE);
        int rawId;
		// Below 10 percent, the next button is hidden and only a restart is offered. From 10 to 79
		// and from 80 up, both buttons show, e.g. 7 of 10 (70) falls in the middle band.
		if (scorePercent < 10) {
            mainReview.setText(StringResources.oops);
            secondaryReview.setText(StringResources.try_again);
            secondaryReview.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
			rawId = R.raw.quiz_bad_job;
		} else if (scorePercent < 80) {
            mainReview.setText(StringResources.congratulations);
            secondaryReview.setText(StringResources.listen_review_can_do_better);
            nextButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.VISIBLE);
			rawId = R.raw.quiz_good_job;
		}
		else {
            mainReview.setText(StringResources.congratulations);
            secondaryReview.setText(StringResources.excellent);
            nextButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.VISIBLE);
			rawId = R.raw.quiz_good_job;
		}
		playSound(rawId);
		addProgressDots();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        correctAnswers = getIntent().getBooleanArrayExtra("KEY_CORRECT_ANSWERS_ARRAY");
        unitId = getIntent().getLongExtra("unit_metadata_id", -1);

        for (int i = 0; i < correctAnswers.length; i++) {
            if (correctAnswers[i]) {
                correctCount++;
            }
        }
        // The container must be found before showResult, because addProgressDots adds the dots to
        // it.
        questionsContainer = (ViewGroup) findViewById(ViewIds.questions_container);

        // Dividing as doubles and then truncating gives 2 of 3 correct a score of 66.
        scorePercent = (int) (((double) correctCount / correctAnswers.length) * 100);
        showResult();
        app.flow.FlowManager.getInstance().startFlow(this);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// The score is saved when a unit is loaded or an id was passed, and the loaded unit's id
		// takes precedence. It is saved only on the first resume.
		if ((getUnit() != null) || (unitId > -1))
		{
			if (getUnit() == null)
			{
				unitIdText = String.valueOf(unitId);
			}
			else
			{
				unitId = getUnit().metadata.unitId;
				unitIdText = String.valueOf(unitId);
			}

			if (!resultSaved) {
				resultSaved = true;
				saveQuizResult(correctAnswers, correctCount, unitId);
			}
		}


		flowListener = new app.flow.FlowListener() {
			@Override
			public void onFlowStarted(String flowName, String entryStageName, String arg) {

			}

			@Override
			public void onStageEntered(String stageName, String arg) {
				// The counter is incremented on every stage entry before it is read, so the
				// reported number includes the current entry.
				TrainerApplication.incrementCounter(unitIdText);
				Long itemNum = (long) TrainerApplication.getCounter(unitIdText);

				// Events are sent only for a non-null argument: "quiz" reports a restart and
				// "levelComplete" reports continuing past the quiz.
				if (arg != null)
					if (stageName.equals("quiz")) {
						TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizRestart, unitIdText, itemNum);
					} else if (stageName.equals("levelComplete")) {
						TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizContinueAfterQuiz, unitIdText, itemNum);
					}
			}
		};
		app.flow.FlowManager.getInstance().addListener(flowListener);

	}

	@Override
	protected void onPause() {
		// Removes the listener added in onResume, so only one is registered while the screen is in
		// the foreground.
		app.flow.FlowManager.getInstance().removeListener(flowListener);
		super.onPause();
	}

    //endregion

}
