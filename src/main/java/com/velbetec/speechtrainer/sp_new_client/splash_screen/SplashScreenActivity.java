/*
 * Splash screen that decides how the app starts. onResume checks connectivity on a background
 * task; if connected, it reads credentials from the intent, starts cycling progress texts and
 * routes. Routing chooses one of three paths: guest sign-in when there are no credentials and the
 * user is not logged in, the login flow when a preference asks for it, or authentication on a
 * background task. A successful authentication requests banners, then purchase plans, then product
 * details, and opens the main flow. Failures show dialogs, and an LMS refusal resets the account
 * and routes again. The username and password fields and the authenticating flag are shared across
 * these steps.
 */
package com.velbetec.speechtrainer.sp_new_client.splash_screen;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.event.EventName;
import app.analytics.event.ParamKey;
import app.purchase.LmsException;
import app.telemetry.ClientInfo;
import app.telemetry.Logger;
import app.ui.dialog.ActionDialog;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.LogExporter;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.audio.ProductDetailsLoader;
import com.velbetec.speechtrainer.license2.SyncApi;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.sp_base.web.BannersListener;
import com.velbetec.speechtrainer.sp_base.web.PurchasePlansListener;
import com.velbetec.speechtrainer.sp_base.web.SpApiClient;
import com.velbetec.speechtrainer.sp_new_client.push.GcmRegistrationHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.BeforeLoggedInActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public abstract class SplashScreenActivity extends BeforeLoggedInActivity implements BannersListener, PurchasePlansListener
{

    /**
     * Filled in onCreate; progressUpdater indexes into it, so it has to be set before onResume
     * posts the updater.
     */
    private String[] progressTexts;

    /**
     * Key of a boolean in the default shared preferences; when that boolean is true, routing opens
     * the login flow instead of authenticating.
     */
    public static String SHOW_LOGIN_EXTRA = "com.velbetec.speechtrainer.sp.main.SHOW_LOGIN_KEY";

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    private TextView progressText;
    private Handler handler;
    /**
     * Index of the next progress text. It starts at 0 and is only incremented, so once every text
     * has been shown, later posts of the updater do nothing.
     */
    private int progressIndex = 0;

    private String username, password;

    /**
     * loadIntentCredentials routes only while this is false; onCreate and openLoginScreen clear
     * it.
     */
    private boolean authInProgress;
    private Bundle savedInstanceState;
	
    /**
     * Taken once per class load from SpUiActivityBase.nextRequestCode() and returned by
     * getRequestCode, so every instance shares the same value.
     */
    private static int themeId = SpUiActivityBase.nextRequestCode();

    private LoginManager activityResultHandler;

    /**
     * Shows one text every 800 ms until the array runs out. With four texts, they appear at 800,
     * 1600, 2400 and 3200 ms after the first post, and then the updater stops re-posting itself.
     */
    private final Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (progressIndex < progressTexts.length)
            {
                if(progressText!=null)
                    progressText.setText(progressTexts[progressIndex]);
                progressIndex++;
                handler.postDelayed(this, 800);
            }
        }
    };

    /**
     * Guards authenticate against running twice at once; set on entry and cleared in its finally
     * block.
     */
    private boolean authenticating;

    /**
     * Outcome of the background connectivity check in onResume; onPostExecute maps each value to a
     * dialog or to routing.
     */
    private enum ConnectionCheckResult
    {
        NO_CONNECITIVITY, NO_DNS, OK
    }

    /**
     * The ordinals serve as activity request codes (CREDENTIALS 0, MAIN 1), so reordering the
     * constants changes the codes sent to the flows.
     */
    protected enum ActivityRequestCode
    {
        CREDENTIALS_REQUEST_CODE, MAIN_REQUEST_CODE
    }


    /**
     * Copies the username and password extras into fields that needsSignIn and authenticate read.
     * It then starts the progress texts and routes, unless authInProgress is set.
     */
    private void loadIntentCredentials()
    {
        username = getIntent().getStringExtra("com.velbetec.speechtrainer.sp.USERNAME_KEY");
        password = getIntent().getStringExtra("com.velbetec.speechtrainer.sp.PASSWORD_KEY");
        if (!authInProgress)
        {
            handler.postDelayed(progressUpdater, 800);
            routeToNextScreen();
        }
    }

    /**
     * A null exception skips the log entry, so only the mail intent is sent; the no-connectivity
     * dialog relies on this.
     */
    final void sendErrorReport(Exception e)
    {
        if (e != null)
        {
            final String st = AppUtils.getStackTraceString(e);
            // LMS refusals also log the error code. Appending "" turns a null code or message into
            // the text "null" before formatting.
            if (e instanceof LmsException)
                Logger.error(TAG, "LMS refused authentication:\nError Code - %s\nException Message -%s\nStack Trace - %s", ((LmsException)e).getErrorCode() + "",
                        e.getMessage() + "", st);
            else
                Logger.error(TAG, "Authentication Failed:\n Exception Message -%s\nStack Trace - %s", e.getMessage() + "", st);
        }
        final ClientInfo ci = TrainerApplication.getPlatformInfo();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.feedback_emails));

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(StringResources.problem_subject) + " "
                + getString(StringResources.support_subject, getText(StringResources.app_name), TrainerApplication.getPlatformInfo().getVersionName(), "Android", String.valueOf(ci.getVersionCode())));
        // The body starts with blank lines for the user to type in, followed by the account's
        // profile image URL and the device info.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + TrainerApplication.getTrainingSession().getAccount().getProfileImageUrl() + "\n" + TrainerApplication.getDeviceInfo());
        // The exported log file is attached through a provider URI, so the mail app can read it.
        intent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getShareUri(LogExporter.exportLogFile(this), this));
        startActivity(intent);
    }

    /**
     * Runs on a background task started by routeToNextScreen. It sends the credentials and push
     * token, loads cached banners and plans, and starts the banner request. Any exception becomes
     * a dialog or, for LmsException, a reroute; success continues in onAuthenticated.
     */
    private void authenticate()
    {
        if (authenticating)
            return;
        authenticating = true;

        // Connectivity is read before the attempt, so each catch block can choose between the
        // connection-error dialog and the no-connectivity dialog.
        final boolean hasInternetConnection = AppUtils.hasInternetConnection(getApplicationContext());

        final SyncApi syncApi = TrainerApplication.getTrainingSession();

        boolean authenticated = false;

        String regId = null;
        // Without Play services regId stays null, and setToken receives null.
        if (TrainerApplication.isPlayServicesAvailable())
        {
            {
                final GcmRegistrationHelper gcmRegistrationHelper = new GcmRegistrationHelper(getApplicationContext());
                regId = gcmRegistrationHelper.getRegistrationId();
                // If there is no regid lets try to fetch one
                if (regId == null || regId.isEmpty())
                    regId = gcmRegistrationHelper.registerWithGcm(getApplicationContext());
            }
        }

        // The session id is a credential, so only whether it is set goes to the log.
        final Object sessionId = syncApi.getAccount().getLocale();
        Logger.info(TAG, "\n*****************  LMS Session ID  *****************\n  %s  \n", sessionId == null ? null : "<hidden>");

        Logger.info(TAG, "\n*****************  Authenticating  *****************\n");
        Logger.info(TAG, "\n*****************  RegId  *****************\n  %s  \n", regId);

        try
        {
            TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscSplashScreenLoaded, ParamKey.LoginAttemptEmail.toString(), 1L);

            // Credentials and token are set before isLoggedIn and fetchResponse, which are the
            // calls that can throw.
            syncApi.setCredentials(username, password);
            syncApi.setToken(regId);
            syncApi.isLoggedIn();
            syncApi.fetchResponse();

            // Always try to load the banners from the cache
            final String bannerListMetadata = TrainerApplication.getPreferenceStore().getString(CacheKey.BANNER_LIST_METADATA);
            // Cached banner metadata is applied before the network request, so the app has banners
            // even when requestBanners fails.
            if (bannerListMetadata != null)
                 TrainerApplication.setBannerMetadata(BannerListMetadata.fromString(bannerListMetadata));

            final String purchasePlans = TrainerApplication.getPreferenceStore().getString(CacheKey.PURCHASE_PLANS);
            if (purchasePlans != null)
                TrainerApplication.setPurchasePlan(PurchasePlan.fromString(purchasePlans));

            // The banners' onBannerRequestDone then requests purchase plans, and the plans' onSuccess
            // loads product details.
            SpApiClient.getInstance().requestBanners(this);

            // Reached only when every call above returned without throwing.
            authenticated = true;

        }
        catch (IOException e)
        {
            // IOException, SAXException and any other Exception are handled the same way; only
            // LmsException goes through handleLmsRefusal.
            if (hasInternetConnection)
                showConnectionError(e, true);
            else
                showNoConnectivityDialog();
        }
        catch (LmsException e)
        {
            // Resets the account and routes again, so this can lead to guest sign-in or to another
            // authenticate call.
            handleLmsRefusal(e);
        }
        catch (SAXException e)
        {
            if (hasInternetConnection)
                showConnectionError(e, true);
            else
                showNoConnectivityDialog();
        }
        catch (Exception e)
        {
            if (hasInternetConnection)
                showConnectionError(e, true);
            else
                showNoConnectivityDialog();
        }
        finally
        {
            // Cleared before onAuthenticated runs, so a later route can start a new attempt.
            authenticating = false;
        }

        // Both outcomes release the recognizer channel.
        if (authenticated)
        {
            onAuthenticated();
            RecognizerChannelProvider.releaseChannel();
        }
        else
        {
            RecognizerChannelProvider.releaseChannel();
        }
    }

    /**
     * Still runs on authenticate's background thread. It stores the credentials, starts loading
     * purchase plans, initializes the session on the UI thread, and then opens the main flow or
     * the no-connectivity dialog.
     */
    private void onAuthenticated()
    {
        Logger.debug(TAG, "Authentication done.");

        final User user = TrainerApplication.getTrainingSession().getAccount();
        // Saves the credentials only when both are non-empty. With username "a" and an empty
        // password, nothing is stored.
        if (!(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)))
        {
            user.updateAccount(username, password, false);
            // Blanks the extras and the fields, so a later onResume reads empty strings;
            // needsSignIn then depends only on user.isLoggedIn().
            getIntent().putExtra("com.velbetec.speechtrainer.sp.USERNAME_KEY", "").putExtra("com.velbetec.speechtrainer.sp.PASSWORD_KEY", "");
            password = "";
            username = "";
        }
        // Plans load in the background with this activity as the listener, so onSuccess or
        // onFailure is called when loading ends.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(final Void... params)
            {
                TrainerApplication.getDataStore().loadPurchasePlans(SplashScreenActivity.this);
                return null;
            }
        }.execute();
        
        // Session initialization is posted to the UI thread, while the rest of this method goes on
        // running on the background thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                TrainerApplication.getTrainingSession().initialize(getApplicationContext());
            }
        });
        TrainerApplication.configureAnalytics();

        // Connectivity is checked again, because it may have dropped while authenticating.
        if (!AppUtils.hasInternetConnection(getApplicationContext()))
            showNoConnectivityDialog();
        else
            openMainScreen();
    }

    /**
     * Creates an account keyed by the device id on a background task. onPostExecute then routes
     * again on success or shows an error dialog that sends a report and finishes.
     */
    private void attemptGuestSignIn()
    {
        new AsyncTask<Void, Void, Exception>()
        {
            private String errorMessage = null;

            @Override
            protected Exception doInBackground(final Void... params)
            {
                final SyncApi syncApi = TrainerApplication.getTrainingSession();
                // The device id is used as both identifying arguments to createRecord, with an
                // empty third string.
                final String email = TrainerApplication.getPlatformInfo().getDeviceId();
                final String pair = "";
                try
                {
                    syncApi.createRecord(email, email, pair, true);
                }
                catch (final IOException e)
                {
                    Logger.errorWithThrowable(TAG, "Connection error:", e);
                    errorMessage = getString(StringResources.error_unable_to_connect);
                    return e;
                }
                catch (final LmsException e)
                {
                    // LMS error code 4 maps to the user_already_exists text and 10001 to the
                    // too-many-devices text; any other code uses the exception's own message.
                    if (e.getErrorCode() == 4)
                        errorMessage = getString(StringResources.user_already_exists, getString(StringResources.support_email));
                    else if (e.getErrorCode() == 10001)
                        errorMessage = getString(StringResources.sign_in_failed_too_many_devices_body);
                    else
                        errorMessage = e.getLocalizedMessage();
                    return e;
                }
                catch (final SAXException e)
                {
                    Logger.errorWithThrowable(TAG, "Response parse error:", e);
                    errorMessage = getString(StringResources.error_can_not_understand_server_response);
                    return e;
                }
                // Success leaves errorMessage null, and onPostExecute uses that to choose the
                // success path.
                return null;
            }

            @Override
            protected void onPostExecute(final Exception e)
            {
                // Recorded whether the attempt succeeded or failed.
                TrainerApplication.getPreferenceStore().putBooleanForKey("sign_in_attempted", true);
                if (AppUtils.hasInternetConnection(getApplicationContext()))
                {
                    // On success the user alias is set to the guest name, and routing runs again,
                    // re-evaluating needsSignIn.
                    if (errorMessage == null)
                    {
                        TrainerApplication.getAppConfig().setUserAlias(getString(StringResources.guest_user));
                        routeToNextScreen();
                    }
                    else
                    {
                        final SplashScreenActivity activityContext = SplashScreenActivity.this;
                        DialogHelper.showAlertWithListener(activityContext, activityContext.getString(StringResources.sign_in_failed_title), errorMessage, -1, new DialogHelper.DialogResultListener()
                        {
                            @Override
                            public void onResult(final int modifiedFlags)
                            {
                                // Dismissing the alert sends a report carrying the sign-in
                                // exception and closes the splash screen.
                                sendErrorReport(e);
                                finish();
                            }
                        });
                    }
                }
                else
                {
                    showNoConnectivityDialog();
                }
            }

            @Override
            protected void onPreExecute()
            {
                TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscSplashScreenLoaded, ParamKey.NoLoginGUest.toString(), 1L);

            }
        }.execute();
    }

    /**
     * Can be called from a background thread; the dialog itself is posted to the UI thread.
     */
    private void showConnectionError(final Exception e, final boolean maybeDnsError)
    {
        Logger.infoWithThrowable(TAG, "Error connecting to LMS:", e);

        // When the failure may be a DNS problem, a fixed address is stored under CacheKey.IPS.
        if (maybeDnsError)
            TrainerApplication.getPreferenceStore().putString(CacheKey.IPS, "http://203.0.113.10");

        final String errorTitle = getString(StringResources.sign_in_failed_title);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        String title = errorTitle;
        // The title turns into the connection-problem title only when there is no active,
        // connected network; the message is the no-network text in both cases.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
        {
            title = getString(StringResources.error_connection_problem_title);
        }
        final String message = getString(StringResources.no_network_error_message);

        runOnUiThread(new ConnectionErrorDialog(this, title, message, e));
    }

    /**
     * Called from loadIntentCredentials, from guest sign-in success and from handleLmsRefusal.
     */
    private void routeToNextScreen()
    {
        // With empty credentials and a user who is not logged in, it takes guest sign-in;
        // otherwise a background task picks the login flow or authenticate.
        if (needsSignIn())
        {
            attemptGuestSignIn();
        }
        else
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    // Runs off the UI thread, so authenticate's network calls do not block the UI.
                    final boolean showLoginScreen = shouldShowLoginScreen();
                    if (showLoginScreen)
                    {
                        openLoginScreen();
                    }
                    else
                        authenticate();
                    return null;
                }
            }.execute();

        }
    }

    @Override
    protected String getScreenName()
    {
        return "Splash Screen";
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the LoginManager only when the field is set.
        if (this.activityResultHandler != null)
            this.activityResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The exit is tracked after super.onBackPressed(), with the same event that
        // onUserLeaveHint sends.
        TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.ClickBackOrHomeToExitSpalshScreen, "1", null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.zoom_in, 0);

        this.savedInstanceState = savedInstanceState;

        authInProgress = false;
        ImageView progress = (ImageView) findViewById(ViewIds.splash_progress);

        // The view's background must be an AnimationDrawable, or the cast throws.
        if (progress != null)
            ((AnimationDrawable) progress.getBackground()).start();

        progressText = (TextView) findViewById(ViewIds.progress_text);
        handler = new Handler();
        // Texts are loaded here, before onResume can post progressUpdater.
        progressTexts = getResources().getStringArray(R.array.splash_progress_texts);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs the connectivity check on every resume, off the UI thread, and acts on the result
        // in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, ConnectionCheckResult>()
        {
            protected ConnectionCheckResult doInBackground(Void... args)
            {
                boolean connected = AppUtils.hasInternetConnection(getApplicationContext());
                if (!connected)
                {
                    return ConnectionCheckResult.NO_CONNECITIVITY;
                }
                // Not connected yields NO_CONNECITIVITY above, which shows the no-connectivity
                // dialog; connected yields OK here.
                return ConnectionCheckResult.OK;
            }

            protected void onPostExecute(ConnectionCheckResult result)
            {
                switch (result)
                {
                    case NO_CONNECITIVITY:
                        showNoConnectivityDialog();
                        break;

                    case NO_DNS:
                        showConnectionError(new IOException("Could not resolve dns ip. Check the log file for more details.\n"), true);
                        break;

                    case OK:
                        // Only a connected device reads the intent credentials and routes onward.
                        loadIntentCredentials();
                        break;
                }
            }
        }.execute();
    }


    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Leaving through Home tracks the same event as Back.
        TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.ClickBackOrHomeToExitSpalshScreen, "1", null);
        super.onUserLeaveHint();
    }

    /**
     * Starts the Login flow for a result with code 0, which comes back through onActivityResult.
     */
    protected void openLoginScreen()
    {
        this.authInProgress = false;

        FlowManager.getInstance().
                initiateFlow("Login").
                startForResult(this, ActivityRequestCode.CREDENTIALS_REQUEST_CODE.ordinal());

    }

    /**
     * Starts the Main flow for a result with code 1; it is called from onAuthenticated on the
     * background thread.
     */
    protected void openMainScreen()
    {
        FlowManager.getInstance().
                initiateFlow("Main",true).
                startForResult(this, ActivityRequestCode.MAIN_REQUEST_CODE.ordinal());
    }


    /**
     * True only when at least one credential is empty and the account is not logged in. A username
     * and password from the intent skip guest sign-in, even for a logged-out user.
     */
    protected boolean needsSignIn()
    {
        User user = TrainerApplication.getTrainingSession().getAccount();
        boolean needsSignIn = (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) && !user.isLoggedIn();
        return needsSignIn;
    }

    protected boolean shouldShowLoginScreen()
    {
        // If the preference is missing, it reads as false, and routing then authenticates.
        boolean showLoginScreen = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(SHOW_LOGIN_EXTRA, false);
        Logger.info(TAG, "Should show Login screen: " + showLoginScreen);
        return showLoginScreen;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.splash_layout;
    }

    /**
     * Logs the error and posts the dialog to the UI thread, so callers on background threads can
     * use it. Both buttons finish the activity; talk-to-us first sends a report with no exception.
     */
    private void showNoConnectivityDialog()
    {
        Logger.error(TAG, "@@@@@ Important - User has no connectivity, the application will terminate @@@@@");
        final String title = getString(StringResources.error_connection_problem_title);
        final String message = getString(StringResources.no_network_error_message);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final ActionDialog dialog = ActionDialog.getInstance(SplashScreenActivity.this);
                dialog.setDialogTitle(title);
                dialog.setMessage(message);
                dialog.setPositiveText(getString(StringResources.talk_to_us));
                dialog.setPositiveButton(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        sendErrorReport(null);
                        finish();
                    }
                });
                dialog.setNegativeText(getString(StringResources.ok));
                dialog.setNegativeButton(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected String getLogTag() {
        // Returns the runtime class name, so each subclass logs under its own tag, while TAG stays
        // fixed to this class.
        return this.getClass().getName();
    }
    @Override
    protected int getRequestCode() {
        return themeId;
    }
    /**
     * Called when the LMS refuses authentication. It records the failed attempt, resets the
     * account, logs out of Facebook, clears the password and routes again.
     */
    private void handleLmsRefusal(final LmsException e)
    {
        // The value 0 marks the failed attempt; authenticate tracks the same event with 1 when it
        // starts.
        TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscSplashScreenLoaded, ParamKey.LoginAttemptEmail.toString(), 0L);

        final SyncApi syncApi = TrainerApplication.getTrainingSession();
        final User user = syncApi.getAccount();
        user.reset();
        FacebookHelper.logout();

        // With the password empty, routing takes guest sign-in if user.isLoggedIn() is false after
        // the reset; otherwise it goes to the login flow or authenticate.
        password = "";
        getIntent().putExtra("com.velbetec.speechtrainer.sp.PASSWORD_KEY", "");

        routeToNextScreen();
    }
	
    /**
     * Called once purchase plans are loaded. It collects each plan's biller id in order and starts
     * ProductDetailsLoader with them; two plans give a list of two ids.
     */
    @Override
	public void onSuccess(){
        Logger.debug(TAG,"onPurchasePlansRequestDone: completed");
        List<String> productIds = new ArrayList<>();
        List<Plan> tempListOfPlans = TrainerApplication.getPurchasePlan().getPlans();

        for (int i=0;i<tempListOfPlans.size();i++)
        {
            Logger.error(TAG, "onPurchasePlansRequestDone: plan list item: " + tempListOfPlans.get(i).getBillerPlanId());
            productIds.add(tempListOfPlans.get(i).getBillerPlanId());
        }

        ProductDetailsLoader productDetailsLoader = new ProductDetailsLoader(SplashScreenActivity.this.getApplicationContext(),productIds);
        productDetailsLoader.start();
	}

	@Override
	public void onBannerRequestDone() {
        Logger.debug(TAG,"onBannerRequestDone: will get the purchase plans");
        SpApiClient.getInstance().requestPurchasePlans(this, this);
	}

	@Override
	public void onFailure() {
        Logger.debug(TAG,"onPurchasePlansRequestFailed");
	}

    @Override
    public void onBannerRequestFailed() {
        Logger.debug(TAG,"onBannerRequestFailed");
    }

}
