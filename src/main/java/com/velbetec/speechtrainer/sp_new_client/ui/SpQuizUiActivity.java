package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.event.EventName;
import app.telemetry.Logger;
import app.flow.FlowListener;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.Answer;
import com.velbetec.speechtrainer.unit.Question;

import java.util.List;
import java.util.Locale;

/**
 * All quiz logic happens here
 */
public class SpQuizUiActivity extends SpExerciseActivityBase implements View.OnClickListener
{
   /**
    * Assigned once when the class loads, so every instance returns the same request code.
    */
   public final static int exerciseLayoutId = SpUiActivityBase.nextRequestCode();

   /**
    * seconds allowed for each question
    */
   private static final int questionTimeSeconds = TrainerApplication.getDataStore().getQuizQuestionTimeoutInSeconds();

   /**
    * counts the time for each question
    */
   private int secondsLeft = questionTimeSeconds;
   /**
    * for countdown on timer
    */
   private Handler handler;
   /**
    * viewGroup for progress dots and timer
    */
   private ViewGroup progressContainer;
   /**
    * number of progress dots currently in progressContainer
    */
   private int progressDotCount = 0;

   /**
    * quiz questions list
    */
   protected List<Question> questions;

   /**
    * question number viewed to the user
    */
   protected int currentQuestionIndex;

   /**
    * result of each question, true if answered correctly
    */
   protected boolean[] answerResults;

   /**
    * viewGroup with all possible answers
    */
   protected ViewGroup answersLayout;

   /**
    * viewGroup for timer
    */
   private ViewGroup timerContainer;

   /**
    * for pause and resume quiz
    */
   private ImageView pauseButton;
   private FlowListener quizExitListener;

   /**
    * display the words 'Quiz Paused'
    */
   private ViewGroup quizPausedView;

   /**
    * main quiz layout containing question and answers
    */
   private ViewGroup quizMainView;

   /**
    * image showing the timer progress
    */
   private ImageView timerImage;

   /**
    * id for correct button user has to click
    */
   protected int correctAnswerId = 0;

   /**
    * Toggled by pauseQuiz and cleared by resumeQuiz; only the pause button's selected state reads
    * it.
    */
   private boolean paused = false;

   /** current question number prompted to the user */
   private TextView questionNumberTextView;

   /** text view with current question */
   protected TextView questionTextView;

   /**
    * string that is an identifier of the unit
    */
   private String unitId = "quis_is_null";

   @Override
   protected String getScreenName()
   {
      String unitName = getCategory().getDisplayName();
      // Units are numbered from 1 within the category, so the third unit of "Basics" gives "Basics
      // 3 Quiz"; Locale.US keeps the digits ASCII.
      int unitIndex = getCategory().indexOfUnit(getUnit().metadata) + 1;
      return String.format(Locale.US, "%s %d Quiz", unitName, unitIndex);
   }

   /**
    * task for timer
    */
   final Runnable timerTick = new Runnable()
   {
      @Override
      public void run()
      {
         // reduce current second count by one
         secondsLeft--;
         // The count starts at questionTimeSeconds and expiry fires on the tick that takes it
         // below zero, so with 20 seconds the question ends on the 21st tick. Expiry does not post
         // again; showQuestion restarts the timer for the next question.
         if (secondsLeft < 0)
         {
            // if times run out display
            secondsLeft = questionTimeSeconds;
            onTimeExpired();
         }
         else
         {
            Logger.info("SP_ST Quiz", "seconds left for question: " + secondsLeft);
            if (SpQuizUiActivity.this != null)
            {
               // Maps elapsed time to drawable levels 1 to 25: with 20 seconds, 5 elapsed gives
               // (int)(5 / 20.0 * 24) + 1 = 7, and 0 left gives 25.
               double secondsSinceStart = questionTimeSeconds - secondsLeft;
               // 0 indexed because level 0 is invisible, 25 frames, first is empty
               timerImage.getDrawable().setLevel((int)(secondsSinceStart / questionTimeSeconds * 24) + 1);
            }
            // post again after 1 second.
            handler.postDelayed(this, 1000);
         }
      }
   };

   /**
    * play timer tick sound while ticking starts
    */
   final Runnable tickSoundTask = new Runnable()
   {
      @Override
      public void run()
      {
         playSoundLooping(R.raw.quiz_tik, true);
      }
   };

   @Override
   protected int getLayoutId()
   {
      return R.layout.quiz_layout;
   }

   @Override
   protected int getRequestCode()
   {
      return exerciseLayoutId;
   }

   @Override
   protected String getLogTag()
   {
      return "SP_ST Quiz";
   }

   /**
    * Add up the progress dot when a question is answered
    */
   private void addProgressDot()
   {
      // Draws the dot for the question just answered, so nothing is added while the first question
      // is shown.
      if (currentQuestionIndex > 0)
      {
         int dotDiff = getResources().getDimensionPixelOffset(R.dimen.quiz_dot_diff);
         int dotInitialLeap = getResources().getDimensionPixelOffset(R.dimen.quiz_dot_initial_leap);

         // add up another progress dot
         ImageView imageView = new ImageView(this);

         FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                 FrameLayout.LayoutParams.WRAP_CONTENT);
         // Dot n sits at the initial leap plus n - 1 steps; with a leap of 10 px and a step of 20
         // px, the third dot lands at 50 px.
         lp.setMargins(dotInitialLeap + dotDiff * (currentQuestionIndex - 1), 0, 0, 0);
         lp.gravity = Gravity.CENTER_VERTICAL;

         imageView.setImageResource(answerResults[currentQuestionIndex - 1] ? R.drawable.quiz_progress_ic_answer_right
                 : R.drawable.quiz_progress_ic_answer_wrong);

         imageView.setLayoutParams(lp);
         // Inserted at position currentQuestionIndex - 1 so the dots keep question order ahead of
         // the container's other children.
         progressContainer.addView(imageView, currentQuestionIndex - 1);
         progressDotCount++;

         FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) timerContainer.getLayoutParams();
         // Moves the timer one step right per answered question so it stays after the last dot.
         lp1.setMargins(dotDiff * currentQuestionIndex, 0, 0, 0);
      }
   }

   /**
    * stop and start the timer.
    */
   private void stopTimer()
   {
      if (handler != null && timerTick != null)
      {
         handler.removeCallbacks(timerTick);
         // Removing the pending tick first keeps a single countdown running; this restart is how
         // each new question gets its full time.
         startTimer();
      }
   }

   private void startTimer()
   {
      // handler is null after onStop, which turns this into a no-op.
      if (handler != null && timerTick != null)
      {
         this.secondsLeft = questionTimeSeconds;
         // Level 1 is the first visible frame; level 0 draws nothing.
         timerImage.setImageLevel(1);
         if (TrainerApplication.getAppConfig().isSoundFxEnabled())
         {
            // The tick sound starts 100 ms after the countdown, on a Handler bound to the calling
            // thread's looper.
            new Handler().postDelayed(tickSoundTask, 100);
         }
         // The first tick runs one second after start; each tick posts the next one.
         handler.postDelayed(timerTick, 1000);
      }
   }

   /**
    * called when pausing the timer, stopping without reset
    */
   private void pauseTimer()
   {
      stopTimer(true);
   }

   /**
    * Cancels the countdown without restarting it. With resetImage the timer shows its last frame,
    * level 25; onClick passes false so the image stays where the answer was given.
    */
   private void stopTimer(boolean resetImage)
   {
      if (handler != null && timerTick != null)
      {
         handler.removeCallbacks(timerTick);
         releaseMediaPlayer();
         if (resetImage)
         {
            timerImage.setImageLevel(25);
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The handler is created here and again in onResume after onStop clears it; while it is
      // null, startTimer and both stopTimer methods do nothing.
      handler = new Handler();
      progressContainer = (ViewGroup) findViewById(ViewIds.progress_container);
      quizMainView = (ViewGroup) findViewById(ViewIds.quiz_main);
      quizPausedView = (ViewGroup) findViewById(ViewIds.quiz_paused);
      timerContainer = (ViewGroup) findViewById(ViewIds.quiz_timer_container);
      timerImage = (ImageView) findViewById(ViewIds.quiz_timer);
      questionNumberTextView = (TextView) findViewById(ViewIds.question_number);
      questionTextView = (TextView) findViewById(ViewIds.question_text_view);
      answersLayout = (ViewGroup) findViewById(ViewIds.answers_layout);
      pauseButton = (ImageView) findViewById(ViewIds.pause_quiz);

      // Replaces the placeholder id sent with every quiz analytics event.
      unitId = String.valueOf(getUnit().metadata.unitId);
      FlowManager.getInstance().startFlow(this);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Runs on every resume, so returning to this screen restarts the quiz at question 0. The
      // cast fails if the unit is not a QuizProvider; only null is checked.
      if (handler == null)
      {
         handler = new Handler();
      }
      UnitHolder.QuizProvider quizHolder = (UnitHolder.QuizProvider) getUnit();
      if (quizHolder != null)
      {
         questions = quizHolder.getQuiz().getQuestions();

         // Keeps only the first 10 questions; a quiz of 14 is cut to 10 by removing from the end.
         while (questions.size() > 10)
         {
            questions.remove(questions.size() - 1);
         }

         // quiz result is an array of boolean. true for correct answer and false for incorrect answer
         answerResults = new boolean[questions.size()];
         for (int i = 0; i < answerResults.length; i++)
         {
            // initialize all elements in array to false
            answerResults[i] = false;
         }

         // remove the progress dots of an earlier run and move the timer back before them
         if (progressDotCount > 0)
         {
            progressContainer.removeViews(0, progressDotCount);
            progressDotCount = 0;
            FrameLayout.LayoutParams timerLp = (FrameLayout.LayoutParams) timerContainer.getLayoutParams();
            timerLp.setMargins(0, 0, 0, 0);
         }
         // start with current question being 0
         currentQuestionIndex = 0;
         // display the first quiz question
         showQuestion();
         // Reports a quiz exit when the flow enters the unit menu stage with arguments.
         quizExitListener = new FlowListener()
         {
            @Override
            public void onFlowStarted(String name, String stage, String screenArgs)
            {

            }

            @Override
            public void onStageEntered(String stage, String arguments)
            {
               if (arguments != null && stage.equals("unitMenu"))
               {
                  TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizExit, unitId, null);
               }
            }
         };
         FlowManager.getInstance().addListener(quizExitListener);
      }
   }

   @Override
   protected void onPause()
   {
      FlowManager.getInstance().removeListener(quizExitListener);
      super.onPause();
   }

   /**
    * called when finishing, stop timer
    */
   @Override
   protected void onStop()
   {

      if (handler != null)
      {
         // Drops the pending tick so the countdown does not run while the activity is stopped.
         handler.removeCallbacks(timerTick);
         handler = null;
      }
      super.onStop();
   }

   /**
    * called for each question being displayed.
    * fills the answer buttons, the user has to select the correct answer between them
    */
   protected void showQuestion()
   {
      boolean showTimer = false;
      // Re-enables pausing, which onClick turns off while an answer is shown.
      pauseButton.setEnabled(true);
      if (currentQuestionIndex < questions.size())
      {
         // get current question with all possible answers
         Question question = questions.get(currentQuestionIndex);
         // display the question to the user
         String questionString = LocalizedStrings.forCurrentLanguage().getString(getUnit().metadata.unitId, question.getStringId());
         Logger.debug("SP_ST Quiz", "Quiz question is: " + questionString);
         questionTextView.setText(questionString);

         List<Answer> answerList = question.getShuffledAnswers();

         int answerIndex = 0;
         correctAnswerId = 0;
         for (Answer answer : answerList)
         {
            Logger.debug("SP_ST Quiz", "Quiz possible answer: " + answer);
            // The first entry of getAnswers() is the correct one; its 0-based position in the
            // shuffled list is recorded here.
            if (answer.equals((question.getAnswers()).get(0)))
            {
               correctAnswerId = answerIndex;
               Logger.debug("SP_ST Quiz", "Quiz correct answer index: " + correctAnswerId);
            }
            answerIndex++;
         }

         int currentAnswerId = 1;
         // Button ids start at 1, so the position becomes 1-based. Ids count only text answers, so
         // this matches the right button only while every answer before it has no image.
         correctAnswerId++;
         // insert each answer from list and asign it an id
         for (int i = 0; i < answerList.size() || i < 4 /* size of buttons in layout */; ++i)
         {
            // Buttons are found by their tag "1" to "4" rather than by id, because their ids are
            // reassigned for each question. Slots past the answer count are hidden.
            Button answerButton = (Button) answersLayout.findViewWithTag(String.valueOf(i + 1));
            if (i >= answerList.size())
            {
               answerButton.setVisibility(View.INVISIBLE);
               continue;
            }

            Answer answer = answerList.get(i);
            // only text answers are displayed
            if (answer.getImage() == null)
            {
               answerButton.setVisibility(View.VISIBLE);

               String imageName = "quiz_question_number_image_ic_" + (i + 1);
               answerButton.setCompoundDrawablesWithIntrinsicBounds(contextHelper.getResourceId(imageName), 0, 0, 0);

               // Resets the background and icon that markAnswer or onTimeExpired set on the
               // previous question.
               answerButton.setBackgroundResource(R.drawable.quiz_answer_text_bg);
               // onClick compares this id with correctAnswerId.
               answerButton.setId(currentAnswerId);
               answerButton.setOnClickListener(this);
               currentAnswerId++;

               String txt = answer.getTextId() == null ? null : LocalizedStrings.forCurrentLanguage().getString(getUnit().metadata.unitId, answer.getTextId());
               if (answer.getTextId() != null)
               {
                  answerButton.setText(txt);
               }
            }
         }
         // accept answers again
         answersLayout.setEnabled(true);

         // Runs after the index has advanced, so it draws the result of the previous question.
         addProgressDot();
         showTimer = true;
      }

      else // otherwise, quiz is over
      {
         // All questions done: the results go to the "quizReview" stage and the timer is not
         // restarted.
         FlowManager.StageInfo stageInfo = FlowManager.getInstance().createStageInfo("quizReview");
         stageInfo.putBooleanArrayExtra("KEY_CORRECT_ANSWERS_ARRAY", answerResults);
         stageInfo.putLongExtra("unit_metadata_id", getUnit().metadata.unitId);
         stageInfo.startForResult(this, 1);
      }

      if (currentQuestionIndex < questions.size())
      {
         // display the current question number in the corner
         String questionNumberString = String.valueOf(currentQuestionIndex + 1);
         questionNumberTextView.setText(questionNumberString);
      }

      if (showTimer)
      {
         stopTimer(); // the timer should stop to reset its animation to the first frame
      }
   }

   /**
    * called when user chooses the answer
    * display if answer is correct or not
    *
    * @param view - the selected button
    * @param correct -  if the selected option is correct option
    */
   protected void markAnswer(View view, boolean correct)
   {
      CustomButton selectedButton = (CustomButton) view;

      if (correct)
      {
         TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizRightAnswer, unitId, (long) (currentQuestionIndex + 1));
         selectedButton.setBackgroundResource(R.drawable.quiz_answer_text_correct);
         selectedButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quiz_correct_ic, 0, 0, 0);
      }
      else // mark the correct answer with green and the selected one as wrong
      {
         TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizWrongAnswer, unitId, (long) (currentQuestionIndex + 1));
         // The correct button is looked up by its per-question id among the clicked button's
         // siblings.
         View answerLayout = (View) view.getParent();
         CustomButton correctAnswerButton = (CustomButton) answerLayout.findViewById(correctAnswerId);

         selectedButton.setBackgroundResource(R.drawable.quiz_answer_text_wrong);
         selectedButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quiz_wrong_ic, 0, 0, 0);

         correctAnswerButton.setBackgroundResource(R.drawable.quiz_answer_text_correct);
         correctAnswerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quiz_correct_ic, 0, 0, 0);
      }
   }

   /**
    * called when time expires without answer from user, counted as wrong answer
    * all answers are marked as correct or wrong, then the next question is shown
    */
   protected void onTimeExpired()
   {
      if (TrainerApplication.getAppConfig().isSoundFxEnabled())
      {
         playSound(R.raw.quiz_wrong_answer);
      }
      // Every child of this layout is cast to CustomButton, so it must hold nothing else; hidden
      // buttons are marked too.
      ViewGroup ll = (ViewGroup) findViewById(ViewIds.answers_layout);
      if (ll != null)
      {
         for (int i = 0; i < ll.getChildCount(); i++)
         {
            CustomButton bt = (CustomButton) ll.getChildAt(i);
            if (bt != null)
            {
               if (bt.getId() == correctAnswerId)
               {
                  bt.setBackgroundResource(R.drawable.quiz_answer_text_correct);
                  bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quiz_correct_ic, 0, 0, 0);
               }
               else
               {
                  bt.setBackgroundResource(R.drawable.quiz_answer_text_wrong);
                  bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quiz_wrong_ic, 0, 0, 0);
               }
            }
         }
      }
      answersLayout.setEnabled(false);
      pauseButton.setEnabled(false);
      // Records the miss and advances before the delayed showQuestion, which then reads the next
      // index.
      answerResults[currentQuestionIndex] = false;
      currentQuestionIndex++;

      Handler mHandler = new Handler();
      // Leaves the marks on screen for one second.
      mHandler.postDelayed(new Runnable()
      {
         @Override
         public void run()
         {
            showQuestion();
         }
      }, 1000);
   }

   /**
    * called when user chooses an answer, if incorrect or correct, display mark
    * then move on to next question
    */
   @Override
   public void onClick(View view)
   {
      // The enabled flag of the answers layout is the only gate: it drops further taps while an
      // answer is shown or after time has expired.
      if (!answersLayout.isEnabled())
      {
         return;
      }
      int delay = 0;

      answersLayout.setEnabled(false);
      pauseButton.setEnabled(false);
      // Stops the countdown but leaves the timer image at its current frame.
      stopTimer(false);

      if (view.getId() == correctAnswerId)
      {
         markAnswer(view, true);
         Logger.info("SP_ST Quiz", "User answered with index " + view.getId() + " which is correct!");
         answerResults[currentQuestionIndex] = true;

         if (TrainerApplication.getAppConfig().isSoundFxEnabled())
         {
            playSound(R.raw.quiz_right_answer);
         }
         delay = 1900;
      }
      else
      {
         markAnswer(view, false);
         Logger.info("SP_ST Quiz", "User answered with index " + view.getId() + " which is error!");
         answerResults[currentQuestionIndex] = false;

         if (TrainerApplication.getAppConfig().isSoundFxEnabled())
         {
            playSoundLooping(R.raw.quiz_wrong_answer, false);
         }
         delay = 2400;
      }

      // Advanced before the delay so showQuestion reads the next question; the result was already
      // stored at the old index.
      currentQuestionIndex++;
      new Handler().postDelayed(new Runnable()
      {
         @Override
         public void run()
         {
            showQuestion();
         }
      }, delay);
   }

   public void pauseQuiz(View view)
   {
      // Pausing stops the countdown and shows the last timer frame; unpausing goes through
      // startTimer, which resets secondsLeft, so the question gets its full time again.
      paused = !paused;
      pauseButton.setSelected(paused);
      if (paused)
      {
         pauseTimer();
         TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizPause, unitId, (long) (currentQuestionIndex + 1));
         quizPausedView.setVisibility(View.VISIBLE);
         quizMainView.setVisibility(View.GONE);
      }
      else
      {
         startTimer();
         TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizResume, unitId, (long) (currentQuestionIndex + 1));
         quizPausedView.setVisibility(View.GONE);
         quizMainView.setVisibility(View.VISIBLE);
      }
   }

   public void resumeQuiz(View view)
   {
      // Always unpauses, whatever the current state; called while running, it restarts the
      // countdown from full.
      TrainerApplication.getAnalyticsTracker().trackQuizEvent(EventName.QuizResume, unitId, (long) (currentQuestionIndex + 1));
      paused = false;
      pauseButton.setSelected(paused);
      startTimer();
      quizPausedView.setVisibility(View.GONE);
      quizMainView.setVisibility(View.VISIBLE);
   }
}
