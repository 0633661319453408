// Stand-in for Google Mobile Ads (not served): InitializationStatus. Not the real library; no ad is served.
package com.google.android.gms.ads.initialization;

/**
 * The status handed to OnInitializationCompleteListener. It carries nothing.
 */
public interface InitializationStatus {
}
