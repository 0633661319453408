/*
 * Static helpers that hand work to other apps through intents: checking whether Google or Huawei
 * mobile services are usable, launching an installed package or sending the user to a store page,
 * composing an email, opening a link, sharing this app, and building a readable device name. Store
 * opening falls through a chain: a store app that resolves a market-style URI is started
 * explicitly, and if none matches the next store is tried, ending at the Play web page. Most
 * methods catch their own exceptions, so callers see a failure only in the log or as a toast.
 */
package com.lorvavex.ezlinkreader.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;

import com.lorvavex.ezlinkreader.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.List;

public class PackageHelper {

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // True only when the check reports SUCCESS; any other status, such as a missing or
            // outdated service, counts as unavailable.
            return GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        }
        catch (Exception e) {
            // A failure during the check is logged and treated as not available rather than passed
            // on.
            Logger.error(e);
            return false;
        }
    }

    public static boolean isHuaweiMobileServicesAvailable(Context context) {
        try {
            // Same rule as the Google check, but compared against Huawei's own
            // ConnectionResult.SUCCESS, which is a different class from the Google one.
            return HuaweiApiAvailability.getInstance()
                    .isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS;
        }
        catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Launches packageName only if it is installed with a version code of at least minVersionCode,
     * and otherwise runs fallback instead of going to a store. For example, with minVersionCode 30
     * an installed version 25 logs a warning and runs fallback, while 31 launches the app. A null
     * fallback throws inside the try and is only logged.
     */
    public static void openPackage(Context context, String packageName, int minVersionCode, Runnable fallback) {
        try {
            PackageManager pm = context.getPackageManager();
            boolean isAppInstalled = false;

            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

                // The compat call reads the long version code on every API level, and the int
                // minimum is widened to long for the comparison.
                if (PackageInfoCompat.getLongVersionCode(packageInfo) >= minVersionCode) {
                    isAppInstalled = true;
                }
                else {
                    Logger.warn("#: package installed but below minimum version: %s (%d)",
                            packageName, PackageInfoCompat.getLongVersionCode(packageInfo));
                }
            }
            catch (PackageManager.NameNotFoundException ignored) {
                Logger.warn("#: package not installed: %s", packageName);
            }

            if (isAppInstalled) {
                // Delegates to the two-argument overload, which checks installation again and
                // builds the launch intent.
                openPackage(context, packageName);
            }
            else {
                fallback.run();
            }
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Starts the package's launcher activity when it is installed, and opens its store page
     * otherwise. getLaunchIntentForPackage yields null when the package has no launcher activity;
     * then nothing opens and only an error is logged.
     */
    public static void openPackage(Context context, String packageName) {
        try {
            if (isAppInstalled(context, packageName)) {
                Intent myIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                if (myIntent != null) {
                    context.startActivity(myIntent);
                }
                else {
                    Logger.error("error starting activity due to null intent");
                }
            }
            else {
                openStore(context, packageName);
            }
        }
        catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that is the only
     * signal used here; other exceptions are not caught and reach the caller.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Overloads without a package use this app's own package name, and those without a preference
     * favour Google Play.
     */
    public static void openStore(Context context) {
        openStore(context, context.getPackageName());
    }

    public static void openStore(Context context, boolean preferGooglePlay) {
        openStore(context, context.getPackageName(), preferGooglePlay);
    }

    public static void openStore(Context context, String packageId) {
        openStore(context, packageId, true);
    }

    /**
     * Tries the preferred store app first, then the other one, and finally the Play web page in a
     * browser. Each store helper returns false when its store app is absent or starting it fails,
     * which moves on to the next step. With preferGooglePlay false on a device with neither store
     * app, AppGallery and Play both return false and the web page opens.
     */
    public static void openStore(Context context, String packageId, boolean preferGooglePlay) {
        if (preferGooglePlay) {
            if (!openGooglePlayStore(context, packageId)) {
                if (!openHuaweiAppGallery(context, packageId)) {
                    openGooglePlayStoreWebSite(context, packageId);
                }
            }
        }
        else {
            if (!openHuaweiAppGallery(context, packageId)) {
                if (!openGooglePlayStore(context, packageId)) {
                    openGooglePlayStoreWebSite(context, packageId);
                }
            }
        }
    }

    private static boolean openGooglePlayStore(Context context, String packageName) {
        boolean result = false;

        try {
            // Only activities that can handle this market URI are considered, and of those only
            // the one in the Play Store package is used.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);

            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    Logger.debug("#: opening google play store ..");
                    // An explicit component makes the intent open this store even when other
                    // installed apps also handle market links, and no chooser appears.
                    ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);

                    // NEW_TASK lets the activity start from a non-activity context such as the
                    // application context; the other two flags bring an existing store task
                    // forward and clear activities above the target instead of stacking a new
                    // copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(cn);
                    context.startActivity(intent);

                    result = true;
                    // Stops at the first matching activity, so the store is started at most once.
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return result;
    }

    private static boolean openHuaweiAppGallery(Context context, String packageName) {
        boolean result = false;

        try {
            // Mirrors the Play Store lookup, using Huawei's appmarket scheme and the AppGallery
            // package.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + packageName));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);

            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.huawei.appmarket")) {
                    Logger.debug("#: opening huawei app gallery ..");
                    ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setComponent(cn);
                    context.startActivity(intent);

                    result = true;
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return result;
    }

    private static void openGooglePlayStoreWebSite(Context context, String packageName) {
        try {
            // Last step of the chain: opens the web listing in whatever app handles https links,
            // without the new-task flag the store helpers add; a failure is only logged.
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
            );
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void sendEmail(Context context, String recipientEmail, String subject, String message, String chooserTitle) {
        try {
            // SENDTO with a bare mailto URI limits the chooser to apps that handle email, while
            // recipient, subject and body travel as extras.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipientEmail });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

            context.startActivity(Intent.createChooser(emailIntent, chooserTitle));
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void openLink(Context context, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            // If no app can view the link, startActivity throws and the user sees a toast instead
            // of a crash.
            context.startActivity(intent);
        }
        catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.msg_cannot_open_link), Toast.LENGTH_LONG).show();
        }
    }

    public static void shareApp(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.msg_check_up_app));   // check out this app
            // The share text is a format string whose first two placeholders receive the Play
            // Store and AppGallery URLs, in that order.
            intent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.msg_check_up_app_n),
                            context.getString(R.string.url_app_playstore), context.getString(R.string.url_app_appgallery)));
            intent.setType("text/plain");
            // A chooser makes the user pick the target app each time; any failure shows a toast.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share_via)));
        }
        catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.msg_cannot_share_via), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a display name from manufacturer and model without repeating the manufacturer when
     * the model already starts with it. For example, manufacturer "abc" with model "abc x1" gives
     * "Abc X1", while model "x1" gives "Abc x1", because only the manufacturer is capitalized in
     * that branch. The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            // make sure "HTC" is fully capitalized.
            return "HTC " + model;
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        String result = "";
        boolean capitalizeNext = true;

        for (char c : chars) {
            // The flag survives non-letters, so the first letter after whitespace is raised even
            // when digits come before it: "model 3a" becomes "Model 3A".
            if (capitalizeNext && Character.isLetter(c)) {
                result = result + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result = result + c;
            }
        }
        return result;
    }
}
