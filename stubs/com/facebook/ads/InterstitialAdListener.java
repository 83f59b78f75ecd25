// Stand-in for Facebook Audience Network's InterstitialAdListener: callbacks the app implements;
// the stand-in ad never calls them.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDismissed(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onLoggingImpression(Ad ad);
}
