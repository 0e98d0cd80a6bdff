/*
 * Creates Google Mobile Ads interstitial providers, using either the unit id from the app's string
 * resources or a unit id the caller supplies.
 */
package app.ads.interstitial;

import android.app.Activity;

public class InterstitialAdFactory {

    public InterstitialAdFactory(String adUnitId) {

    }

    public InterstitialAdProvider createAd(Activity activity){
        return new AdMobInterstitialAd(activity);
    }

    public InterstitialAdProvider createAdWithId(Activity activity, String id){
        return new AdMobInterstitialAd(activity,id);
    }
}
