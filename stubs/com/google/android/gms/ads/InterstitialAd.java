// Stand-in for the Google Mobile Ads SDK's InterstitialAd (old API). No ad can be had here, so a
// load fails with ERROR_CODE_NO_FILL (reported on the main thread, as the SDK does) and show()
// does nothing. A test may call setFill(true): loads then succeed, and show() puts up a plain
// stand-in interstitial (a full-screen dialog reading "Test ad") whose closing reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public final class InterstitialAd {
    private static volatile boolean fill;

    private final Context context;
    private AdListener listener;
    private String adUnitId;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** Whether loads get the stand-in ad (set by tests; off by default). */
    public static void setFill(boolean fill) {
        InterstitialAd.fill = fill;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = fill;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false; // an interstitial is shown once
        TextView text = new TextView(context);
        text.setText("Test ad");
        Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ad.setContentView(text);
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onAdClosed();
            }
        });
        ad.show();
    }
}
