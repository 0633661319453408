// Stand-in for Huawei HMS Ads (not served): AdParam. Not the real library; no ad is served.
package com.huawei.hms.ads;

/**
 * An ad request that carries nothing.
 */
public class AdParam {

    private AdParam() {
    }

    public static class Builder {

        public AdParam build() {
            return new AdParam();
        }
    }
}
