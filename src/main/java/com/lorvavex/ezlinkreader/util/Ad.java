/*
 * Shows one banner ad in a container view, from either Google AdMob or Huawei Ads. Each instance
 * picks a provider once: Google Play services first, then Huawei Mobile Services, and Google when
 * neither is found. It builds a banner for that provider, makes it the only child of a
 * RelativeLayout or LinearLayout container, and requests an ad only while the network is up. The
 * static initialized flag is shared by all instances, so SDK setup runs once per process. The
 * expected order is constructor, then addTo, then load, which is what addBanner does; the fallback
 * methods need the container that addTo saved.
 */
package com.lorvavex.ezlinkreader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvavex.ezlinkreader.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;

public class Ad {

	/**
	 * Saved by addTo; the fallback methods need it to swap the other provider's banner into the
	 * same place.
	 */
	private View container;
	private AdView googleAdView;
	private BannerView huaweiAdView;
	private final Context context;
	/**
	 * Makes checkProvider run once per instance, so a later fallback that flips isGoogleAd is not
	 * overwritten.
	 */
	private boolean providerChecked = false;
	private boolean isGoogleAd = true;
	/**
	 * Each of these two flags allows at most one switch toward its provider, which stops Google
	 * and Huawei failures from handing off to each other forever.
	 */
	private boolean alreadyTriedGoogle = false;
	private boolean alreadyTriedHuawei = false;
	private static boolean initialized = false;
	/**
	 * Set only by the ad listeners when a load succeeds; reloadIfNecessary uses it to skip a
	 * repeat request.
	 */
	private boolean loaded = false;

	public Ad(Context context) {
		// Uses the parameter because the context field is not yet assigned; createBannerView reads
		// the field, so it must come after the assignment.
		checkProvider(context);

		this.context = context;
		createBannerView();
	}

	private void checkProvider(Context context) {
		if (!providerChecked) {
			if (PackageHelper.isGooglePlayServicesAvailable(context)) {
				Logger.debug("#: using google admob");
				isGoogleAd = true;
			} else if (PackageHelper.isHuaweiMobileServicesAvailable(context)) {
				Logger.debug("#: using huawei ads");
				isGoogleAd = false;
			} else {
				Logger.warn("#: no gms/hms found, default to google admob");
				isGoogleAd = true;
			}
			providerChecked = true;
		}
	}

	public static void reInitializeIfNecessary(Context context) {
		if (!initialized) {
			initialize(context);
		}
	}

	public static void initialize(Context context) {

		if (!initialized) {

			Logger.debug("#: initializing ad ..");

			// Returns without setting initialized, so a later reInitializeIfNecessary call tries
			// setup again once the network is available.
			if (!NetworkHelper.isNetworkAvailable(context)) {
				Logger.error("#: network unavailable, not initialized");
				return;
			}

			// Both SDKs are set up when both services are present, so a later fallback to the
			// other provider works without another initialization.
			if (PackageHelper.isGooglePlayServicesAvailable(context)) {
				try {
					MobileAds.initialize(context, new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
							Logger.debug("#: admob initialized ..");
						}
					});
				} catch (Exception ex) {
					Logger.error(ex);
				}
			}

			if (PackageHelper.isHuaweiMobileServicesAvailable(context)) {
				try {
					HwAds.init(context);
					Logger.debug("#: hms ads initialized ..");
				} catch (Exception ex) {
					Logger.error(ex);
				}
			}

			// Set even if an SDK setup threw above, because the exception is only logged.
			initialized = true;
		}
	}

	public static Ad addBanner(Context context, View container) {
		Ad ad = new Ad(context);
		ad.addTo(container);
		ad.load();
		return ad;
	}

	@SuppressLint("MissingPermission")
	public void addTo(View view) {
		try {
			this.container = view;

			// Takes the banner for the current provider, so after a fallback the new provider's
			// view replaces the old one.
			ViewGroup adView = (isGoogleAd ? googleAdView : huaweiAdView);

			// Clearing the container first keeps a single banner in it. A container of any other
			// type is still remembered but gets no banner.
			if (view instanceof RelativeLayout) {
				((RelativeLayout) view).removeAllViews();
				((RelativeLayout) view).addView(adView);
			} else if (view instanceof LinearLayout) {
				((LinearLayout) view).removeAllViews();
				((LinearLayout) view).addView(adView);
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public void reloadIfNecessary() {
		// Runs setup first in case the static initialization was skipped earlier for lack of
		// network.
		if (loaded == false) {
			reInitializeIfNecessary(context);
			Logger.debug("#: reloading ad  ..");
			load();
		} else {
			Logger.debug("#: ad already loaded, skip ..");
		}
	}

	@SuppressLint("MissingPermission")
	public void load() {
		try {
			Logger.debug("#: requesting ad fill ..");

			if (!NetworkHelper.isNetworkAvailable(context)) {
				Logger.error("#: network unavailable, stop requesting");
				return;
			}

			if (isGoogleAd) {

				AdRequest adRequest = new AdRequest.Builder().build();

				// The listener is attached right after the request. Failures are routed by the
				// code's logged reason.
				googleAdView.loadAd(adRequest);
				googleAdView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						Logger.debug("#: ad loaded");
						loaded = true;
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Codes 9, 0, 1, 3 and 8 switch to Huawei. Code 2, logged as a network
						// error, stops without any switch. Any other code is only logged.
						switch(loadAdError.getCode()) {
							case 9:
								Logger.error("#: ad failed: mediation no fill");
								tryHuawei();
								break;
							case 0:
								Logger.error("#: ad failed: internal error");
								tryHuawei();
								break;
							case 1:
								Logger.error("#: ad failed: invalid request");
								tryHuawei();
								break;
							case 2:
								Logger.error("#: ad failed: network error");
								break;
							case 3:
								Logger.error("#: ad failed: no fill");
								tryHuawei();
								break;
							case 8:
								Logger.error("#: ad failed: app id missing");
								tryHuawei();
								break;
							default:
								Logger.error("#: ad failed: error code: %d", loadAdError.getCode());
								break;
						}
					}

					@Override
					public void onAdOpened() {
						Logger.debug("#: ad opened");
					}

					@Override
					public void onAdClicked() {
						Logger.debug("#: ad clicked");
					}

					@Override
					public void onAdLeftApplication() {
						Logger.debug("#: ad left application");
					}

					@Override
					public void onAdClosed() {
						Logger.debug("#: ad closed");
					}
				});

				// Marked after the request so that a Huawei failure later cannot come back to
				// Google for this instance.
				alreadyTriedGoogle = true;

			} else {

				AdParam adParam = new AdParam.Builder().build();
				huaweiAdView.loadAd(adParam);
				huaweiAdView.setAdListener(new com.huawei.hms.ads.AdListener() {

					@Override
					public void onAdClosed() {
						Logger.debug("#: ad closed");
					}

					@Override
					public void onAdFailed(int errorCode) {
						// Codes 0, 1, 3, 5 and 8 switch to Google. Codes 2 and 4 stop. Codes 6 and
						// 7 call load() again on the same Huawei banner, which does not involve
						// the fallback flags.
						switch(errorCode) {
							case 0:
								Logger.error("#: ad failed: internal error");
								tryGoogle();
								break;
							case 1:
								Logger.error("#: ad failed: invalid request");
								tryGoogle();
								break;
							case 2:
								Logger.error("#: ad failed: network error");
								break;
							case 3:
								Logger.error("#: ad failed: no ad");
								tryGoogle();
								break;
							case 4:
								Logger.error("#: ad failed: ad loading");
								break;
							case 5:
								Logger.error("#: ad failed: low api");
								tryGoogle();
								break;
							case 6:
								Logger.error("#: ad failed: banner ad expire");
								load();
								break;
							case 7:
								Logger.error("#: ad failed: banner ad cancel");
								load();
								break;
							case 8:
								Logger.error("#: ad failed: hms not support set app");
								tryGoogle();
								break;
							default:
								Logger.error("#: ad failed: error code: %d", errorCode);
								break;
						}
					}

					@Override
					public void onAdLeave() {
						Logger.debug("#: ad leave");
					}

					@Override
					public void onAdOpened() {
						Logger.debug("#: ad open");
					}

					@Override
					public void onAdLoaded() {
						Logger.debug("#: ad loaded");
						loaded = true;
					}

					@Override
					public void onAdClicked() {
						Logger.debug("#: ad clicked");
					}

					@Override
					public void onAdImpression() {
						Logger.debug("#: ad impression");
					}
				});

				alreadyTriedHuawei = true;
			}

		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Unwraps ContextWrapper base contexts until an Activity is found. It returns null for a null
	 * context or for a chain with no Activity.
	 */
	private Activity getActivity(Context context)
	{
		if (context == null)
			return null;

		if (context instanceof ContextWrapper)
			if (context instanceof Activity)
				return (Activity)context;
			else
				return getActivity(((ContextWrapper) context).getBaseContext());

		return null;
	}

	@SuppressLint("NewApi")
	private AdSize getAdaptiveAdSize()
	{
		Display display = getActivity(context).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts the screen width from pixels to dp, truncating the fraction. For example, 1080
		// px at density 2.625 gives 411 dp.
		int adWidth = (int) (widthPixels / density);

		// adaptive banner size for the screen width in dp
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
	}

	/**
	 * Builds the view only when it is still null, so switching back to a provider reuses its
	 * earlier banner. Ad unit ids come from string resources.
	 */
	private void createBannerView() {
		if (isGoogleAd) {
			if (googleAdView == null) {
				googleAdView = new AdView(context);
				googleAdView.setAdSize(getAdaptiveAdSize());
				googleAdView.setAdUnitId(context.getString(R.string.ad_banner_unit_id_google));
			}
		} else {
			if (huaweiAdView == null) {
				huaweiAdView = new BannerView(context);
				huaweiAdView.setAdId(context.getString(R.string.ad_banner_unit_id_huawei));
				huaweiAdView.setBannerAdSize(BannerAdSize.BANNER_SIZE_SMART);
			}
		}
	}

	/**
	 * Switches to Google only if it was not tried yet, Play services are present and addTo has
	 * saved a container. Example: Google fails with code 3, Huawei takes over, then Huawei fails
	 * with code 3; this check finds Google already tried and ends loading.
	 */
	private void tryGoogle() {
		if (alreadyTriedGoogle == false &&
				PackageHelper.isGooglePlayServicesAvailable(context) &&
				container != null) {
			Logger.debug("#: failback to use google admob..");
			alreadyTriedGoogle = true;
			isGoogleAd = true;
			createBannerView();
			addTo(container);
			load();
		} else {
			Logger.debug("#: already fallback to google admob before or no gms available, abort ad load.");
		}
	}

	/**
	 * Mirror of tryGoogle: rebuilds the view, re-attaches it to the saved container and requests
	 * again, at most once per instance.
	 */
	private void tryHuawei() {
		if (alreadyTriedHuawei == false &&
				PackageHelper.isHuaweiMobileServicesAvailable(context) &&
				container != null) {

			Logger.debug("#: failback to use huawei ads..");
			alreadyTriedHuawei = true;
			isGoogleAd = false;
			createBannerView();
			addTo(container);
			load();
		} else {
			Logger.debug("#: already fallback to huawei ads before or no hms available, abort ad load.");
		}
	}
}
