// Stand-in for Google Mobile Ads (not served): AdRequest. Not the real library; no ad is served.
package com.google.android.gms.ads;

/**
 * An ad request that carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
