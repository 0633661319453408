// Stand-in for Google Mobile Ads (not served): AdSize. Not the real library; no ad is served.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size that carries nothing, since the stand-in AdView shows nothing.
 */
public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
