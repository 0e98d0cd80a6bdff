/*
 * Contract for an interstitial ad: load with a callback, show it, set a close hook, and query its
 * state.
 */
package app.ads.interstitial;

import app.tasks.CloseTask;

public interface InterstitialAdProvider {

  void loadAd(InterstitialLoadedCallback callback);

  void show();
  void setOnCloseTask(CloseTask task);
  boolean isLoaded();
}
