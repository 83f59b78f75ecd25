// Stand-in for Google Mobile Ads' InterstitialAd: ads are not rebuilt, so none is ever loaded
// and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Loads nothing and never calls the listener, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }

    // Whether an ad is loaded: never here.
    public boolean isLoaded() {
        return false;
    }

    // Shows the loaded ad: there is none.
    public void show() {
    }
}
