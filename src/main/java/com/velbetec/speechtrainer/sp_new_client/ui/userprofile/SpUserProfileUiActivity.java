/*
 * Shows the user's profile screen: name, avatar and five animated statistics (speaking grade, quiz
 * grade, coverage, sentences spoken, stars earned), plus an inline editor for signing in with
 * email and password. onCreate binds views, onStart computes the stat targets with loadStats and
 * starts each counter, and onResume reads the account state and wires the click listeners. Each
 * counter is a Runnable that reposts itself every 40 ms on its own Handler until its progress
 * passes its target, then stops itself through stopStatThread. A separate Runnable repeats the
 * hand and grow animations every 3 seconds until onPause removes it. Picking a picture runs
 * through a chooser (request 100) and an optional crop (request 200) before the bitmap is saved
 * and shown in a circle.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import com.velbetec.speechtrainer.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.analytics.event.EventName;
import app.purchase.CredentialRequests;
import app.purchase.LmsException;
import app.telemetry.Logger;
import app.flow.FlowManager;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.measure.Reading;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtml;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.UnitStore;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.view.util.CircleTransform;
import com.velbetec.speechtrainer.view.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class SpUserProfileUiActivity extends SpUiActivityBase {

    /**
     * Request code taken from the base class counter at class load; getRequestCode returns it.
     */
    public static final int ACTIVITY_ID = SpUiActivityBase.nextRequestCode();
    
    protected ImageView signInOrShopButton;
    protected EditText editPassword;
    protected EditText editName;
    protected LinearLayout userDetails;
    protected LinearLayout editDetails;

    protected ImageView profileSideImage;
    protected ImageView speakingGradeImage;
    protected ImageView quizGradeImage;
    protected ImageView coverageCircle;
    protected CustomTextView starsEarnedText;
    protected CustomButton  signInButton;

    protected CustomTextView speakingGradeText;
    protected CustomTextView quizGradeText;
    protected CustomTextView coverageText;
    protected CustomTextView sentencesSpokenText;
    protected Button cancelChanges;
    protected Button saveChanges;
    protected ImageView profilePicture;
    protected CustomTextView userName;
    protected ImageView facebookUserImage;
    protected ImageView profileHandImage;
    private File profileImageFile;
    
    /**
     * Padding in pixels around the avatar, so the white background drawable shows as a ring around
     * the circular bitmap.
     */
    private int borderSize;

    /**
     * Picture size in density-independent units: the pixel dimension divided by display density,
     * e.g. 192 px at density 2.0 gives 96. It must be above zero for a saved picture to be shown.
     */
    private int pictureSize;
    
    private Animation shakeAnimation;
    private Animation growAnimation;

    private Handler uiHandler;
    
    private boolean hasProfileImage; //specifies if user has a saved, he's chosen profile image
    boolean hasCustomPicture; //specifies whether to display the saved, he's chosen profile image
    
    private boolean isFacebookUser;

    private boolean editMode;

    private boolean shopEnabled;

    private Uri imageUri;
    
    private boolean handShown;
    
    /**
     * Each counter keeps a target, a progress value, a Handler and a Thread field. The Handler is
     * created with the activity, so it posts to the main looper and every step touches views on
     * the UI thread.
     */
    private Integer sentencesTotal = 0;

    private int speakingTarget = 0;
    private int speakingProgress = 0;
    private Handler speakingHandler = new Handler();
    private Thread speakingThread;

    private int quizTarget = 0;
    private int quizProgress = 0;
    private Handler quizHandler = new Handler();
    private Thread quizThread;
    
    private int coverageTarget = 0;
    private int coverageProgress = 0;
    private Handler coverageHandler = new Handler();
    private Thread coverageThread;
    
    /**
     * Sentences and stars use boxed Integers, so the += in their runnables unboxes and reboxes on
     * every step.
     */
    private Integer sentencesProgress = 0;
    private Handler sentencesHandler = new Handler();
    private Thread sentencesThread;
    
    private Integer starsTarget = 0;
    private Integer starsProgress = 0;
    private Handler starsHandler = new Handler();
    private Thread starsThread;
    
    private boolean isSubscription;
    
    protected boolean animated = true; //whether the stats are loaded and animated
    
    private boolean guestMode;

    private String categoryIdList; //id list of the counted units, used for the stats queries

  @Override
  protected String getScreenName() {
    return "User Profile";
  }

  /**
   * Runs once right away through startHandAnimation and then reposts itself every 3000 ms on
   * uiHandler until stopHandAnimation removes it. handShown is only assigned false in this class
   * (in onResume), so with the shop enabled each cycle just replays the grow animation on the
   * sign-in button.
   */
  Runnable handAnimationRunnable = new Runnable() {
    @Override
    public void run() {
      if (handShown) {
        // The hand hint appears only when the shop is enabled and no profile image is saved on
        // disk.
        int sideImageVisibility = shopEnabled && !hasProfileImage ? View.VISIBLE : View.INVISIBLE;
        profileHandImage.setVisibility(sideImageVisibility);
        // The listener is replaced on every cycle; when the shake ends the hand is set to GONE, so
        // it shows only while shaking.
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {}
          @Override
          public void onAnimationRepeat(Animation animation) {}
          @Override
          public void onAnimationEnd(Animation animation) {
            profileHandImage.setVisibility(View.GONE);
          }
        });
        profileHandImage.startAnimation(shakeAnimation);
        signInButton.startAnimation(growAnimation);
      } else if (!handShown && shopEnabled) {
        signInButton.startAnimation(growAnimation);
      }
      uiHandler.postDelayed(handAnimationRunnable, 3000);
    }
  };
    
  View.OnClickListener pictureClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      pickImage();
    }
  };

  View.OnClickListener signInClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Leaves the profile for the app's first screen, marking the dashboard as sender, and
      // finishes so the profile is not left on the back stack.
      Intent intent = TrainerApplication.getIntentsProvider().getFirstIntent();
      intent.putExtra(ExtraKeys.senderIsDashboard, true);
      startActivity(intent);
      finish();
    }
  };

  View.OnClickListener nameClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Enters edit mode and fills the name field with the stored alias, so an untouched field
      // still holds a usable value.
      editMode = true;
      editName.setText(TrainerApplication.getAppConfig().getUserAlias());
      updateDetailsVisibility();
    }
  };

  View.OnClickListener shopClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      openShop();
    }
  };

  View.OnClickListener saveClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Checks both fields before any network call; a field that fails shakes and nothing is sent.
      Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_horizontal);
      String password = editPassword.getText().toString().trim();
      String email = editName.getText().toString().trim();
      // Trimmed passwords shorter than 8 characters fail; an empty password also fails this length
      // test.
      if (TextUtils.isEmpty(password) || password.length() < 8) {
        editPassword.startAnimation(shake);
        return;
      }
      // An empty email field falls back to the stored alias, which is sent without the email
      // pattern check.
      if (TextUtils.isEmpty(email)) {
        email = TrainerApplication.getAppConfig().getUserAlias();
      } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        editName.startAnimation(shake);
        return;
      }
      signInWithEmail(password, email);
    }
  };

  View.OnClickListener cancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Leaves edit mode without saving; the typed text stays in the fields.
      editMode = false;
      updateDetailsVisibility();
    }
  };

    /**
     * Declaration order is the order in which onStart starts the counters and onPause stops them.
     */
    private enum ProfileStat {
        SPEAKING, QUIZ, COVERAGE, SENTENCES_SPOKEN, STARS_EARNED
    }
    
    /**
     * Signs in off the UI thread with an AsyncTask: onPreExecute shows a progress dialog,
     * doInBackground calls the training session, and onPostExecute either shows an error alert or
     * closes the editor. A null result means an exception was caught and errorMessage was set.
     */
    private void signInWithEmail(String password, final String email) {
        new AsyncTask<Void, Void, Integer>() {
            String errorTitle = getString(StringResources.sign_in_failed_title);
            String errorMessage;
            ProgressDialog progressDialog;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // The third argument is passed as false; the call either returns a response or
                    // throws one of the exceptions caught below.
                    CredentialRequests.CredentialResponse response = TrainerApplication.getTrainingSession().fetchRecord(email, password, false);
                    // Only result code 0 stores the returned username as the alias. Any other code
                    // is still returned as a non-null value, so onPostExecute closes the editor
                    // without an alert.
                    if (response.resultCode == 0) {
                        TrainerApplication.getAppConfig().setUserAlias(response.username);
                        // views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUserName();
                            }
                        });
                    }
                    return response.resultCode;
                } catch (LmsException e) {
                    // Error code 4 replaces both title and message; 10001 replaces only the
                    // message; any other code uses the exception's own localized message.
                    switch (e.getErrorCode()) {
                        case 4:
                            errorMessage = getString(StringResources.email_sign_in_fail);
                            errorTitle = getString(StringResources.email_sign_in_fail_title);
                            break;
                        case 10001:
                            errorMessage = getString(StringResources.sign_in_failed_too_many_devices_body);
                            break;
                        default:
                            errorMessage = e.getLocalizedMessage();
                    }
                    Logger.errorWithThrowable(getLogTag(), "Failed LMS service call:", e);
                } catch (IOException e) {
                    errorMessage = getString(StringResources.error_unable_to_connect);
                    Logger.errorWithThrowable(getLogTag(), "Connection error:", e);
                } catch (SAXException e) {
                    errorMessage = getString(StringResources.error_can_not_understand_server_response);
                    Logger.errorWithThrowable(getLogTag(), "Response parse error:", e);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
              // Set before the request starts, so the updateUserName posted after a successful
              // sign-in formats the alias in guest style (capitalised local part of an email).
              guestMode = true;

                progressDialog = DialogHelper.createProgressDialog(
                    SpUserProfileUiActivity.this, getText(StringResources.please_wait), getText(StringResources.wait_while_register_message));
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Integer success) {
                // The dialog is dismissed on both paths, before the result is checked.
                progressDialog.dismiss();
                if (success == null) {
                    DialogHelper.showAlert(SpUserProfileUiActivity.this, errorTitle, errorMessage, -1);
                    return;
                }
                // Any non-null result, whatever its code, hides the editor and re-enables the
                // details layout.
                editMode = false;
                updateDetailsVisibility();
            }

        }.execute();
    }
    
    /**
     * One animation step: adds animationStep to the progress and, while it stays at or below the
     * target, sets the drawable level and the percent text and reposts after 40 ms. Once it passes
     * the target, the exact target is shown and the counter stops. E.g. target 0: the first step
     * gives 1, which is above 0, so 0% is shown right away.
     */
    Runnable speakingRunnable = new Runnable() {
        @Override
        public void run() {
            speakingProgress += animationStep(speakingTarget, speakingProgress);
            if (speakingProgress <= speakingTarget) {
                speakingGradeImage.getDrawable().setLevel(speakingProgress);
                speakingGradeText.setText(speakingProgress + getPercentSuffix());
                speakingHandler.postDelayed(this, 40);
            } else {
                speakingGradeImage.getDrawable().setLevel(speakingTarget);
                speakingGradeText.setText(speakingTarget + getPercentSuffix());
                stopStatThread(ProfileStat.SPEAKING, animated);
            }
        }
    };

    /**
     * Opens a chooser of gallery content with the camera capture added as an extra choice; the
     * result arrives in onActivityResult with request code 100. If no activity can handle it,
     * nothing happens.
     */
    private void pickImage() {
        String welcomeString = getResources().getString(StringResources.add_photo);
        try {
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent chooserIntent = Intent.createChooser(galleryIntent, welcomeString);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePhotoIntent });
            startActivityForResult(chooserIntent, 100);
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Same stepping scheme as the speaking counter, driving the quiz grade image and percent text.
     */
    Runnable quizRunnable = new Runnable() {
        @Override
        public void run() {
            quizProgress += animationStep(quizTarget, quizProgress);
            if (quizProgress <= quizTarget) {
                quizGradeImage.getDrawable().setLevel(quizProgress);
                quizGradeText.setText(quizProgress + getPercentSuffix());
                quizHandler.postDelayed(this, 40);
            } else {
                quizGradeImage.getDrawable().setLevel(quizTarget);
                quizGradeText.setText(quizTarget + getPercentSuffix());
                stopStatThread(ProfileStat.QUIZ, animated);
            }
        }
    };
    
    /**
     * Same stepping scheme, driving the coverage circle level and percent text.
     */
    Runnable coverageRunnable = new Runnable() {
        @Override
        public void run() {
            coverageProgress += animationStep(coverageTarget, coverageProgress);
            if (coverageProgress <= coverageTarget) {
                coverageCircle.getDrawable().setLevel(coverageProgress);
                coverageText.setText(coverageProgress + getPercentSuffix());
                coverageHandler.postDelayed(this, 40);
            } else {
                coverageCircle.getDrawable().setLevel(coverageTarget);
                coverageText.setText(coverageTarget + getPercentSuffix());
                stopStatThread(ProfileStat.COVERAGE, animated);
            }
        }
    };
    
    /**
     * Same stepping scheme on the sentence count, shown without a percent suffix.
     */
    Runnable sentencesRunnable = new Runnable() {
        @Override
        public void run() {
            sentencesProgress += animationStep(sentencesTotal, sentencesProgress);
            if (sentencesProgress <= sentencesTotal) {
                sentencesSpokenText.setText(sentencesProgress.toString());
                sentencesHandler.postDelayed(this, 40);
            } else { 
                sentencesSpokenText.setText(sentencesTotal.toString());
                stopStatThread(ProfileStat.SENTENCES_SPOKEN, animated);
            }
        }
    };

    /**
     * Same stepping scheme on the star count, shown without a percent suffix.
     */
    Runnable starsRunnable = new Runnable() {
        @Override
        public void run() {
            starsProgress += animationStep(starsTarget, starsProgress);
            if (starsProgress <= starsTarget) {
                starsEarnedText.setText(starsProgress.toString());
                starsHandler.postDelayed(this, 40);
            } else {
                starsEarnedText.setText(starsTarget.toString());
                stopStatThread(ProfileStat.STARS_EARNED, animated);
            }
        }
    };
    
    /**
     * Returns coverage as a fraction: earned points divided by the SpeakV3 unit count plus 8
     * points per unit, i.e. 9 per unit. As a side effect it builds categoryIdList, which loadStats
     * reuses, so it must run first. E.g. units 5 and 9 give "(5, 9)" and a denominator of 18; 9
     * earned points give 0.5, shown as 50%.
     */
    private double computeCoverage() {
        List<Category> categories = new ArrayList<Category>();
        // Gathers the category of every id the unit data source lists before filtering them to
        // SpeakV3 units.
        for (Long id : TrainerApplication.getUnitDataSource().getAllIds())
            categories.add(UnitProvider.getInstance().getCategory(id));
        List<UnitMetadata> allUnits = getSpeakV3Sentences(categories);
        double totalNumOfSentences = allUnits.size();
        double totalReachablePoints = allUnits.size() * 8;
        categoryIdList = "(";
        UnitMetadata unit = null;
        int lastIndex = allUnits.size() - 1;
        // With no units it returns 0 here and categoryIdList stays "(", which is the string the
        // later store queries in loadStats receive.
        if (lastIndex < 0)
            return 0;
        // Appends every id except the last followed by ", ", then the last id with ")".
        for (int i = 0; i <= lastIndex - 1; i++) {
            unit = allUnits.get(i);
            categoryIdList = categoryIdList + String.format("%s, ", String.valueOf(unit.unitId));
        }
        unit = allUnits.get(lastIndex);
        categoryIdList = categoryIdList + String.format("%s)", String.valueOf(unit.unitId));

        // Earned points are the sum of the two store queries over the same id list.
        double speakV1Points = TrainerApplication.getUnitDataSource().indexOfName(categoryIdList);

        double speakV3Points = TrainerApplication.getUnitDataSource().countByName(categoryIdList);

        double earnedPoints = speakV1Points + speakV3Points;
        
        if (totalNumOfSentences + totalReachablePoints < 1)
            return 0;
        
        return earnedPoints / (totalNumOfSentences + totalReachablePoints);
    }

    /**
     * Step size from the remaining gap: above 1000 jumps 1000, exactly 1000 jumps 100, 101 to 999
     * jumps 10, 11 to 100 jumps 5, otherwise 1. A gap of 0 or less still gives 1, which pushes
     * progress past the target and ends the animation. E.g. target 73 from 0: steps of 5 up to 70,
     * then 71, 72, 73, then 74 stops it.
     */
    private int animationStep(int target, int current) {
        int gap = target - current;
        return gap > 1000 ? 1000 : gap == 1000 ? 100 : gap > 100 ? 10 : gap <= 100 && gap > 10 ? 5 : 1;
    }
    
    /**
     * A dummy billing provider only shows its buy message; otherwise a purchase click is tracked
     * and the "shop" flow is started from this activity.
     */
    private void openShop() {
        BillingServiceProvider billingServiceProvider = BillingServiceProvider.get(TrainerApplication.getDataStore().getBillingServiceId(getApplicationContext()));
        if (billingServiceProvider.isDummy()) {
            billingServiceProvider.showBuyMessage(this);
        } else {
            TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(
                    EventName.PurchaseActionClickSmallShop, null, null);
            FlowManager.getInstance().initiateFlow("shop").start(this);
        }
    }
    
    /**
     * Asks a crop activity for a square 256 by 256 image returned in the "data" extra, under
     * request code 200. If no crop activity exists, the uncropped pick is dropped.
     */
    private void cropImage() {
        try {
            // Set image uri and then start crop activity.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imageUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, 200);
        } catch (android.content.ActivityNotFoundException ex) {
            // do nothing
        }
    }
    
    /**
     * Changes only direct children, so nested views inside a child keep their own enabled state.
     */
    private void setChildrenEnabled(LinearLayout view, boolean isEnabled) {
        for (int i = 0; i < view.getChildCount(); i++)
            view.getChildAt(i).setEnabled(isEnabled);
    }

    /**
     * Shows the stored alias. In guest mode an alias with "@" after its first character becomes
     * the capitalised part before "@", so "abc@d" shows "Abc". An alias equal to the device id is
     * shown as the guest string instead.
     */
    private void updateUserName() {
        String userId = TrainerApplication.getPlatformInfo().getDeviceId();
        String username = TrainerApplication.getAppConfig().getUserAlias();
        if (guestMode) {
            int indexAt = username.indexOf("@");
            if (indexAt > 0) {
                username = username.substring(0, 1).toUpperCase() + username.substring(1, indexAt);
            }
            if (userId.equals(username)) {
                username = getResources().getString(StringResources.guest_user);
                Logger.debug("SP_SpUserProfileUiActivity", "User with id %s is not registered as guest (locally in his device)", userId);
            }
        }
        userName.setText(username);
        userName.invalidate();
    }
    
    /**
     * The white background plus equal padding of borderSize frames the circular bitmap.
     */
    private void setProfileBitmap(Bitmap avatarImage) {
        profilePicture.setImageBitmap(avatarImage);
        profilePicture.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
        profilePicture.setPadding(borderSize, borderSize, borderSize, borderSize);
        profilePicture.invalidate();
    }
    
    private void setViewVisible(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The non-null Thread field guards against starting a counter twice. run() is called directly,
     * so the first step runs at once on the caller's thread and later steps come from the Handler.
     * With animated false, nothing starts.
     */
    private void startStatThread(ProfileStat stat, boolean animated) {
        if (!animated) 
            return;
        
        switch (stat) {
            case SPEAKING:
                if (speakingThread == null) {
                    speakingThread = new Thread(speakingRunnable);
                    speakingThread.run();
                }
                break;
            case QUIZ:
                if (quizThread == null) {
                    quizThread = new Thread(quizRunnable);
                    quizThread.run();
                }
                break;
            case COVERAGE:
                if (coverageThread == null) {
                    coverageThread = new Thread(coverageRunnable);
                    coverageThread.run();
                }
                break;
            case SENTENCES_SPOKEN:
                if (sentencesThread == null) {
                    sentencesThread = new Thread(sentencesRunnable);
                    sentencesThread.run();
                }
                break;
            case STARS_EARNED:
                if (starsThread == null) {
                    starsThread = new Thread(starsRunnable);
                    starsThread.run();
                }
                break;
        }
    }

    /**
     * Called when a counter passes its target and from onPause. join and interrupt return at once
     * on a thread that is not alive. removeCallbacks drops any queued step, and nulling the field
     * lets the next startStatThread create a new one.
     */
    private void stopStatThread(ProfileStat stat, boolean animated) {
        if (!animated) 
            return;
        
        switch (stat) {
            case SPEAKING:
                if (speakingThread != null) {
                    try {
                        speakingThread.join();
                        speakingThread.interrupt();
                    } catch (InterruptedException ex) {
                        // we tried, nothing to do
                    } catch (Exception ex) {
                        Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop", stat.toString());
                    }
                }
                speakingHandler.removeCallbacks(speakingRunnable);
                speakingThread = null;
                break;
            case QUIZ:
                if (quizThread != null) {
                    try {
                        quizThread.join();
                        quizThread.interrupt();
                    } catch (InterruptedException ex) {
                        // we tried, nothing to do
                    } catch (Exception ex) {
                        Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop", stat.toString());
                    }
                }
                quizHandler.removeCallbacks(quizRunnable);
                quizThread = null;
                break;
            case COVERAGE:
                if (coverageThread != null) {
                    try {
                        coverageThread.join();
                        coverageThread.interrupt();
                    } catch (InterruptedException ex) {
                        // we tried, nothing to do
                    } catch (Exception ex) {
                        Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop", stat.toString());
                    }
                }
                coverageHandler.removeCallbacks(coverageRunnable);
                coverageThread = null;
                break;
            case SENTENCES_SPOKEN:
                if (sentencesThread != null) {
                    try {
                        sentencesThread.join();
                        sentencesThread.interrupt();
                    } catch (InterruptedException ex) {
                        // we tried, nothing to do
                    } catch (Exception ex) {
                        Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop", stat.toString());
                    }
                }
                sentencesHandler.removeCallbacks(sentencesRunnable);
                sentencesThread = null;
                break;
            case STARS_EARNED:
                if (starsThread != null) {
                    try {
                        starsThread.join();
                        starsThread.interrupt();
                    } catch (InterruptedException ex) {
                        // we tried, nothing to do
                    } catch (Exception ex) {
                        Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop", stat.toString());
                    }
                }
                starsHandler.removeCallbacks(starsRunnable);
                starsThread = null;
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_profile_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_SpUserProfileUiActivity";
    }

    /**
     * Protected hook for the suffix added to the three percent counters.
     */
    protected String getPercentSuffix() {
        return "%";
    }

  /**
   * Collects the units of categories whose first unit has type "SpeakV3", so every category must
   * have at least one unit. For a subscription, a completion-map entry no larger than the unit
   * count keeps only that many leading units. E.g. 12 units with entry 5 keep 5; entry 20 or no
   * entry keeps all 12.
   */
  public List<UnitMetadata> getSpeakV3Sentences(List<Category> giftCategories) {
    List<UnitMetadata> allSpeakV3Sentences = new ArrayList<UnitMetadata>();
    for (Category category : giftCategories) {
      List<UnitMetadata> categorySpeakV3Sentences = UnitProvider.getInstance().getUnitsForCategory(category);
      if (!categorySpeakV3Sentences.get(0).unitType.equals("SpeakV3"))
        continue;
      if (isSubscription) {
          Long maxUnit = (Long) TrainerApplication.getUnitsService().getCompletionMap().get(category.getId());
          // subList is taken from this copy, so the result is a view of the copy and not of the
          // provider's list.
          List<UnitMetadata> limitedUnits = new ArrayList<UnitMetadata>(categorySpeakV3Sentences);
          if ((maxUnit != null) && (maxUnit.intValue() <= limitedUnits.size())) {
              categorySpeakV3Sentences = limitedUnits.subList(0, maxUnit.intValue());
          }
      }
          allSpeakV3Sentences.addAll(categorySpeakV3Sentences);
    }
    return allSpeakV3Sentences;
  }

  @Override
  protected int getRequestCode() {
    return ACTIVITY_ID;
  }

  /**
   * Protected hook; when true, non-Facebook users on the non-premium path can tap the name to open
   * the editor.
   */
  protected boolean isNameEditable() {
    return true;
  }

  /**
   * Runs the first cycle synchronously; that cycle schedules the rest.
   */
  protected void startHandAnimation() {
    handAnimationRunnable.run();
  }

  protected void stopHandAnimation() {
    uiHandler.removeCallbacks(handAnimationRunnable);
  }

  /**
   * Called from onCreate, so every view field is bound before onStart starts the counters that
   * write to them.
   */
  protected void findViews() {
    signInOrShopButton = (ImageView) findViewById(ViewIds.sign_in_or_shop_button);
    userName = (CustomTextView) findViewById(ViewIds.user_name);
    editPassword = (EditText) findViewById(ViewIds.user_edit_password);
    editName = (EditText) findViewById(ViewIds.user_edit_name);
    profileSideImage = (ImageView) findViewById(ViewIds.user_profile_side_image);
    userDetails = (LinearLayout) findViewById(ViewIds.user_details);
    editDetails = (LinearLayout) findViewById(ViewIds.user_edit_details);

    speakingGradeImage = (ImageView) findViewById(ViewIds.speaking_average_grade);
    speakingGradeText = (CustomTextView) findViewById(ViewIds.speaking_average_grade_text);
    quizGradeImage = (ImageView) findViewById(ViewIds.quiz_average_grade);
    quizGradeText = (CustomTextView) findViewById(ViewIds.quiz_average_grade_text);
    coverageCircle = (ImageView) findViewById(ViewIds.coverage_circle);
    coverageText = (CustomTextView) findViewById(ViewIds.coverage_text);
    signInButton = (CustomButton) findViewById(ViewIds.sign_in_button);

    cancelChanges = (Button) findViewById(ViewIds.cancel_changes);
    saveChanges = (Button) findViewById(ViewIds.save_changes);

    sentencesSpokenText = (CustomTextView) findViewById(ViewIds.sentences_spoken);
    starsEarnedText = (CustomTextView) findViewById(ViewIds.stars_earned);

    profilePicture = (ImageView) findViewById(ViewIds.user_profile_picture);
    facebookUserImage = (ImageView) findViewById(ViewIds.facebook_user_image);

    profileHandImage = (ImageView) findViewById(ViewIds.user_profile_hand_image);
  }

  /**
   * Called on every onResume, so premium state, Facebook state and whether the saved image file
   * exists are read again each time the screen returns.
   */
  protected void initViews() {
    uiHandler = new Handler();
    borderSize = (int) getResources().getDimension(R.dimen.user_profile_border_size);
    shopEnabled = TrainerApplication.getUnitsService().isPremium();
    isFacebookUser = FacebookHelper.getFbUser().hasId();

    saveChanges.setOnClickListener(saveClickListener);
    cancelChanges.setOnClickListener(cancelClickListener);
    signInButton.setOnClickListener(signInClickListener);

    // Decides whether getSpeakV3Sentences limits units by the completion map.
    isSubscription = TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION);

    profileImageFile = new File(TrainerApplication.getAppConfig().getProfileImagePath());
    hasProfileImage = profileImageFile.exists();

    float picDensity = getResources().getDisplayMetrics().density;
    float picSizePx = getResources().getDimension(R.dimen.user_profile_picture_size);
    pictureSize = (int)(picSizePx / picDensity);
  }

  /**
   * Fills the five counter targets and the language flag; with animated false it changes nothing.
   * It runs from onStart, before initViews in onResume, which is why it reads the subscription
   * state itself.
   */
  protected void loadStats(boolean animated) {
    if (animated) {
      isSubscription = TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION);
      Reading result = TrainerApplication.getContentProvider().getSpeakingAverage();

      // With no readings the speaking target keeps its earlier value, 0 at first.
      if (result.count > 0) {
        speakingTarget = SentenceHtml.scoreToPercent(result.level);
      }

      double progress = TrainerApplication.getContentProvider().getOverallScore();
      if (progress > 0) {
        // The overall score is a fraction; e.g. 0.456 becomes 46.
        quizTarget = Math.round((float) progress * 100);
      }

      // Rounded up, so any earned coverage shows at least 1%. This call also builds categoryIdList
      // for the two queries below.
      coverageTarget = (int) Math.ceil(computeCoverage() * 100);

      UnitStore unitStore = TrainerApplication.getUnitDataSource();
      sentencesTotal = unitStore.findIdByKey(categoryIdList);
      starsTarget = unitStore.indexOfName(categoryIdList);

      // Flag
      String language = TrainerApplication.getAppConfig().getTranslationLocaleId();
      int flagRes = R.drawable.translation_dialog_flags_en;
      if (!TextUtils.isEmpty(language)) {
        // Builds the flag resource name from the locale id, e.g. "pt-BR" becomes
        // "translation_dialog_flags_pt_br". An empty locale keeps the English flag.
        String flagId = "translation_dialog_flags_" + language.replace('-', '_').toLowerCase();
        flagRes = new CommonUtils(this).getResourceId(flagId);
      }
      ((ImageView) findViewById(ViewIds.flag)).setImageResource(flagRes);
    }
  }

  /**
   * Shows exactly one of the two layouts and disables the children of the hidden one.
   */
  public void updateDetailsVisibility() {
    setViewVisible(userDetails, !editMode);
    setViewVisible(editDetails, editMode);
    if (editMode) {
      setChildrenEnabled(editDetails, true);
      setChildrenEnabled(userDetails, false);
    } else {
      setChildrenEnabled(userDetails, true);
      setChildrenEnabled(editDetails, false);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only OK results for requests 100 and 200 are handled here; other OK results are ignored and
    // non-OK results go to the base class.
    if (resultCode == RESULT_OK) {
      // The camera gives no picture address, only its photo in "data", which is kept as it is.
      if (requestCode == 100 && data.getData() != null) {
        imageUri = data.getData();
        cropImage();
      } else if (requestCode == 100 || requestCode == 200) {
        Bundle extras = data.getExtras();
        Bitmap avatarImage = (Bitmap) extras.getParcelable("data");
        // The old file is deleted before the new bitmap is saved, and the saved copy is the square
        // bitmap before circle-cropping.
        TrainerApplication.getAppConfig().deleteProfileImage();
        TrainerApplication.getAppConfig().saveProfileImage(avatarImage);
        avatarImage = new CircleTransform().transform(avatarImage);

        setProfileBitmap(avatarImage);
      }
    } else
        super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    findViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Flags and listeners are rebuilt on each resume, so every branch below sets the listeners it
    // needs.
    initViews();

    // shopEnabled holds the premium state: premium users get the sign-in button and the picture
    // picker. Other users get the shop button and either guest or Facebook handling.
    if (shopEnabled) {
      profileSideImage.setImageResource(R.drawable.my_profile_camera_ic);
      signInOrShopButton.setBackgroundResource(R.drawable.user_profile_sign_in_button);
      signInOrShopButton.setOnClickListener(signInClickListener);
      profilePicture.setOnClickListener(pictureClickListener);
    } else {
      signInOrShopButton.setBackgroundResource(R.drawable.shop_button);
      signInOrShopButton.setOnClickListener(shopClickListener);
      signInButton.setEnabled(false);
      setViewVisible(signInButton, false);

      // Non-Facebook users are treated as guests, which changes how updateUserName formats the
      // alias.
      if (!isFacebookUser) {
        guestMode = true;

        if (isNameEditable()) {
          userName.setOnClickListener(nameClickListener);
        }
        profilePicture.setOnClickListener(pictureClickListener);
        profileSideImage.setImageResource(R.drawable.my_profile_camera_ic);
      } else if (isFacebookUser) {
        facebookUserImage.setVisibility(View.VISIBLE);
        profilePicture.setVisibility(View.GONE);
        profileSideImage.setImageResource(R.drawable.my_profile_facebook_ic);
        FacebookHelper.loadProfilePicture(facebookUserImage);
        facebookUserImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
        facebookUserImage.setPadding(borderSize, borderSize, borderSize, borderSize);
        facebookUserImage.invalidate();
        // Stores the Facebook name as the alias before updateUserName reads it.
        TrainerApplication.getAppConfig().setUserAlias(FacebookHelper.getFbUser().getName());
      }
      updateUserName();
    }

    // A saved picture is shown only for non-Facebook users and only when the picture size is
    // positive.
    hasCustomPicture = hasProfileImage && pictureSize > 0 && !isFacebookUser;
    if (hasCustomPicture) {
      facebookUserImage.setVisibility(View.GONE);
      profilePicture.setVisibility(View.VISIBLE);
      // Decode the saved profile image file and set it into the ImageView.
      Bitmap avatarImage = BitmapFactory.decodeFile(profileImageFile.toString());
      // A file that fails to decode leaves the current picture unchanged.
      if (avatarImage != null) {
        avatarImage = new CircleTransform().transform(avatarImage);

        setProfileBitmap(avatarImage);
      }
    }

    // Reset before the hand animation starts; the animations are loaded here because the runnable
    // uses them on its first synchronous cycle.
    handShown = false;

    growAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow);
    shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_vertical);
    startHandAnimation();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Targets must be loaded before the counters start, since each counter's first step runs at
    // once.
    loadStats(animated);
    for (ProfileStat stat : ProfileStat.values()) {
        startStatThread(stat, animated);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the repeating hand animation and cancels every counter's pending step, so nothing
    // posts to the views while the screen is paused.
    stopHandAnimation();
    for (ProfileStat stat : ProfileStat.values()) {
        stopStatThread(stat, animated);
    }
 }
}
