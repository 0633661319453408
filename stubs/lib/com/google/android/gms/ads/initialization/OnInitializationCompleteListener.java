// Stand-in for Google Mobile Ads (not served): OnInitializationCompleteListener. Not the real library; no ad is served.
package com.google.android.gms.ads.initialization;

/**
 * Called back by MobileAds.initialize.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
