/*
 * Callback with no arguments or result, run by the interstitial ad on close or failed load.
 */
package app.tasks;

public interface CloseTask {

  void run();
}
