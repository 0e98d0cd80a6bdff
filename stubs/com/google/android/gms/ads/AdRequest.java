// Stand-in for the Google Mobile Ads SDK (old API, play-services-ads up to 19.x, not served): an ad
// request, built by AdRequest.Builder. No ad server is reached by this stand-in.
package com.google.android.gms.ads;

public class AdRequest {
    /** The ad server had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
