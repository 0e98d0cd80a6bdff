/*
 * Quiz intro screen. On each start it computes the quiz's 1-based number within its category,
 * registers a flow listener and plays the intro sound. The listener reports a QuizStart analytics
 * event when the flow enters the "quiz" stage with a non-null argument. onStop unregisters and
 * clears the listener.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import com.velbetec.speechtrainer.TrainerApplication;
import app.analytics.event.EventName;

import java.util.Locale;

public class SpQuizIntroUiActivity extends SpExerciseActivityBase {

    public static final int REQUEST_CODE = SpUiActivityBase.nextRequestCode();
	private String quizNumber;
	private app.flow.FlowListener flowListener;

    //region overriden methods

    @Override
    protected String getScreenName() {

        String categoryName = getCategory().getDisplayName();
        int list_item_a = getCategory().indexOfUnit(getUnit().metadata) + 1;

        return String.format(Locale.US, "%s %d Quiz Intro", categoryName, list_item_a);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quiz_intro;
    }

	@Override
	protected String getLogTag() {
		return "SP_ST QuizIntro";
	}

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }
	
	@Override
	protected void onStart() {
		super.onStart();

		// 1-based quiz number as text, so the first unit in the category reports "1".
		quizNumber = String.valueOf(getCategory().indexOfUnit(getUnit().metadata) + 1);

		// A new listener is added on every onStart and removed in onStop.
		flowListener = new app.flow.FlowListener() {
			@Override
			public void onFlowStarted(String flowName, String entryStageName, String arg) {

			}

			@Override
			public void onStageEntered(String stageName, String arg) {
				if (arg != null)
					if (stageName.equals("quiz")) {
						TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizStart, quizNumber, null);
					}
			}
		};
		app.flow.FlowManager.getInstance().addListener(flowListener);

		playSound(R.raw.intro);
	}

	@Override
	protected void onStop() {
		// Nulling the field after removal means a repeated onStop without a start in between does
		// nothing.
		if (flowListener != null) {
			app.flow.FlowManager.getInstance().removeListener(flowListener);
			flowListener = null;
		}
		super.onStop();
	}

	
	//endregion
}
