// Stand-in for Huawei HMS Ads (not served): HwAds. Not the real library; no ad is served.
package com.huawei.hms.ads;

import android.content.Context;

/**
 * Initialization that does nothing.
 */
public class HwAds {

    private HwAds() {
    }

    public static void init(Context context) {
    }
}
