/*
 * Receives the provider once its interstitial has loaded and can be shown.
 */
package app.ads.interstitial;

public interface InterstitialLoadedCallback {

  void onInterstitialLoaded(InterstitialAdProvider ad);
}
