// Stand-in for Google Mobile Ads (not served): AdListener. Not the real library; no ad is served.
package com.google.android.gms.ads;

/**
 * Callbacks of an AdView. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
