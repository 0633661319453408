// Stand-in for Huawei HMS Ads (not served): BannerView. Not the real library; no ad is served.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

/**
 * An empty banner view. HMS reports missing, so the app never loads through it; a load does
 * nothing and calls no listener.
 */
public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdParam adParam) {
    }
}
