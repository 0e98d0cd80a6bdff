/*
 * Implements InterstitialAdProvider on top of the Google Mobile Ads InterstitialAd. loadAd starts
 * a request with test devices added, unless an ad is already loading or loaded, and keeps only the
 * most recent callback. The shared AdListener reports a finished load to that callback, passing
 * this provider. show displays the ad only when it is loaded, and closing the ad runs the task set
 * through setOnCloseTask.
 */
package app.ads.interstitial;

import static app.log.tags.AppLogKt.infoTagged;
import static app.log.tags.AppLogKt.warnTagged;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.R;
import app.flow.TestDevices;
import app.log.tags.LogTagNames;
import app.tasks.CloseTask;

public class AdMobInterstitialAd implements InterstitialAdProvider {

  /**
   * Only the latest callback is kept, so earlier callers waiting on the same load are never
   * notified.
   */
  private InterstitialLoadedCallback loadedCallback;
  private InterstitialAd ad;
  private final Activity activity;

  private CloseTask closeTask;
  private CloseTask failTask;

  AdMobInterstitialAd(Activity activity) {
    this(activity, activity.getString(R.string.admob_unit_id_interstitial_ad));
  }

  AdMobInterstitialAd(Activity activity, String unitId) {
    this.activity = activity;

    ad = new InterstitialAd(activity);
    // Field initializers run before the constructor body, so listener is already set here even
    // though it is declared further down.
    ad.setAdListener(listener);
    // An empty unit id is only logged and is still passed to the ad.
    if (TextUtils.isEmpty(unitId))
      warnTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "AD ID is empty");
    ad.setAdUnitId(unitId);

  }

  private void loadNewAd(InterstitialLoadedCallback callback) {
    infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "loadNewAd called");
    AdRequest.Builder builder = new AdRequest.Builder();
    TestDevices.addTestDevices(activity, builder);
    AdRequest request=builder.build();
    // Stored before loadAd so that onAdLoaded finds this caller's callback.
    loadedCallback=callback;
    ad.loadAd(request);
  }


  @Override
  public void loadAd(InterstitialLoadedCallback callback) {
    infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "loadAd called");

    // While a load is in flight the new callback is stored, so it gets the result of the earlier
    // load.
    if (ad.isLoading()) {
      infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "isLoading is TRUE, returning");
      loadedCallback = callback;
      return;
    }
    // An ad that is already loaded is reported at once through the callback passed to this call,
    // which is stored first.
    if (ad.isLoaded()) {
      infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "isLoaded is true, calling mListener.onAdLoaded and then \u2013 returning");
      loadedCallback = callback;
      listener.onAdLoaded();
      return;
    }

    loadNewAd(callback);
  }


  @Override
  public void show() {
    infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "showAd() called, isLoaded = " + ad.isLoaded());
    // Calling show before a load finishes does nothing, so no close task runs either.
    if (ad.isLoaded()) {
      ad.show();
    }
  }

  @Override
  public void setOnCloseTask(CloseTask task) {
    infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "setOnClose task called");
    closeTask = task;
  }

  @Override
  public boolean isLoaded() {
    boolean result = ad.isLoaded();
    infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "isLoaded() called, returning" + result);
    return result;
  }

  private AdListener listener = new AdListener() {

    @Override
    public void onAdFailedToLoad(int errorCode) {
      infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "onAdFailedToLoad() called with error code: " + errorCode);
      if (failTask != null) {
        failTask.run();
      }
    }

    @Override
    public void onAdLoaded() {
      infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "onAdLoaded() called");
      // Without a stored callback the load result is not reported, and the ad stays loaded for a
      // later loadAd or show.
      if (loadedCallback != null) {
        infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "going to call interstitialAdLoadedCallback");
        loadedCallback.onInterstitialLoaded(AdMobInterstitialAd.this);
      }
    }

    @Override
    public void onAdClosed() {
      infoTagged(LogTagNames.GOOGLE_INTERSTITIAL_TAG, "onAdClosed called");
      if (closeTask != null) {
        closeTask.run();
      }
    }
  };
}
