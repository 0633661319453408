// Stand-in for Google Mobile Ads (not served): LoadAdError. Not the real library; no ad is served.
package com.google.android.gms.ads;

/**
 * The error code of a failed load.
 */
public class LoadAdError {

    private final int code;

    LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
