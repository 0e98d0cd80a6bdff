/*
 * Base for the trainer screens. On create it reads intent extras, loads the unit and category by
 * id from UnitProvider, sets the subclass layout, picks a slide animation and starts the flow
 * through FlowManager. Subclasses give the layout id, log tag and request code, and may override
 * handleExtras, shouldCheckSession, shouldLogScreen and getScreenName. The lifecycle methods keep
 * the ad view, media player, dialog list and resumed flag in step. Results other than OK, CANCELED
 * or the screen's own request code are passed up by finishing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.util.NullGuard;
import app.telemetry.Logger;
import app.flow.FlowManager;
import app.flow.TestDevices;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velbetec.speechtrainer.AlarmReceiver;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.media.player.DialogPresenter;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.view.util.CommonUtils;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.ArrayList;

public abstract class SpUiActivityBase extends FragmentActivity implements DialogPresenter {
    /**
     * Starts at 201. It is static and read under a class lock, so two screen classes initialising
     * on different threads still get distinct codes.
     */
    private static int requestCodeCounter = 201;

    protected FlowManager.StageCallback resultListener = null;
    protected CommonUtils contextHelper = null;

    /**
     * It is null before onCreate and after dismissDialogs. While it is null, showDialog drops what
     * it is given.
     */
    private ArrayList<Dialog> dialogs;

    private MediaPlayer mediaPlayer;

    private boolean resumed = false;

    private UnitHolder unit;
    /**
     * -1 means no unit. Only a non-negative extra replaces it, so an intent without the extra
     * keeps the previous id.
     */
    private long unitId = -1L;
    private Category category;

    protected AdView adView;


    protected static synchronized int nextRequestCode() {
        return requestCodeCounter++;
    }

    private void handleIntentExtras(final Intent intent) {
        NullGuard.requireNonNull(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // handleExtras is reached only when the intent carries an extras bundle.
            handleExtras(bundle);
        }
    }

    /**
     * Called only when state is restored. The screen finishes before the application restart is
     * started.
     */
    private void checkSessionExpiry() {
        if (shouldCheckSession() && LoginManager.isSessionExpired()) {
            Logger.info(getLogTag(), "Session was open for too long. Restarting.");
            finish();
            TrainerApplication.runRestart();
        }
    }

    protected boolean shouldLogScreen() {
        return true;
    }

    public void playSound(final int resId) {
        playSoundLooping(resId, false);
    }

    /**
     * Does nothing while sound effects are off. The previous player is released first, so at most
     * one is held. A non-looping player frees itself on completion. A looping one plays until
     * releaseMediaPlayer, for example from onPause.
     */
    public void playSoundLooping(final int resId,
                                 final boolean isLooping) {
        if (!TrainerApplication.getAppConfig().isSoundFxEnabled()) {
            return;
        }

        releaseMediaPlayer();
        mediaPlayer = MediaPlayer.create(this, resId);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(final MediaPlayer mp) {
                if (!mp.isLooping()) {
                    mp.release();
                }
            }
        });

        mediaPlayer.setLooping(isLooping);
        mediaPlayer.start();

    }

    /**
     * Closes every recorded dialog, then sets the list to null. No further dialogs are recorded
     * until onCreate builds a new list.
     */
    public void dismissDialogs() {
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                dialog.dismiss();
            }
        }

        dialogs = null;
    }

    protected String getScreenName() {
        return getLocalClassName();
    }

    /**
     * Resolves the category lazily from the KEY_CATEGORY_ID extra. A missing extra passes -1 on to
     * getCategory, whereas loadCategoryFromIntent skips negative ids. A null result is looked up
     * again on the next call.
     */
    public Category getCategory() {
        if (category == null) {
            long categoryId = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1);
            category = UnitProvider.getInstance().getCategory(categoryId);
        }
        return category;
    }

    protected abstract int getLayoutId();

    protected abstract String getLogTag();

    /**
     * Can still return null when no unit id has been seen.
     */
    public UnitHolder getUnit() {
        if (unit == null) {
            loadUnitFromIntent();
        }

        return unit;
    }

    public long getUnitId() {
        return unitId;
    }

    protected void handleExtras(final Bundle bundle) {
        NullGuard.requireNonNull(bundle);
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    protected boolean shouldCheckSession() {
        return true;
    }

    /**
     * Runs at the end of onCreate and on every onResume, so the category is fetched from the
     * provider again each time a valid id is present.
     */
    protected void loadCategoryFromIntent() {
        long categoryId = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1);

        if (categoryId >= 0) {
            category = UnitProvider.getInstance().getCategory(categoryId);
        }
    }

    /**
     * With extra 7, unitId becomes 7 and unit 7 is fetched. With the extra missing, an earlier id
     * such as 7 is fetched again. If no id was ever set, unit stays null.
     */
    protected void loadUnitFromIntent() {
        long unitId = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1);

        if (unitId >= 0) {
            this.unitId = unitId;
        }

        if (this.unitId >= 0) {
            unit = UnitProvider.getInstance().getLoadedUnit(this.unitId);
        }
    }


    /**
     * The work runs on the UI thread. It shows a wait toast, deletes the current unit through its
     * metadata, requests its download by metadata.unitId, then starts the named stage from this
     * screen. getUnit must be non-null here.
     */
    public void startPendingAction(final String pendingStageName) {
        final SpUiActivityBase activity = this;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(StringResources.please_wait), Toast.LENGTH_LONG).show();
                UnitMetadata metadata = getUnit().metadata;

                UnitProvider.getInstance().deleteUnit(metadata);
                UnitProvider.getInstance().downloadUnit(metadata.unitId);

                FlowManager.getInstance().createStageInfo(pendingStageName)
                        .start(SpUiActivityBase.this);
            }
        });
    }

    /**
     * Also used in onCreate when the intent asks for the exit transition.
     */
    public void applyExitTransition() {
        overridePendingTransition(R.anim.slide_left_to_right_enter, R.anim.slide_left_to_right);
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public void setResultListener(final FlowManager.StageCallback flowListener) {
        this.resultListener = flowListener;
    }

    /**
     * Adds nothing until the application is fully ready or when the container id is not in the
     * layout. The Sony banner id is chosen only when FlowManager.adId equals the Sony interstitial
     * id string; otherwise the generic banner id is used. Any exception is logged and swallowed,
     * which can leave adView created but not loaded.
     */
    protected void loadBannerAd(final int moduleAdId) {

        if (!TrainerApplication.isFullyReady()) {
            return;
        }

        try {
            LinearLayout linear = (LinearLayout) findViewById(moduleAdId);

            if (linear != null) {
                TrainerApplication.configureAnalytics();

                adView = new AdView(this);
                linear.addView(adView);

                adView.setAdSize(AdSize.BANNER);

                if (FlowManager.adId != null) {
                    if (FlowManager.adId.equals(
                            this.getApplicationContext().getResources().getString(StringResources.sony_ad_unit_id_interstitial_ad))) {
                        Logger.info(getLogTag(), "Banner ad id was set to Sony");
                        adView.setAdUnitId(getString(StringResources.sony_admob_unit_id_bottom_banner));
                    } else {
                        Logger.info(getLogTag(), "Banner ad id was set to generic");
                        adView.setAdUnitId(getString(StringResources.admob_unit_id_bottom_banner));
                    }
                } else {
                    Logger.info(getLogTag(), "Banner ad id was set to generic (AD_ID not set)");
                    adView.setAdUnitId(getString(StringResources.admob_unit_id_bottom_banner));
                }

                AdRequest.Builder builder = new AdRequest.Builder();
                TestDevices.addTestDevices(this, builder);
                AdRequest requestNew = builder.build();

                Logger.info("BOTTOM_BANNER", "mAdMobAdView.loadAd is going to be called");
                adView.loadAd(requestNew);
            }
        } catch (Exception e) {
            Logger.error("BOTTOM_BANNER", "Error while trying to load ad:");
            Logger.error("BOTTOM_BANNER", e.getMessage());
        }
    }

    protected abstract int getRequestCode();

    /**
     * Every close gets the left-to-right exit animation, including closes from onActivityResult
     * and session expiry.
     */
    @Override
    public void finish() {
        super.finish();
        applyExitTransition();
    }

    /**
     * For example, a child that returns 5 makes this screen set 5 and finish, and so on up the
     * stack. A screen whose request code equals 5, or any screen receiving OK (-1) or CANCELED
     * (0), stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
            Logger.debug(getLogTag(), "onActivityResult: " + resultCode);
        }

        // custom result codes close this screen and are passed on to the caller
        if (resultCode != Activity.RESULT_CANCELED && resultCode != Activity.RESULT_OK &&
                resultCode != getRequestCode()) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Ignores the view and goes through onBackPressed, so the flow's back transition applies.
     */
    public void onBackClicked(final View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // FlowManager decides from the intent whether back follows the flow or the default stack.
        if (FlowManager.getInstance().hasBackTransition(getIntent())) {
            FlowManager.getInstance().goBack(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        findViewById(android.R.id.content).requestLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state the session is checked first; the screen is then built
        // again below as on a first start.
        if (savedInstanceState != null) {
            checkSessionExpiry();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android needs window features requested before setContentView, which is why this
        // precedes the layout step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Extras are handled and the unit is loaded before the layout exists, so handleExtras must
        // not touch views.
        handleIntentExtras(getIntent());
        loadUnitFromIntent();


        int layoutId = getLayoutId();
        // A layout id of 0 or less leaves the content view unset for the subclass to provide.
        if (layoutId > 0) {
            setContentView(layoutId);
        }

        // Dialogs passed to showDialog before this point are not recorded.
        dialogs = new ArrayList<>();

        contextHelper = new CommonUtils(this.getApplicationContext());

        // The flag selects the left-to-right exit animation; otherwise the screen slides in
        // right-to-left.
        if (getIntent().getBooleanExtra("org.tankus.flowengine.KEY_PENDING_TRANSITION_SHOULD_EXIT", false)) {
            applyExitTransition();
        } else {
            overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_right_to_left_exit);
        }

        // Receives resultListener as it is at this moment. A later setResultListener does not
        // change this call.
        FlowManager.getInstance().startFlow(this, resultListener);

        loadCategoryFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy, and the ad is destroyed after it.
        dismissDialogs();
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super, so isActivityResumed is false throughout pausing. Releasing the
        // player stops any sound while the screen is hidden.
        resumed = false;
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        releaseMediaPlayer();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // The alarm is rescheduled on every resume while the data store reports it as required.
        if (TrainerApplication.getDataStore().isAlarmRequired()) {
            AlarmReceiver.scheduleAlarm(getApplicationContext(), true);
        }

        // The unit is loaded only if it is still missing, but the category is reloaded on every
        // resume.
        if (unit == null) {
            loadUnitFromIntent();
        }
        loadCategoryFromIntent();

        if (shouldLogScreen()) {
            TrainerApplication.getAnalyticsTracker().trackScreen(getScreenName());
        }
    }

    @Override
    public boolean onSearchRequested() {
        // disallow triggering of search
        return false;
    }

    /**
     * Keeps the screen on while busy through the decor view.
     */
    public void setUiBusy(final boolean isBusy) {
        getWindow().getDecorView().setKeepScreenOn(isBusy);
    }

    /**
     * Only records the dialog so dismissDialogs can close it. Showing it is left to the caller.
     */
    @Override
    public void showDialog(final Dialog dialog) {
        if (dialogs != null) {
            dialogs.add(dialog);
        }
    }

}
