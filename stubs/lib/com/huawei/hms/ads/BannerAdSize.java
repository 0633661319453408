// Stand-in for Huawei HMS Ads (not served): BannerAdSize. Not the real library; no ad is served.
package com.huawei.hms.ads;

/**
 * A banner size that carries nothing, since the stand-in BannerView shows nothing.
 */
public class BannerAdSize {

    public static final BannerAdSize BANNER_SIZE_SMART = new BannerAdSize();

    private BannerAdSize() {
    }
}
