/*
 * Fills the level-complete layout each time the screen resumes. It shows the unit name and the
 * level number within its category. It also shows a speaking score from
 * SentenceHtml.getRoundedDuration, which sets drawable levels, and compares it against the last
 * stored score in shared preferences. The quiz percentage comes from the stored score entry. If a
 * next level exists, its poster is loaded, but subscription accounts past their completion mark
 * get a "next week" button label and nextLevel is cleared. A flow listener added in onResume and
 * removed in onPause sends an analytics event when the flow enters the share stage.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.session.ScoreEntry;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtml;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import app.analytics.event.EventName;
import com.velbetec.speechtrainer.user.User;

import java.util.List;

public class SpLevelCompleteUiActivity extends SpUiActivityBase {

    public static final int REQUEST_CODE = SpUiActivityBase.nextRequestCode();

	private UnitMetadata nextLevel;

	private ImageView nextPoster;

    /**
     * Unit id as text, kept in a field so the flow listener can read it later.
     */
    private String levelId;

    private app.flow.FlowListener flowListener;

    //region overrides

    @Override
    protected String getScreenName() {
        return "Level Complete";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.level_complete;
    }

    @Override
    protected String getLogTag() {
        return "SpLevelCompleteUiActivity";
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected void onResume() {
        super.onResume();

        UnitMetadata metadata = getUnit().metadata;
        TextView unitName = (TextView) findViewById(ViewIds.unit_name);
        TextView total = (TextView) findViewById(ViewIds.total);
        unitName.setText(metadata.name);

        levelId = String.valueOf(metadata.unitId);

        TextView levelComplete = (TextView) findViewById(ViewIds.level_complete_txt);
        List<UnitMetadata> unitsForCategory = UnitProvider.getInstance().getUnitsForCategory(getCategory());
        // 1-based level number. It is also the index of the next level in unitsForCategory.
        int position = unitsForCategory.indexOf(metadata) + 1;
        levelComplete.setText(getString(StringResources.level_complete_format, position));

        CustomTextView speakingScore = (CustomTextView) findViewById(ViewIds.speaking_score);
        int speakingScoreValue = SentenceHtml.getRoundedDuration((VocabQuizUnit) getUnit());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Per-unit preference key. The default of 0 means no previous score is stored.
        int highScoreGrades = prefs.getInt("com.velbetec.speechtrainer.sp.LEVEL_LAST_SCORE_" + String.valueOf(metadata.unitId), 0);

        if (highScoreGrades != 0) {
            ImageView highScoreStars = (ImageView) findViewById(ViewIds.high_score_stars_grade);
            TextView highScoreText = (TextView) findViewById(ViewIds.high_score_text);

            // The stored score becomes the level of the high-score star drawable.
            highScoreStars.getDrawable().setLevel(highScoreGrades);

            // With a stored score of 3 and a current score of 2, the total text is cleared and the
            // high-score stars stay visible.
            if (speakingScoreValue < highScoreGrades) {
                total.setText("");
            }

            // With a stored score of 2 and a current score of 3, the old high score is hidden.
            if (highScoreGrades <= speakingScoreValue) {
                highScoreStars.setVisibility(View.GONE);
                highScoreText.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE, so the notification still takes up its layout space.
            findViewById(ViewIds.high_score_notification).setVisibility(View.INVISIBLE);
        }
        // Index 1 of getCompoundDrawables is the top drawable. Its level is set to the speaking
        // score.
        speakingScore.getCompoundDrawables()[1].setLevel(speakingScoreValue);

        CustomTextView quiz_percent = (CustomTextView) findViewById(ViewIds.quiz_percent);
        ScoreEntry entry = TrainerApplication.getContentProvider().getEntry(metadata);
        // Points over attempts as a whole percentage, e.g. 7 of 10 shows "70%".
        quiz_percent.setText(String.format("%.0f%%", entry.points * 100.0f / entry.attempts));

        total.getCompoundDrawables()[1].setLevel(speakingScoreValue);

		// A next level exists only when the 1-based position is still a valid index.
		if ((position < unitsForCategory.size()))
		{
			nextLevel = unitsForCategory.get(position);
			nextPoster = (ImageView)findViewById(ViewIds.next_unit_poster);
			com.squareup.picasso.RequestCreator rc = com.squareup.picasso.Picasso.get().load(nextLevel.thumbnailUrl);
			rc.placeholder(R.drawable.unit_missing_image);
			rc.into(nextPoster);

			if (TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION)){
				// The completion map is keyed by category id, and its value is unboxed as a Long.
				long userLastLevel = (Long) TrainerApplication.getUnitsService().getCompletionMap().get(getCategory().getId());
				// With position 4 and a completion value of 4, the next level is withheld: the
				// button reads "next week" and nextLevel becomes null.
				if (position >= userLastLevel){
					((Button) findViewById(ViewIds.next_level)).setText(getString(StringResources.next_week));
					nextLevel = null;
				}
			}
		}


        flowListener = new app.flow.FlowListener() {
            @Override
            public void onFlowStarted(String flowName, String entryStageName, String arg) {

            }

            @Override
            public void onStageEntered(String stageName, String arg) {
                // The event fires only when a stage is entered with a non-null argument and the
                // stage is "shareLevelComplete".
                if (arg != null)
                    if (stageName.equals("shareLevelComplete")) {
                        TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizGoToNext, levelId, null);
                    }
            }
        };
        app.flow.FlowManager.getInstance().addListener(flowListener);

	}

    //endregion

	@Override
	protected void onStart() {
		super.onStart();
		playSound(R.raw.level_complete);
	}

	@Override
	protected void onPause() {
		// The listener added in onResume is removed here, so each resume/pause pair registers and
		// unregisters exactly one listener.
		app.flow.FlowManager.getInstance().removeListener(flowListener);
		super.onPause();
	}

}
