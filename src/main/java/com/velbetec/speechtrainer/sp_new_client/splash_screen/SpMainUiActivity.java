/*
 * Splash screen that pages through intro fragments, offers register and login buttons, and carries
 * a login through to the next screen. onResume reads the dashboard extra and, only while no
 * LoginManager exists, runs initConnection; then initViews rebuilds the pager and buttons on every
 * resume. A stored login starts a session at once, and the register button starts a device-id
 * login. The LoginManager callbacks then pass through banner and purchase-plan requests until
 * onSuccess, or onLoginCompleted, calls proceedAfterConnect. A watchdog timer is scheduled while
 * progress is shown and cancelled on pause and on each outcome, and once it has fired, outcome
 * callbacks return without acting.
 */
package com.velbetec.speechtrainer.sp_new_client.splash_screen;

import com.velbetec.speechtrainer.R;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.analytics.event.EventName;
import app.analytics.event.ParamKey;
import app.flow.FlowManager;
import app.telemetry.Logger;
import app.ui.dialog.ActionDialog;

import com.velbetec.speechtrainer.util.AppUtils;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.audio.ProductDetailsLoader;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.login.OnboardingListener;
import com.velbetec.speechtrainer.login.RegistrationError;
import com.velbetec.speechtrainer.login.ResponseCode;
import com.velbetec.speechtrainer.media.player.DialogPresenter;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.web.BannersListener;
import com.velbetec.speechtrainer.sp_base.web.PurchasePlansListener;
import com.velbetec.speechtrainer.sp_base.web.SpApiClient;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.FragmentListPagerAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpLoginUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.LessonsSplashFragment;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.QuizSplashFragment;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.SpeakSplashFragment;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.SplashAnimationFragment;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CirclePageIndicator;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.view.util.AnrWatchdog;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows the splash pages together with the register and login options.
 */


public class SpMainUiActivity extends FragmentActivity implements OnboardingListener, BannersListener, PurchasePlansListener, DialogPresenter {

	private CirclePageIndicator pageIndicator;
	private LinearLayout loginContainer;
	private CustomTextView loginButton;
	private ProgressBar progressBar;
	private static final String TAG = SpMainUiActivity.class.getSimpleName();
	private android.os.Bundle savedInstanceState;
	private CustomTextView privacyPolicyView;
	protected View.OnClickListener registerClickListener;
	protected View.OnClickListener loginClickListener;
	private CustomTextView registerButton;
	private ArrayList<Dialog> dialogs;
	private ViewPager viewPager;
	/**
	 * Watchdog created in onCreate. showProgress schedules it, and onPause, proceedAfterConnect,
	 * onLoginFailed and onFacebookLoginCancelled cancel it. Its fired flag makes late login
	 * results return early.
	 */
	private AnrWatchdog connectionHelper;
	private boolean isDashboard;
	/**
	 * Set from LoginManager.isLoggedIn in initConnection; when true the pager shows only one page
	 * and the page indicator, login container and privacy text are hidden.
	 */
	boolean isConnected = false;
	boolean hasNetwork;
	/**
	 * Created by initConnection only while null and reset to null in onDestroy, so repeated
	 * resumes of one instance reuse the same manager instead of restarting login.
	 */
	private LoginManager accountConnectionManager = null;
	private FragmentListPagerAdapter pagerAdapter;
	/**
	 * Reset to false in initConnection and set to true by the register button before the device-id
	 * login, so proceedAfterConnect can choose the home screen over the main flow.
	 */
	private boolean isGuestRegister = false;
	private List<Fragment> fragments;

	/**
	 * initViews passes isConnected as the argument, so a logged-in user gets the single animation
	 * page created with true. A user who is not logged in gets four pages: animation, speak, quiz
	 * and lessons. From the dashboard the back button is wired and only the speak page is added,
	 * whatever the argument.
	 */
	private void setupFragments(boolean isGuest) {
		ImageView splashBackButton = (ImageView) findViewById(ViewIds.back);
		fragments = new ArrayList<Fragment>();
		if (isDashboard) {
			splashBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SpMainUiActivity.this.onBackPressed();
				}
			});
			fragments.add(SpeakSplashFragment.newInstance());
		} else {
			splashBackButton.setVisibility(View.GONE);
			if (isGuest) {
				fragments.add(SplashAnimationFragment.newInstance(true));
			} else {
				fragments.add(SplashAnimationFragment.newInstance(false));
				fragments.add(SpeakSplashFragment.newInstance());
				fragments.add(QuizSplashFragment.newInstance());
				fragments.add(LessonsSplashFragment.newInstance());
			}
		}
	}

	/**
	 * Only the ordinal is used as the activity request code, so MAIN_REQUEST_CODE is sent as 1;
	 * reordering the constants changes that number.
	 */
	protected enum RequestCode {
		CREDENTIALS_REQUEST_CODE,
		MAIN_REQUEST_CODE
	}

	/**
	 * Hides the progress bar, starts the intent supplied by the application's intents provider,
	 * and then finishes so that back does not return to the splash.
	 */
	private void openHomeScreen() {
		try {
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Logger.error(TAG, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
		}
		startActivity(TrainerApplication.getIntentsProvider().getSecondIntent());
		this.finish();
	}

	/**
	 * Analytics are configured before the "Main" flow starts for result with request code 1; the
	 * splash then finishes itself.
	 */
	private void startMainFlow() {
		TrainerApplication.configureAnalytics();
		FlowManager.getInstance().initiateFlow("Main").startForResult(this, RequestCode.MAIN_REQUEST_CODE.ordinal());
		this.finish();
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_layout);
		this.savedInstanceState = savedInstanceState;
		connectionHelper = new AnrWatchdog(TrainerApplication.getInstance());
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrainerApplication.getAnalyticsTracker().trackScreen("Splash");

		Intent currentIntent = getIntent();
		if (currentIntent != null) {
			// A missing extra counts as false, so a plain launch takes the non-dashboard path.
			isDashboard = currentIntent.getBooleanExtra(ExtraKeys.senderIsDashboard, false);
		} else {
			isDashboard = false;
		}
		// The manager is created only once per activity instance, so a later resume only rebuilds
		// the views and does not start a second login.
		if (accountConnectionManager == null) {
			initConnection();
		}
		// Runs after initConnection, so isConnected is already set when setupFragments and the
		// visibility choices read it.
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the watchdog while the screen is in the background, so a timer that was started
		// before pausing cannot fire.
		connectionHelper.cancelTimer();
	}

	@Override
	protected void onUserLeaveHint() {
		// Fires together with the back-press event when leaving with home. A back press may also
		// reach this method, since it can finish the activity.
		TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.ClickBackOrHomeToExitSpalshScreen, "1", null);
		super.onUserLeaveHint();
	}

	@Override
	public void onBackPressed() {
		TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.ClickBackOrHomeToExitSpalshScreen, "1", null);
		super.onBackPressed();
	}

	/**
	 * This method proceeds the {@link SpMainUiActivity} after the connection with the {@link LoginManager} has been established.
	 * If the user is guest then the {@link #openHomeScreen()} method is called.
	 * Otherwise the startMainFlow can be executed
	 */
	private void proceedAfterConnect() {
		connectionHelper.cancelTimer();
		// When the watchdog has already fired, no navigation happens, even though login succeeded.
		if (connectionHelper.isAnrFired()) return;
		if (isGuestRegister) {
			openHomeScreen();
		} else {
			startMainFlow();
		}

	}

	/**
	 * This method initializes the connection with a valid instance of the {@link LoginManager}
	 */
	private void initConnection() {
		isGuestRegister = false;
		accountConnectionManager = new LoginManager(this, true);
		isConnected = accountConnectionManager.isLoggedIn();
		hasNetwork = AppUtils.hasInternetConnection(this.getApplicationContext());
		// There are three outcomes. From the dashboard nothing starts. A logged-in user with no
		// network gets an alert, and any result from it finishes the activity. With network the
		// session login starts, and its callbacks continue the flow. A user who is not logged in
		// waits for a button tap.
		if (isDashboard) {
			Logger.debug(TAG, "The send is dashboard - do nothing.");
		} else if (isConnected) {
			Logger.error(TAG, "User is connected initializing session");
			if (!hasNetwork) {
				DialogHelper.showAlertWithListener(this, getString(StringResources.sign_in_failed_title), getString(StringResources.error_unable_to_connect), -1, new DialogHelper.DialogResultListener() {
					@Override
					public void onResult(int i) {
						SpMainUiActivity.this.finish();
					}
				});
			} else {
				accountConnectionManager.startSessionLogin(this);
			}
		}
	}


	@Override
	protected void onDestroy() {
		android.util.Log.i(TAG, "On Destroy of MainActivity was called");
		super.onDestroy();
		accountConnectionManager = null;
	}

	/**
	 * This method initializes the component of the activity
	 */
	private void initViews() {
		// Passes the login state, not the guest flag, to decide which pages are built.
		setupFragments(isConnected);
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) findViewById(ViewIds.fragments_view_pager);
		viewPager.setAdapter(pagerAdapter);
		pageIndicator = (CirclePageIndicator) findViewById(ViewIds.indicator);
		loginContainer = (LinearLayout) findViewById(ViewIds.login_container);
		// Logged-in users hide the indicator and buttons; otherwise the indicator is bound to the
		// pager so its dots follow the current page.
		if (isConnected) {
			pageIndicator.setVisibility(View.GONE);
			loginContainer.setVisibility(View.GONE);
		} else {
			pageIndicator.setViewPager(viewPager);
		}
		progressBar = (ProgressBar) findViewById(ViewIds.progressBarRegAsGuest);
		registerButton = (CustomTextView) findViewById(ViewIds.register_btn);

		loginButton = (CustomTextView) findViewById(ViewIds.login_btn);
		/**
		 * This {@link View.OnClickListener} set as OnClick listener to the registerButton.
		 * When clicked the progress is shown and then the login with deviceId method is called.
		 */
		registerClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only schedules the watchdog; the progress bar itself is shown later by
				// onLoginStarted.
				showProgress();
				TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.ClickStart, ParamKey.Null.toString(), null);
				// Must be set before the login call, because its success path reads the flag in
				// proceedAfterConnect.
				isGuestRegister = true;
				accountConnectionManager.loginWithDeviceId(SpMainUiActivity.this);

			}
		};
		/**
		 * This {@link View.OnClickListener} set as OnClick listener to the loginButton.
		 * When clicked a new intent to the login screen is called.
		 * See {@link SpLoginUiActivity}
		 */
		loginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.ClickLogin, ParamKey.Null.toString(), null);
				Intent loginIntent = new Intent(SpMainUiActivity.this, SpLoginUiActivity.class);
				// Forwards the dashboard flag so the login screen knows its sender; the splash
				// then finishes and is replaced.
				loginIntent.putExtra(ExtraKeys.senderIsDashboard, isDashboard);
				startActivity(loginIntent);
				SpMainUiActivity.this.finish();
			}
		};
		registerButton.setOnClickListener(registerClickListener);
		loginButton.setOnClickListener(loginClickListener);
		privacyPolicyView = (CustomTextView) findViewById(ViewIds.login_privacy_policy_2);
		if (privacyPolicyView != null) {
			// Links in the privacy text become tappable only for users who are not logged in; for
			// logged-in users the view is hidden.
			if (!isConnected) {
				privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				privacyPolicyView.setVisibility(View.INVISIBLE);
			}
		}
	}


	private void showProgress() {
		// Each call schedules the watchdog with this activity, and every outcome callback cancels
		// it first.
		connectionHelper.scheduleAnr(this);
	}

	/**
	 * Runs when the purchase plans arrive. Product details are loaded for every plan's biller id,
	 * in the order of the plan list. The activity only moves on once the store holds banner
	 * metadata. If it does not, the banner request leads to onBannerRequestDone, which asks for the plans
	 * again, so this method and the loader run a second time.
	 */
	@Override
	public void onSuccess() {
		List<String> billerProductIds = new ArrayList<String>();
		List<Plan> planList = TrainerApplication.getPurchasePlan().getPlans();
		// Copies the biller id of each plan in list order, for example plans with ids A and B give
		// the list [A, B].
		for (int i = 0; i < planList.size(); i++) {
			Logger.error(TAG, "onPurchasePlansRequestDone: plan list item: " + planList.get(i).getBillerPlanId());
			billerProductIds.add(planList.get(i).getBillerPlanId());
		}
		new ProductDetailsLoader(getApplicationContext(), billerProductIds).start();
		// banners already stored: no need to request them again
		if (TrainerApplication.getPreferenceStore().getString(CacheKey.BANNER_LIST_METADATA) != null) {
			proceedAfterConnect();
		} else {
			SpApiClient.getInstance().requestBanners(this);
		}
	}

	@Override
	public void onFailure() {
		// A failed plan request is only logged; the screen stays as it is.
		Logger.error(TAG, "--- onPurchasePlansRequestFailed --- UNHANDLED");
	}

	@Override
	public void onBannerRequestDone() {
		Logger.debug(TAG, "onBannerRequestDone: now try to get the purchase plans");
		// Plans are requested only after the banner request succeeds, and the reply comes back to
		// onSuccess or onFailure.
		SpApiClient.getInstance().requestPurchasePlans(SpMainUiActivity.this, SpMainUiActivity.this);
	}

	/**
	 * A failed banner request triggers nothing more, so the plans are not fetched on this path.
	 */
	@Override
	public void onBannerRequestFailed() {
	}

	/* Account Flow Integration */
	@Override
	public void onLoginCompleted() {
		Logger.error(TAG, "Account connection manager done with guest register flow");
		// Reached when the login reports it is complete; the watchdog check and the guest flag in
		// proceedAfterConnect decide where to go.
		proceedAfterConnect();
	}

	@Override
	public void onPurchasePlansMissing() {
		Logger.error(TAG, "Account connection manager done with no purchase plans, requesting purchase plans");
		// Plans missing after login: the reply lands in onSuccess, which checks for banners before
		// moving on.
		SpApiClient.getInstance().requestPurchasePlans(SpMainUiActivity.this, SpMainUiActivity.this);
	}

	/**
	 * The login finished without banners, so the chain continues via onBannerRequestDone and then the
	 * plans.
	 */
	@Override
	public void onBannersMissing() {
		Logger.error(TAG, "Account connection manager done with no banners, requesting banners");
		SpApiClient.getInstance().requestBanners(SpMainUiActivity.this);
	}

	@Override
	public void onLoginFailed(ResponseCode responseCode) {
		// Cancels the timer first, so a fired watchdog suppresses the error dialog.
		connectionHelper.cancelTimer();
		if (connectionHelper.isAnrFired()) return;
		Runnable runnable;
		Logger.debug(TAG, "onConnectionFailed: connectionResult = " + responseCode.toString());
		// Maps codes to messages. NO_DATA, SYSTEM_ERROR and OTHER show the contact-support text.
		// TOO_MANY_DEVICES and USERNAME_PASSWORD_MISMATCH show the unhandled-exception text.
		// LICENSE_EXPIRED shows the license text. Every dialog offers "talk to us", which sends a
		// support email and finishes, or "ok", which only finishes.
		switch (responseCode) {
			case NO_DATA:
			case SYSTEM_ERROR:
			case OTHER:
				runnable = new Runnable() {
					@Override
					public void run() {
						// Skips the dialog when the activity is already finishing, since a dialog
						// cannot be shown in a window that is going away.
						if (!SpMainUiActivity.this.isFinishing()) {
							ActionDialog mDialog;
							mDialog = ActionDialog.getInstance(SpMainUiActivity.this);
							mDialog.setDialogTitle(getString(StringResources.sign_in_failed_title));
							mDialog.setMessage(getString(StringResources.general_error_contact_support));
							mDialog.setPositiveText(getString(StringResources.talk_to_us));
							mDialog.setPositiveButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppUtils.sendSupportEmail(null, SpMainUiActivity.this);
									finish();
								}
							});
							mDialog.setNegativeText(getString(StringResources.ok));
							mDialog.setNegativeButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							mDialog.show();
						}
					}
				};
				break;
			case TOO_MANY_DEVICES:
			case USERNAME_PASSWORD_MISMATCH:
				runnable = new Runnable() {
					@Override
					public void run() {
						if (!SpMainUiActivity.this.isFinishing()) {
							ActionDialog mDialog;
							mDialog = ActionDialog.getInstance(SpMainUiActivity.this);
							mDialog.setDialogTitle(getString(StringResources.sign_in_failed_title));
							mDialog.setMessage(getString(StringResources.caught_unhandled_exception_notification_text));
							mDialog.setPositiveText(getString(StringResources.talk_to_us));
							mDialog.setPositiveButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AppUtils.sendSupportEmail(null, SpMainUiActivity.this);
									finish();
								}
							});
							mDialog.setNegativeText(getString(StringResources.ok));
							mDialog.setNegativeButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
							mDialog.show();
						}
					}
				};
				break;
			case LICENSE_EXPIRED:
				runnable = new Runnable() {
					@Override
					public void run() {
						if (!SpMainUiActivity.this.isFinishing()) {
							ActionDialog mDialog;
							mDialog = ActionDialog.getInstance(SpMainUiActivity.this);
							mDialog.setDialogTitle(getString(StringResources.sign_in_failed_title));
							mDialog.setMessage(getString(StringResources.license_expired));
							mDialog.setPositiveText(getString(StringResources.talk_to_us));
							mDialog.setPositiveButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only this branch dismisses the dialog explicitly before
									// sending the email and finishing.
									ActionDialog.getInstance(SpMainUiActivity.this).dismiss();
									AppUtils.sendSupportEmail(null, SpMainUiActivity.this);
									finish();
								}
							});
							mDialog.setNegativeText(getString(StringResources.ok));
							mDialog.setNegativeButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ActionDialog.getInstance(SpMainUiActivity.this).dismiss();
									finish();
								}
							});
							mDialog.show();
						}
					}
				};
				break;
			// Any other code returns here, so runOnUiThread is never handed an unassigned
			// runnable.
			default:
				return;
		}
		// The callback may arrive off the main thread; runOnUiThread runs the dialog code on the
		// UI thread, either at once or posted.
		runOnUiThread(runnable);
	}

	@Override
	public void onRegistrationFailed(RegistrationError registrationError) {
		switch (registrationError) {
			// Only the no-connectivity error shows a dialog; every other registration error is
			// ignored here.
			case NO_CONNECITIVITY:
				AppUtils.showNoConnectionDialog(SpMainUiActivity.this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoginStarted() {
		Logger.error(TAG, "Account connection manager started the guest register flow");
		// Schedules the watchdog before the fired check. If it has already fired, the buttons stay
		// as they are and no progress bar appears.
		showProgress();
		if (connectionHelper.isAnrFired()) return;
		if (registerButton != null) {
			registerButton.setVisibility(View.INVISIBLE);
		}
		if (loginButton != null) {
			loginButton.setVisibility(View.INVISIBLE);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFacebookLoginCancelled() {
		// Cancelling first ensures that a fired watchdog keeps the screen as it is and does not
		// restore the buttons.
		connectionHelper.cancelTimer();
		if (connectionHelper.isAnrFired()) return;
		// Restores the buttons and hides the progress bar, undoing onLoginStarted.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (registerButton != null) {
					registerButton.setVisibility(View.VISIBLE);
				}
				if (loginButton != null) {
					loginButton.setVisibility(View.VISIBLE);
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void showDialog(Dialog dialog) {
		// Dialogs are recorded only when the list exists; when it is null the call does nothing.
		if (dialogs != null) {
			dialogs.add(dialog);
		}
	}
}
