/*
 * Reads and writes the app's settings in the default SharedPreferences and manages change
 * listeners for three of them. Getters return a fixed default when a key is missing, and the same
 * default if reading fails, reporting the failure to analytics. Setters save with apply(). Each
 * listener kind lives in one static field: its listen method registers only while that field is
 * null, and the matching stop method unregisters and clears it, so calls must be paired.
 * initialize() copies the system night mode into the stored setting.
 */
package com.lorvavex.ezlinkreader.domain;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.Logger;

public class Preferences {
    /**
     * Values stored under the cards sort key; sorting by name is the default.
     */
    public final static String PREF_SORT_BY_DATE    = "sort_by_date";
    public final static String PREF_SORT_BY_NAME    = "sort_by_name";

    /**
     * These static fields keep the registered listeners reachable, since SharedPreferences holds
     * its listeners only weakly and an otherwise unreferenced listener could stop firing. A null
     * field means no listener of that kind is registered.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener mergeBusTripTransactionOptionChangedlistener = null;
    private static SharedPreferences.OnSharedPreferenceChangeListener nfcTriggerOptionChangedlistener = null;
    private static SharedPreferences.OnSharedPreferenceChangeListener nightModeChangedlistener = null;


    /**
     * Should read cards be saved
     * @param context   Context
     * @return  true if such options is set
     */
    public static boolean isSaveCard(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as true, and the catch returns the same value, so a read failure
            // looks like the default.
            return prefs.getBoolean("pref_save_card", true);
        }
        catch (Exception e) {
            Analytics.trackException(e);
            return true;
        }
    }

    /**
     * Should "bus-bus" transactions be merged
     * @param context   Context
     * @return  true if such options is set
     */
    public static boolean isMergeBusTripTransactions(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean("pref_merge_bus_trip_trans", true);
        }
        catch (Exception e) {
            Analytics.trackException(e);
            return true;
        }
    }


    /**
     * Should older transactions be collapsed initially
     * @param context   Context
     * @return  true if such options is set
     */
    public static boolean isCollapseOlderTransactions(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean("pref_collapse_old_trans", true);
        }
        catch (Exception e) {
            Analytics.trackException(e);
            return true;
        }
    }

    /**
     * Should this app be launched on a NFC tap
     * @param context   Context
     * @return  true if such options is set
     */
    public static boolean isNfcAutoLaunchEnabled(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Off by default, unlike the three boolean options above, and the catch keeps to that
            // same default.
            return prefs.getBoolean("pref_nfc_auto_launch", false);
        }
        catch (Exception e) {
            Analytics.trackException(e);
            return false;
        }
    }

    /**
     * Get period over which stats should be calculated
     * @param context   Context
     * @return  String
     */
    public static String getAnalysisPeriod(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString("pref_analysis_period", AnalysisReport.PERIOD_ALL);
        }
        catch (Exception e) {
            Analytics.trackException(e);
            return AnalysisReport.PERIOD_ALL;
        }
    }

    /**
     * Set period over which stats should be calculated
     */
    public static void setAnalysisPeriod(Context context, String period) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_analysis_period", period);
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a getter called straight afterwards already sees the new period.
            editor.apply();
        }
        catch (Exception e) {
            Analytics.trackException(e);
        }
    }

    /**
     * Get maximum transactions allowed for reading
     * @param context   Context
     * @return  value
     */
    public static int getMaximumTransactionsForReading(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The value is stored as a string, so it is parsed: "500" gives 500. Text that is not
            // a whole number throws NumberFormatException, which the catch turns into 1000.
            return Integer.valueOf(prefs.getString("pref_max_trans_read", "1000"));
        }
        catch (Exception e) {
            Analytics.trackException(e);
            return 1000;
        }
    }

    /**
     * Get maximum transactions allowed for storage
     * @param context   Context
     * @return  value
     */
    public static int getMaximumTransactionsForStorage(Context context) {
        // A fixed limit; the context is not read.
        return 3000;
    }



    /**
     * Get cards sort preference
     * @param context   Context
     * @return  preference in string
     */
    public static String getCardsSortByPreference(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString("pref_cards_sort_by", PREF_SORT_BY_NAME);
        }
        catch (Exception e) {
            Analytics.trackException(e);
            return PREF_SORT_BY_NAME;
        }
    }

    /**
     * Set cards sort preference
     * @param context   Context
     * @param sortBy    preference
     */
    public static void setCardsSortByPreference(Context context, String sortBy) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_cards_sort_by", sortBy);
            editor.apply();
        }
        catch (Exception e) {
            Analytics.trackException(e);
        }
    }

    /**
     * Get called when "Merge Bus Transactions" option is changed
     * @param context   Context
     * @param action    action to run
     */
    public static void listenToMergeBusTripTransactionsOptionChanged(Context context, Runnable action) {
        try {
            // Only the first registration takes effect. While a listener is set, later calls are
            // ignored, including the action they pass, until the stop method clears the field.
            if (Preferences.mergeBusTripTransactionOptionChangedlistener == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Preferences.mergeBusTripTransactionOptionChangedlistener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                        Logger.debug("#: preferences changed: %s", key);
                        // Other keys are only logged. The action runs on every change of this key,
                        // whatever the new value is.
                        if (key.equals("pref_merge_bus_trip_trans")) {
                            action.run();
                        }
                    }
                };
                prefs.registerOnSharedPreferenceChangeListener(Preferences.mergeBusTripTransactionOptionChangedlistener);
            }
        }
        catch (Exception e) {
            Analytics.trackException(e);
        }
    }

    /**
     * Stop listening for "Merge Bus Transactions" option changed event
     * @param context   Context
     */
    public static void stopListenToMergeBusTripTransactionsOptionChanged(Context context) {
        try {
            if (Preferences.mergeBusTripTransactionOptionChangedlistener != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Unregistering before clearing the field stops the old listener from firing and
                // lets the next listen call register a fresh one.
                prefs.unregisterOnSharedPreferenceChangeListener(Preferences.mergeBusTripTransactionOptionChangedlistener);
                Preferences.mergeBusTripTransactionOptionChangedlistener = null;
            }
        }
        catch (Exception e) {
            Analytics.trackException(e);
        }

    }

    /**
     * Get called when "NFC Trigger Option" option is changed
     * @param activity  Activity
     * @param action    action to run
     */
    public static void listenToNfcTriggerOptionChanged(Activity activity, Runnable action) {
        try {
            if (Preferences.nfcTriggerOptionChangedlistener == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Same single-registration rule as the merge option. The listener keeps the given
                // action reachable until stopListenToNfcTriggerOptionChanged runs.
                Preferences.nfcTriggerOptionChangedlistener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                        Logger.debug("#: preferences changed: %s", key);
                        if (key.equals("pref_nfc_auto_launch")) {
                            action.run();
                        }
                    }
                };
                prefs.registerOnSharedPreferenceChangeListener(Preferences.nfcTriggerOptionChangedlistener);
            }
        }
        catch (Exception e) {
            Analytics.trackException(e);
        }
    }

    /**
     * Stop listening for "NFC Trigger Option" option changed event
     * @param context   Context
     */
    public static void stopListenToNfcTriggerOptionChanged(Context context) {
        try {
            if (Preferences.nfcTriggerOptionChangedlistener != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.unregisterOnSharedPreferenceChangeListener(Preferences.nfcTriggerOptionChangedlistener);
                Preferences.nfcTriggerOptionChangedlistener = null;
            }
        }
        catch (Exception e) {
            Analytics.trackException(e);
        }
    }


    /**
     * Will apply night mode change after night mode changed
     */
    public static void listenToNightModeChanged(Activity activity) {
        if (Preferences.nightModeChangedlistener == null) {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The listener captures the activity to reach the UI mode service, so the activity
                // stays referenced until stopListenToNightModeChanged runs.
                Preferences.nightModeChangedlistener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                        // The catch inside the callback reports failures of the service calls to
                        // analytics instead of letting them escape from the preference callback.
                        try {
                            Logger.debug("#: preferences changed: %s", key);
                            if (key.equals("pref_night_mode_enabled")) {
                                boolean nightModeEnabled = prefs.getBoolean(key, false);
                                UiModeManager uiManager = (UiModeManager)activity.getSystemService(Context.UI_MODE_SERVICE);
                                // Any mode other than MODE_NIGHT_YES, such as auto, counts as off
                                // here.
                                boolean currentNightMode = uiManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
                                // The system mode changes only when it differs from the setting.
                                // For example, setting true while the mode is auto switches it to
                                // yes, but setting false while it is auto leaves auto unchanged.
                                if (nightModeEnabled != currentNightMode) {
                                    if (nightModeEnabled) {
                                        uiManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                                    } else {
                                        uiManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            Analytics.trackException(e);
                        }
                    }
                };
                prefs.registerOnSharedPreferenceChangeListener(Preferences.nightModeChangedlistener);
            }
            catch (Exception e) {
                Analytics.trackException(e);
            }
        }

    }

    /**
     * Stop listening for night mode changed event
     * @param context   Context
     */
    public static void stopListenToNightModeChanged(Context context) {
        try {
            if (Preferences.nightModeChangedlistener != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.unregisterOnSharedPreferenceChangeListener(Preferences.nightModeChangedlistener);
                // Cleared only after unregistering, so the next listenToNightModeChanged call
                // builds a new listener around the activity it is given.
                Preferences.nightModeChangedlistener = null;
            }
        }
        catch (Exception e) {
            Analytics.trackException(e);
        }
    }

    /**
     * Initialise preferences at the start of the app
     */
    public static void initialize(Context context) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            UiModeManager uiManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
            // Stores true only if the system is in night mode right now; auto or no store false.
            // Any listener notification this causes finds the setting and the system mode equal,
            // so no mode change follows.
            editor.putBoolean("pref_night_mode_enabled", uiManager.getNightMode() == UiModeManager.MODE_NIGHT_YES);
            editor.apply();
        } catch (Exception e) {
            // A failure before apply() leaves the stored setting as it was.
            Logger.error(e);
        }
    }
}
