// Stand-in for Huawei HMS Ads (not served): AdListener. Not the real library; no ad is served.
package com.huawei.hms.ads;

/**
 * Callbacks of a BannerView. Every method does nothing unless overridden.
 */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdLeave() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
