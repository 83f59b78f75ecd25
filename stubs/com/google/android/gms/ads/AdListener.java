// Stand-in for Google Mobile Ads' AdListener: callbacks the app overrides; the stand-in ad
// never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
