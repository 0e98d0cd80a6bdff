/*
 * Builds and holds the app's shared objects for the whole process. onCreate creates them in a
 * fixed order and stores them in static fields, and the static getters hand them out. Several
 * steps depend on earlier ones: the preference store comes before the ad id is read, the database
 * before the repositories that wrap it, the repositories before unit data is initialized, and
 * appConfig before analytics and the default language. onCreate also binds the downloader service,
 * starts AppInitThread with this object as its callback, and checks for a version change. The
 * restart Runnable it stores is what runRestart and resetApp later run.
 */
package com.velbetec.speechtrainer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.audio.AudioInputWorker;
import com.velbetec.speechtrainer.branding.AppBranding;
import com.velbetec.speechtrainer.permissions.OnboardingScreenIntents;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.database.TrainerDatabase;
import com.velbetec.speechtrainer.scores.sqlite.SqliteScoresRepository;
import com.velbetec.speechtrainer.client.sqlite.repository.SqliteUserRepository;
import com.velbetec.speechtrainer.scores.sqlite.UnitsDataRepository;
import com.velbetec.speechtrainer.scores.sqlite.DefaultUnitsDataStore;
import com.velbetec.speechtrainer.config.ActivityLauncher;
import com.velbetec.speechtrainer.screen.ScreenScaler;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.UnitStore;
import com.velbetec.speechtrainer.downloadmanager.DownloadController;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.entities.Shop;
import com.velbetec.speechtrainer.license2.LmsConnector;
import com.velbetec.speechtrainer.license2.SyncApi;
import com.velbetec.speechtrainer.netquality.NetworkMonitor;
import com.velbetec.speechtrainer.netquality.NetworkQualityMonitor;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.storage.db.DatabaseHelper;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.sp_base.entities.SignalStrengthListener;
import com.velbetec.speechtrainer.sp_new_client.splash_screen.SplashScreenActivity;
import com.velbetec.speechtrainer.storage.KeyValueStore;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.user.api.UserRole;
import com.velbetec.speechtrainer.util.AppUtils;
import app.analytics.AnalyticsHub;
import app.analytics.AnalyticsTracker;
import app.ads.interstitial.InterstitialAdFactory;
import app.fileserver.LocalFileServer;
import app.flow.FlowManager;
import app.log.tags.LogTagNames;
import app.log.tags.AppLogKt;
import app.purchase.LmsConfig;
import app.telemetry.ClientInfo;
import app.telemetry.LogcatListener;
import app.telemetry.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Supports initialization of common app stuff (services, etc.)
 */
public class TrainerApplication extends Application implements AppInitThread.InitCallback {
    private static final String SP_APP_TAG = "SP_ST APP";
  private static final Random random = new Random();
  private static SignalStrengthListener phoneStateListener;
  private static TelephonyManager telephonyManager;
  /**
   * Computed once, when the class loads, from the default time zone's offset at that moment; it
   * does not follow later time zone or daylight-saving changes.
   */
  private static final long timezoneOffsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis());
  private static LocalFileServer localFileServer;
  /**
   * Null until initCounters runs or onCreate reaches its last lines; getCounter and
   * incrementCounter call containsKey on it and throw NullPointerException before then.
   */
  public static HashMap<String, Integer>        counters = null;
   private static boolean playServicesAvailable = false;
  private static ActivityLauncher uiTestRunner = ActivityLauncher.INSTANCE;
  private static BannerListMetadata bannerMetadata;
  private static PurchasePlan purchasePlan;

  private static TrainerApplication instance = null;
  private static IntentProvider intentsProvider;

  protected static KeyValueStore preferenceStore;
  protected static ClientInfo deviceInfo;

  private static Shop shop;
  private static String startupLanguage;


    protected static User unitsService;

  protected static UnitStore unitDataSource;

  protected static SessionStore contentProvider;

  /**
   * Returned by getRestartHandler; the restart that runRestart performs uses restartAction
   * instead.
   */
  public static Runnable restartHandler = null;
  private static Runnable restartAction;

  protected static DatabaseHelper database;

  private static NetworkMonitor networkMonitor;

  private static SyncApi trainingSession;

  private static PreferenceAppSettings appConfig;

  protected static AnalyticsTracker analyticsTracker;

  private static AudioInputWorker audioInput;

  private static DownloadController downloaderService;

  private static AppBranding dataStore;

  private static AppInitThread initThread;

  private boolean downloaderBound;

    /**
     * Receives the bind made in bindDownloaderService and keeps the service object for
     * getDownloaderService and restartDownloadService.
     */
    protected ServiceConnection downloaderConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Logger.debug(LogTagNames.DOWNLOADER_SERVICE_TAG, "onServiceConnected");
            // Set on any connection, even when the binder is not the expected type and
            // downloaderService stays unset.
            downloaderBound = true;
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            if (service instanceof DownloaderService.LocalBinder) {
                final DownloaderService.LocalBinder binder = (DownloaderService.LocalBinder) service;
                downloaderService = binder.getService();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Leaves downloaderService and downloaderBound as they were, so the last service
            // reference stays reachable after a disconnect.
            Logger.debug(LogTagNames.DOWNLOADER_SERVICE_TAG, "onServiceDisconnected");
        }

    };

  public static long getUptimeMillis() {
      // Subtracts the fixed zone offset from epoch milliseconds; with an offset of +2 hours
      // (7,200,000 ms) the result is 7,200,000 less than System.currentTimeMillis().
      return System.currentTimeMillis() - timezoneOffsetMs;
  }


  public static DownloadController getDownloaderService() {
      return downloaderService;
  }

    public static LocalFileServer getLocalFileServer() {
      return localFileServer;
  }

    public static SyncApi getTrainingSession() {
      return trainingSession;
  }

  public static NetworkMonitor getNetworkMonitor() {
      return networkMonitor;
  }

  public static Runnable getRestartHandler() {
      return restartHandler;
  }

  public static PurchasePlan getPurchasePlan() {
      // A missing plan is only logged; callers still receive null.
      if (purchasePlan == null)
          Logger.error("SP_ST APP", "getPurchasePlan: mPurchasePlan == NULL");
      return purchasePlan;
  }

  public static int getCounter(String type) {
      // Returns -1 for a type that was never incremented, so -1 means "no count yet" rather than a
      // real count.
      if (counters.containsKey(type))
          return counters.get(type);
      else
          return -1;
  }

    public static SessionStore getContentProvider() {
      return contentProvider;
  }

  public Shop getShop() {
      // A missing shop or one in an error state is fetched again; a valid shop is reused as it is.
      if (shop == null || shop.isError()) {
          shop = Shop.getInstance();
          // When a startup language was set, it is saved to the shop, and load is not called.
          if (startupLanguage != null)
             applyLanguage(startupLanguage);
          else
            shop.load(getApplicationContext());
      }
      return shop;
  }

    /**
     * Builds a device information string containing the device brand, model, product, Android version and other build fields.
     *
     * @return device information string built from {@link Build#BRAND}, {@link Build#DEVICE}, {@link Build#DISPLAY}, {@link Build#ID}, {@link Build#MANUFACTURER},
     * {@link Build#MODEL}, {@link Build#PRODUCT}, {@link Build#TAGS}, {@link Build.VERSION#CODENAME}, {@link Build.VERSION#INCREMENTAL},
     * {@link Build.VERSION#RELEASE}, {@link Build.VERSION#SDK_INT}
     */
    public static String getDeviceInfo() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\nSome device information:");
        sb.append("\nBRAND:").append(Build.BRAND);
        sb.append("\nDEVICE:").append(Build.DEVICE);
        sb.append("\nBuild ID:").append(Build.DISPLAY);
        sb.append("\nchangelist number:").append(Build.ID);
        sb.append("\nMANUFACTURER:").append(Build.MANUFACTURER);
        sb.append("\nMODEL:").append(Build.MODEL);
        sb.append("\nPRODUCT:").append(Build.PRODUCT);
        sb.append("\nTAGS:").append(Build.TAGS);
        sb.append("\nVERSION.CODENAME:").append(Build.VERSION.CODENAME);
        sb.append("\nVERSION.INCREMENTAL:").append(Build.VERSION.INCREMENTAL);
        sb.append("\nVERSION.RELEASE:").append(Build.VERSION.RELEASE);
        sb.append("\nVERSION.SDK_INT:").append(Build.VERSION.SDK_INT);
        sb.append("\nThat's all I know.\n");
        return sb.toString();
    }

    public static UnitStore getUnitDataSource() {
        return unitDataSource;
    }

    public static User getUnitsService() {
        return unitsService;
    }


  private void restartAsync() {
      // The background step does nothing; the task only serves to call runRestart from
      // onPostExecute, which AsyncTask runs on the main thread after the current main-thread work,
      // such as onCreate, returns.
      new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
              return null;
          }


          @Override
          protected void onPostExecute(Void result) {
              runRestart();
          }
      }.execute();
  }

  private void applyLanguage(String language) {
      shop.save(language, getApplicationContext());
  }


  /**
   * @return singleton instance of this application
   */
  public static TrainerApplication getInstance() {
    // instance is assigned in onCreate after super.onCreate, so any call made before that point,
    // including from attachBaseContext, throws.
    if (instance==null) {
      AppLogKt.errorTagged(LogTagNames.LAUNCH_SCREEN_TAG, "Reference to ApplicationInstance has been requested before application had been initialized");
      throw new RuntimeException("Reference to ApplicationInstance has been requested before application had been initialized");
    }

    return instance;
  }

  public static IntentProvider getIntentsProvider() {
    // intentsProvider is created in onCreate right after the preference store; before that, this
    // throws instead of returning null.
    if (intentsProvider == null) {
      throw new IllegalStateException("IntentsProvider – one of key app components isn't initialized");
    }
    return intentsProvider;
  }

  public static boolean isFullyReady() {
    // Needs dataStore and unitsService, which onCreate creates; all three conditions must hold.
    return getDataStore().areAdsAllowed() &&
           getUnitsService().isSubscribed() &&
           isPlayServicesAvailable();
  }

  public static boolean isPlayServicesAvailable() {
      return playServicesAvailable;
  }

  private void logScreenSize() {
    Set<?> set = ScreenScaler.getScreenSpecifiers(this);
    AppLogKt.debugTagged(LogTagNames.UI_TAG, "Screen size specifies: " + set);
  }

  public static void clearDatabase() {
    database.onReady();
  }

  private void restartDownloadService() {
      try {
          // A running service is reset through the stored reference; otherwise it is bound again.
          // Any exception is logged with its stack trace, not thrown.
          if (DownloaderService.isServiceRunning()) {
              downloaderService.reset();
          } else {
              bindDownloaderService();
          }
      } catch (final Exception e) {
          Logger.error(LogTagNames.DOWNLOADER_SERVICE_TAG, "Exception in `restartDownloadService`. Stacktrace: %s", AppUtils.getStackTraceString(e));
      }
  }

  public static void initCounters() {
      counters = new HashMap<>();
  }

  public static void setBannerMetadata(BannerListMetadata bannerMetadata) {
      TrainerApplication.bannerMetadata = bannerMetadata;
  }

  public static void incrementCounter(String type) {
      // A type seen for the first time starts at 1; for example, two calls with "lesson" leave
      // counters.get("lesson") at 2.
      if (counters.containsKey(type)) {
          int count = counters.get(type);
          counters.put(type, count + 1);
      }
      else if (!counters.containsKey(type)) {
          counters.put(type, 1);
      }
  }

    public static void setPurchasePlan(PurchasePlan plan) {
        purchasePlan = plan;
        // A null plan is accepted but logged together with the current call stack, so the caller
        // can be traced.
        if (plan==null)
            Logger.error(SP_APP_TAG, "setPurchasePlan: setting mPurchasePlan to NULL! Calling stack: " + Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    /**
     * Check for a versionCode change and restart the app if the version changed
     */
    private void checkVersionUpgrade() {
        final SharedPreferences prefs = getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE);
        final int versionCodeFromPrefs = prefs.getInt("version_code_number", -43210);
        final int versionCodeFromBuild = deviceInfo.getVersionCode();

        // Restarts only when a version code was saved before and differs from the build's; for
        // example, stored 41 and build 42 schedules a restart, then 42 is saved.
        if (versionCodeFromPrefs != -43210 && versionCodeFromPrefs != versionCodeFromBuild) {

            String firstName = getTrainingSession().getAccount().getLastName();
            String user = getTrainingSession().getAccount().getUserName();
            // The values are written only when both are non-null and firstName, taken from the
            // account's last name, contains "@" and differs from the user name.
            if(firstName != null && user!= null  && firstName.contains("@")&& !firstName.equals(user)) {

                getPreferenceStore().putString(CacheKey.USER_NAME, firstName);
                getPreferenceStore().putString(CacheKey.PASSWORD, user);
            }
            // restartAsync defers the restart, so the version code below is still saved first.
            restartAsync();
        }

        // save the current version code
        prefs.edit().putInt("version_code_number", versionCodeFromBuild).commit();
    }

    public static void setStartupLanguage(String language) {
       startupLanguage = language;
    }

    public static void configureAnalytics() {
        // Reads the access token from the units service, so initServices must have run before this
        // is called.
        final String token = getUnitsService().getAccessToken();
        InterstitialAdFactory factory = new InterstitialAdFactory(token);
        FlowManager.getInstance().setAdProviderFactory(factory);
        // Interstitial ads are enabled only when ads are allowed, the user is subscribed and Play
        // services are available.
        FlowManager.getInstance().setInterstitialEnabled(isFullyReady());
    }

    public static void setPhoneStateListening(boolean start) {
        try {
            if (start) {
                // Starts or stops signal-strength updates to the shared listener; any failure,
                // including one from a missing telephony manager, is only logged.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception ex) {
            Logger.error(SP_APP_TAG, "Changing the phone state listener crasjed when trying to change state to %s",
                    start ? "running" : "not running");
        }
    }

    public static void startAudioInput() {
        // Stops any existing worker first, so at most one AudioInputWorker is recording through
        // this field.
        stopAudioInput();
        Logger.info(SP_APP_TAG, "Starting audio input....");
        audioInput = new AudioInputWorker();
        audioInput.startRecording();
    }

    private KeyValueStore createPreferenceStore() {
    // The store must be initialized with the context before getInstance can return it.
    KeyValueStore.init(getApplicationContext());
    return KeyValueStore.getInstance();
  }

  protected IntentProvider createIntentsProvider() {
    return new OnboardingScreenIntents(this);
  }

  public static void runRestart() {
      // restartAction is assigned near the end of onCreate; calling this before then throws
      // NullPointerException.
      restartAction.run();
  }

  public static void stopAudioInput() {
      Logger.info(SP_APP_TAG, "Stopping audio input....");
      if (audioInput != null) {
          audioInput.stopRecording();
      }
      // Cleared even when no worker existed, so the next getAudioInput starts a fresh one.
      audioInput = null;
  }

  private UserRole createUnitsStore() {
    return new DefaultUnitsDataStore(database);
  }

  private void unbindDownloaderService() {
      // Unbinds only while the service reports running, so no unbind is attempted when none is
      // active.
      if (DownloaderService.isServiceRunning()) {
          getApplicationContext().unbindService(downloaderConnection);
      }
  }

  private DatabaseHelper createDatabase() {
    Logger.debug(SP_APP_TAG, "createSqliteSingleton()");
    return new TrainerDatabase(getApplicationContext());
  }

  public static AnalyticsTracker getAnalyticsTracker() {
    return analyticsTracker;
  }

  public static ClientInfo getPlatformInfo() {
      return deviceInfo;
  }

  public static Random getRandom() {
      return random;
  }

  public static AudioInputWorker getAudioInput() {
      // Starts recording on first access, so calling the getter can begin audio capture.
      if (audioInput == null) {
          startAudioInput();
      }
      return audioInput;
  }

  public static BannerListMetadata getBannerMetadata() {
      return bannerMetadata;
  }


    public static AppBranding getDataStore() {
      return dataStore;
  }

  public static KeyValueStore getPreferenceStore() {
        return preferenceStore;
    }

  public static AppSettings getAppConfig() {
      return appConfig;
  }

  @Override
    protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // MultiDex must be installed here, before onCreate, so that classes from secondary dex files
      // can load.
      MultiDex.install(this);
      getApplicationContext();
    }


    protected void setDefaultLanguage() {
      String def_lang = getString(StringResources.default_starting_language);
      // The default applies only when the resource is non-empty, app config exists and no
      // translation locale was stored, so a user's choice is never overwritten.
      if (def_lang != null && def_lang.length() > 0) {
         if (getAppConfig() != null) {
             String storedTranslation = getAppConfig().getStoredTranslationLocaleId();
             if (storedTranslation == null)
                getAppConfig().setTranslationLocaleId(def_lang);
         }
      }
    }

  protected void initServices() {
    // Every repository here wraps the database, so createDatabase must have run first.
    unitsService = createUnitsService();
    unitDataSource = createUnitDataSource();
    contentProvider = createContentProvider();
    createUnitsStore();
    trainingSession = createTrainingSession();
  }

    protected void initAnalytics(){
    // Needs preferenceStore, deviceInfo and appConfig, all created earlier in onCreate.
    String trackingId = getPreferenceStore().getString(CacheKey.SONY_APP_TRACKING_ID);
    AnalyticsHub.init(this, getPlatformInfo().getDeviceId(), trackingId, appConfig.isAnonymousStatisticsEnabled());
        analyticsTracker = AnalyticsHub.getInstance();
  }

  /**
   * Full reset the applications internal data resources
   * @param restart if true application will restart after refresh, otherwise it will only reset
   */
  public void resetApp(boolean restart){
      // Downloads are stopped and reset before the user data they may depend on is cleared.
      getDownloaderService().stop();
      getDownloaderService().reset();
      User units = getUnitsService();
      // Premium accounts keep their cached data but lose their credentials and user id (-1); other
      // accounts are fully reset and logged out of Facebook.
      if (units.isPremium()) {
          getUnitsService().updateAccount(null, null, true);
          getUnitsService().setUserId(-1L);
      } else {
          getUnitsService().reset();
          getUnitsService().clearCache();
          FacebookHelper.logout();
      }

      units.setNotificationsEnabled(false);
      File profileImage = new File(getAppConfig().getProfileImagePath());
      profileImage.delete();
      getAppConfig().setUserAlias(null);
      clearDatabase();
      initCounters();
      getUnitDataSource().clearAll();
      UnitProvider.getInstance().removeStoredUnits();
      getTrainingSession().clearCache(getApplicationContext());
      getPreferenceStore().putString(CacheKey.ACCOUNT_TYPE, AccountType.NONE.name());
        // Tells the splash screen to show the login screen on the next start.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(SplashScreenActivity.SHOW_LOGIN_EXTRA, true).apply();
      if (restart)
          runRestart();
    }

  public void restartApp(boolean isInterrupted) {
      // The flag is passed on as restart: true resets and relaunches the app, false only resets
      // it.
      resetApp(isInterrupted);
    }

  protected ClientInfo createDeviceInfo() {
      return new ApplicationConfig(getApplicationContext());
  }

  protected AppBranding createDataStore() {
      return new AppBranding(this);
  }

  @Override
  public void onCreate() {
      // Logs whether the logger was initialized before the Logcat listener is attached.
      Log.e(SP_APP_TAG, "The SpLog instance is null: " + Logger.isNotInitialized());
      Logger.setListener(new LogcatListener());

      phoneStateListener = new SignalStrengthListener();
      telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // Signal-strength listening starts before super.onCreate and before any other service in
      // this method is created.
      setPhoneStateListening(true);
      super.onCreate();

      TrainerApplication.instance = this;
    logScreenSize();

    // Launches the UI test activity only when the launcher reports one available;
    // getUiTestActivity returns null here unless overridden.
    if (uiTestRunner.isAvailable()) {
      uiTestRunner.launchActivity(this, getUiTestActivity());
    }

      DownloaderService.isServiceRunning();
      bindDownloaderService();


      TrainerApplication.preferenceStore = createPreferenceStore();
    TrainerApplication.intentsProvider = createIntentsProvider();

    playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;


    String adId = getPreferenceStore().getString(CacheKey.SONY_AD_ID);
    // A stored ad id is copied into FlowManager; when none is stored its ad id is left unchanged.
    if(adId!=null)
      FlowManager.adId = adId;

        AppLogKt.infoMessage("***** Starting " + getString(StringResources.app_name) + " (app_id: " + getString(StringResources.app_id) + "). " + getString(StringResources.copyright));

      // Get MCC and MNC:
      if (telephonyManager != null) {
          final String networkOperator = telephonyManager.getNetworkOperator().trim();
          // The operator string is split into a three-digit MCC and a remaining MNC, such as
          // "310260" into 310 and 260; the parsed numbers are not kept, and a parse failure is
          // only logged.
          if (networkOperator != null && networkOperator.length() > 4) {
              try {
                  Integer.parseInt(networkOperator.substring(0, 3));
                  Integer.parseInt(networkOperator.substring(3));
              } catch (final Exception e) {
                  Logger.error(SP_APP_TAG, "An error occured when trying to parse invalid mcc and mnc string from network operator %s", networkOperator);
              }
          }
      }

      deviceInfo = createDeviceInfo();

      dataStore = createDataStore();

      networkMonitor = new NetworkQualityMonitor(getApplicationContext());

    LmsConfig.setAppConfig(getPlatformInfo());

    Thread.UncaughtExceptionHandler currentExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    // The previous default handler is passed to CrashReporter, which then becomes the default for
    // every thread.
    Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(getBaseContext(), currentExceptionHandler));

    appConfig = createAppConfig();

    LmsConfig.setServerConfig(appConfig);

    // The tracker is static, so analytics is set up only the first time in a process.
    if (analyticsTracker == null) {
        initAnalytics();
    }

	  // Billing receives the analytics tracker, so initAnalytics must run first.
	  BillingServiceProvider.initialize(getApplicationContext(), analyticsTracker);
	  // Fortumo's payment status broadcasts go out under the app's own permission
	  BillingServiceProvider.get(getString(R.string.billing_service_id_fortumo))
	          .setExternalPermissions(getString(R.string.fortumo_payment_broadcast_permission));

      dataStore.registerUnitBuilders(getApplicationContext());

      try {
          // Left null if the server cannot be created, and getLocalFileServer() then returns null.
          localFileServer = new LocalFileServer();
      } catch (IOException e) {
          e.printStackTrace();
      }

    RecognizerChannelProvider.setContext(getApplicationContext());

    // Created before initServices, whose repositories all wrap it.
    database = createDatabase();

    initServices();

    // The database version logged here is a fixed 15, not one read from the database.
    Log.i(SP_APP_TAG, String.format("Current DB version is %d", 15));

      // UnitProvider is given unitDataSource, which initServices has just created.
      initUnitData();

      // The thread runs unit extraction, codec loading and sound loading off the main thread; it
      // reports a failing step through onInitFailed and can be stopped by onTerminate.
      initThread = new AppInitThread(TrainerApplication.this);
      initThread.start();

      // Must come after deviceInfo and trainingSession exist, since it reads both.
      checkVersionUpgrade();

      // Any restart started from checkVersionUpgrade runs only after onCreate returns, so this is
      // assigned in time.
      restartAction = new Runnable() {
          @Override
          public void run() {
              // Restart on the main thread: reset downloads, reload units and relaunch the launcher activity
              new Handler(getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                      restartDownloadService();
                      initUnitData();
                      Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
                      // Flags are set only when the package has a launch intent.
                      if (launchIntent != null) {
                          launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      }
                      startActivity(launchIntent);
                  }
              });
          }
      };

      getDataStore().registerFlowDefinitions(getApplicationContext());
      // Replaces any counts made before this point with an empty map.
      counters = new HashMap<>();
      // Runs after appConfig exists, which it checks before reading the stored translation.
      setDefaultLanguage();
  }




  /**
   * Retrieves the activity to be launched during the set up process.
   * Might be overridden in descendants to substitute the activity.
   */
  protected Class<?> getUiTestActivity() {
    AppLogKt.debugTagged(LogTagNames.UI_TAG, "No UI_tests_activity specified for this app. Method might be overridden in ancestors for other apps.");
    return null;
  }

  public SessionStore createContentProvider() {
    return new SqliteScoresRepository(database);
  }

  @Override
  public void onTerminate() {
      super.onTerminate();
      Logger.error("SP_ST APP", "***** Terminated *****");
      // Sets the init thread's running flag to false; it stops at its next check between steps.
      initThread.cancel();
      RecognizerChannelProvider.releaseChannel();
      stopAudioInput();
      unbindDownloaderService();
      try {
          // The file server is null when its creation failed, so it is closed only if it exists.
          if (localFileServer != null) localFileServer.close();
      } catch (IOException e) {
          e.printStackTrace();
      }
  }

  public UnitStore createUnitDataSource() {
    return new UnitsDataRepository(database);
  }

    protected PreferenceAppSettings createAppConfig() {
    return new PreferenceAppSettings(getApplicationContext());
  }

    protected void initUnitData() {
      UnitProvider.initialize(unitDataSource);
    }

    public User createUnitsService() {
        return new SqliteUserRepository(database);
    }

    protected SyncApi createTrainingSession() {
    return new LmsConnector();
  }

    @Override
    public void onInitFailed() {
    }

    public void bindDownloaderService() {
        Intent intent = new Intent(TrainerApplication.this, DownloaderService.class);
        // BIND_AUTO_CREATE creates the service when it is not running; downloaderService is set
        // once downloaderConnection receives the connection.
        bindService(intent, downloaderConnection, BIND_AUTO_CREATE);
    }
}
