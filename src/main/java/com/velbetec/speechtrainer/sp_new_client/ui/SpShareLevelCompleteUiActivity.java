/*
 * Shows the level-complete screen after a unit is finished. On each resume it picks the next unit
 * in the category and loads its poster. In subscription mode, when the next level is not yet
 * unlocked, it relabels the button "next week". It also shows either the Facebook or the local
 * profile picture, the user's name and the completion text. A flow listener is added in onResume
 * and removed in onPause, and a stage callback adds the next unit's ids to the intent that starts
 * the "next_level" stage.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.user.User;
import app.util.ext.DeviceInfo;
import app.analytics.event.EventName;
import app.flow.FlowListener;
import app.flow.FlowManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SpShareLevelCompleteUiActivity extends SpUiActivityBase {
    /**
     * Taken from the base class's nextRequestCode and returned by getRequestCode, so each activity
     * class gets its own request code.
     */
    public static final int LEVEL_ACTIVITY_ID = nextRequestCode();

    private UnitMetadata nextUnit;
    private boolean hasUserPic;
    private String shareText;
    private File userPicFile;
    private ImageView nextUnitPoster;
    private FlowListener goToNextListener;

    @Override
    protected String getScreenName() {
        String categoryName = getCategory().getDisplayName();
        // The level is the unit's 1-based position in its category, so the first unit reports
        // level 1.
        int level = getCategory().indexOfUnit(getUnit().metadata) + 1;
        return String.format(Locale.US, "%s %d Level Share", categoryName, level);
    }

    private void loadUserPicFile() {
        userPicFile = new File(TrainerApplication.getAppConfig().getProfileImagePath());
        // Checked only here, in onCreate, so a picture saved while the screen is open is not
        // picked up until the activity is recreated.
        hasUserPic = userPicFile.exists();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_level_complete;
    }

    @Override
    protected String getLogTag() {
        return "SpShareLevelCompleteUiActivity";
    }

    @Override
    protected int getRequestCode() {
        return LEVEL_ACTIVITY_ID;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // stageCallback reads nextUnit, which is only set in onResume, so a next_level stage
        // loaded before that gets no unit extras.
        setResultListener(stageCallback);
        super.onCreate(savedInstanceState);
        loadUserPicFile();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UnitMetadata currentUnit = getUnit().metadata;
        List<UnitMetadata> units = UnitProvider.getInstance().getUnitsForCategory(getCategory());
        // The 1-based level is also the index of the following unit: with the current unit at
        // index 2 of 5, level is 3 and units.get(3) is next. For the last unit, level equals size,
        // so nextUnit is not set and no poster loads. If the unit is not found, indexOf gives -1,
        // level is 0 and the first unit becomes next.
        int level = units.indexOf(currentUnit) + 1;
        if (level < units.size()) {
            nextUnit = units.get(level);
            nextUnitPoster = (ImageView)findViewById(ViewIds.next_unit_poster);
            if (!TextUtils.isEmpty(nextUnit.thumbnailUrl)) {
                RequestCreator poster = Picasso.get()
                        .load(nextUnit.thumbnailUrl);
                poster.placeholder(R.drawable.unit_missing_image);
                poster.into(nextUnitPoster);
            }
            if (TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION)) {
                //in subscription mode no next level but next week
                long lastUnlockedLevel = (Long) TrainerApplication.getUnitsService().getCompletionMap().get(getCategory().getId());
                // The completion map holds the last unlocked level per category. For example,
                // level 3 with last unlocked 3 changes the button text and clears nextUnit, so
                // stageCallback adds no unit extras.
                if (level >= lastUnlockedLevel) {
                    ((Button) findViewById(ViewIds.next_level)).setText(getString(StringResources.next_week));
                    nextUnit = null;
                }
            }
        }

        ProfilePictureView userPic = (ProfilePictureView)findViewById(ViewIds.share_level_fb_profile_pic);
        ImageView genericPic = (ImageView)findViewById(ViewIds.share_level_user_profile_pic);
        FacebookHelper.FacebookUser fb = FacebookHelper.getFbUser();
        // Exactly one of the two picture views stays visible; the other is set to GONE so it takes
        // no layout space.
        boolean withFacebook = fb.hasId();
        if (withFacebook) {
            userPic.setVisibility(View.VISIBLE);
            genericPic.setVisibility(View.GONE);
            userPic.setProfileId(fb.getId());
        } else {
            userPic.setVisibility(View.GONE);
            genericPic.setVisibility(View.VISIBLE);
            // Without a saved profile file, genericPic keeps whatever image the layout gives it.
            if (hasUserPic) {
                RequestCreator pic = Picasso.get()
                        .load(userPicFile);
                pic.placeholder(R.drawable.default_profile_pic);
                pic.into(genericPic);
            }
        }

        TextView user_name = (TextView)findViewById(ViewIds.user_name);
        String user = TrainerApplication.getUnitsService().getUserName();
        if (DeviceInfo.isValidEmail(user)) {
            String [] tokens = user.split("@");
            user = tokens[0];
      }
      user_name.setText(user);

      TextView completed_level = (TextView)findViewById(ViewIds.completed_level);
      // The share text is built from the 1-based level and the category's display name; it is kept
      // in the shareText field as well as being shown.
      shareText = getString(StringResources.level_complete_share_format, level, getCategory().getDisplayName());
      completed_level.setText(shareText);

      // A new listener is built on every resume, and onPause removes that same instance, so only
      // one is registered while the screen is in front.
      goToNextListener = new FlowListener() {
          @Override public void onFlowStarted(String flow, String stageId, String arg) {}

          @Override
          public void onStageEntered(String flow, String stage) {
              // Fires QuizGoToNext only for a non-null stage in the "catalog" flow, and only while
              // this screen is resumed.
              if ((stage != null) && flow.equals("catalog")) {
                  TrainerApplication.getAnalyticsTracker().trackLevelEvent(EventName.QuizGoToNext, "1", null);
              }
          }
      };
      FlowManager.getInstance().addListener(goToNextListener);
    }

    @Override
    protected void onPause() {
        FlowManager.getInstance().removeListener(goToNextListener);
        super.onPause();
    }

    public void onShareClicked(View v) {
        TrainerApplication.getAnalyticsTracker().trackLevelEvent(EventName.QuizShareLevelSuccess, "1", null);
        String siteUrl = getString(StringResources.site_url);
        UnitMetadata currentUnit = getUnit().metadata;
    }

    /**
     * For the "next_level" stage, puts the next unit's id and the current category id into the
     * intent that will start it; when nextUnit is null the intent is left as is.
     */
    private FlowManager.StageCallback stageCallback = new FlowManager.StageCallback() {
        @Override
        public void onStageLoaded(String flow, String id, String stage, Intent result, Intent startIntent) {
            if ("next_level".equals(stage) && nextUnit != null) {
                startIntent.putExtra("com.velbetec.speechtrainer.sp.OPEN_UNIT_ID_KEY", nextUnit.unitId);
                startIntent.putExtra("com.velbetec.speechtrainer.sp.OPEN_CATEGORY_ID_KEY", getCategory().getId());
            }
        }
    };
}
