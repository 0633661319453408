/*
 * Wraps Firebase Analytics in static methods for screen views, events and user properties.
 * initialize must run first; until it succeeds, every tracking call returns without doing
 * anything. It also records user properties read from app preferences, the system night mode and
 * row counts in the card database. Unknown stations, transactions, card issuers and exception
 * sources are each reported once per process, using synchronized in-memory lists. Failures are
 * caught and logged so that analytics never interrupts the caller.
 */
package com.lorvavex.ezlinkreader.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.lorvavex.ezlinkreader.domain.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class Analytics {

    private static final String EVENT_CATEGORY_APP = "Application";
    private static final String EVENT_CATEGORY_HELP = "Help";
    private static final String EVENT_UNKNOWN_STATION = "Unknown Station";
    private static final String EVENT_UNKNOWN_TRANSACTION = "Unknown Transaction";
    private static final String EVENT_UNKNOWN_CARD_ISSUER = "Unknown Card Issuer";
    private static final String EVENT_EXCEPTION = "Exception";
    private static final String EVENT_CRITICAL = "Critical";
    private static final String EVENT_VIEW_HELP = "View Help";
    private static final String EVENT_CATEGORY_CARD_INFO = "Card Info";
    private static final String EVENT_EXPORT_CARD = "Export Card";
    private static final String EVENT_BACKUP = "Backup";
    private static final String EVENT_RESTORE = "Restore";
    private static final String EVENT_INVALID_CARD = "Invalid Card";
    private static final String EVENT_REPORT_STATION = "Report Station";
    private static final String EVENT_REPORT_TRANSACTION_TYPE = "Report Transaction Type";

    public static final String SELECT_PERIOD_SCREEN = "Select Period";
    public static final String PREF_SCREEN = "Preferences";
    public static final String MAIN_SCREEN = "Main";
    public static final String QUICK_TIPS_SCREEN = "Quick Tips";
    public static final String HELP_SCREEN = "Help";
    public static final String CARD_INFO_SCREEN = "Card Info";
    public static final String RESTORE_SCREEN = "Restore";
    public static final String CARDS_SCREEN = "Saved Cards";
    public static final String CARD_DETAILS_SCREEN = "Saved Card Details";

    private static final boolean DEBUG = false;
    /**
     * These lists grow for the life of the process and are never cleared; each is locked on itself
     * while it is checked and updated.
     */
    private static final List<String> unknownStations = new ArrayList<>();
    private static final List<String> unknownTransactions = new ArrayList<>();
    private static final List<String> unknownCardIssuers = new ArrayList<>();
    private static final List<String> reportedExceptions = new ArrayList<>();

    private static FirebaseAnalytics fa;

    private static final int PROPERTY_SAVE_CARD = 1;
    private static final int PROPERTY_MERGE_BUS_TRANS = 2;
    private static final int PROPERTY_SAVED_CARDS = 3;
    private static final int PROPERTY_SAVED_TRANS = 4;
    private static final int PROPERTY_COLLAPSE_OLD_TRANS = 5;
    private static final int PROPERTY_AUTO_LAUNCH = 6;
    private static final int PROPERTY_TRANSACTIONS_READ_LIMIT = 7;
    private static final int PROPERTY_NIGHT_MODE = 8;

    public static void initialize(Context context) {
        try {
            fa = FirebaseAnalytics.getInstance(context);
            // Runs only after fa is set, because setUserDemography returns early while fa is null.
            setUserDemography(context);

        } catch (Exception ex) {
            Logger.error("#: error initializing analytics: %s", ex.getMessage());
        }
    }

    private static void setUserDemography(Context context) {

        if (fa == null)
            return;

        try {
            // Each value is sent as a string: "Yes" or "No", a count, or "Error" when a database
            // count fails.
            fa.setUserProperty("save_card", getSaveCardOption(context));
            fa.setUserProperty("merge_bus_trans", getMergeBusTransactionsOption(context));
            fa.setUserProperty("saved_cards", getSavedCardCount(context));
            fa.setUserProperty("saved_trans", getSavedTransactionCount(context));
            fa.setUserProperty("collapse_old_trans", getCollapseOldTransactionsOption(context));
            fa.setUserProperty("auto_launch", getAutoLaunchOption(context));
            fa.setUserProperty("trans_read_limit", getTransactionsReadLimit(context));
            fa.setUserProperty("night_mode", getNightModeEnabled(context));
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private static void trackEvent(String action) {
        trackEvent(action, null, null);
    }

    // event and parameter names are lower-cased, with spaces and slashes turned into underscores
    private static void trackEvent(String action, String category, String label) {

        if (fa == null)
            return;

        try {
            // When either the parameter name or its value is null, the event goes out with no
            // parameters. For example, trackInvalidCard(null) logs "invalid_card" with no bundle.
            // Otherwise "Report Transaction Type" with category "data" becomes event
            // "report_transaction_type" with parameter "data".
            if (category == null || label == null) {
                fa.logEvent(action.toLowerCase().replace(' ', '_').replace('/', '_'), null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(category.toLowerCase().replace(' ', '_').replace('/', '_'), label);

                fa.logEvent(action.toLowerCase().replace(' ', '_').replace('/', '_'), bundle);
            }

        } catch (Exception ex) {
            Logger.error("#: error tracking analytics: %s", ex.getMessage());
        }
    }

    public static void trackScreenView(Activity activity, String screenName) {

        if (fa == null)
            return;

        try {
            // Passes null as the class override, so only the given screen name is recorded.
            fa.setCurrentScreen(activity,screenName, null);
        } catch (Exception ex) {
            Logger.error("#: error tracking screem view: %s", ex.getMessage());
        }
    }

    public static void trackViewHelp(String item) {
        trackEvent(EVENT_VIEW_HELP, "item", item);
    }

    public static void trackUnknownStation(String abv) {

        Logger.debug("#: sending event, abbreviation: %s", abv);

        synchronized (unknownStations) {

            // The duplicate check and the add happen under the same lock, so two threads cannot
            // both report one abbreviation. The event itself is sent after the lock is released.
            if (unknownStations.contains(abv))
                return;

            unknownStations.add(abv);
        }

        trackEvent(EVENT_UNKNOWN_STATION, "data", abv);
    }

    public static void trackUnknownCardIssuer(String prefix) {
        Logger.debug("#: sending event, can prefix: %s", prefix);

        synchronized (unknownCardIssuers) {

            if (unknownCardIssuers.contains(prefix))
                return;

            unknownCardIssuers.add(prefix);
        }

        trackEvent(EVENT_UNKNOWN_CARD_ISSUER, "data", prefix);
    }

    public static void trackUnknownTransaction(int transType, String transData, int index) {

        Logger.debug("#: sending event, transaction type: %d user data: %s", transType, transData);

        synchronized (unknownTransactions) {

            // The duplicate key leaves out index, so the same type and data found at another index
            // is not reported again. Example: type 5, data "AB" and index 3 gives key "5:AB" and
            // label "5:AB:3".
            String data = String.format("%d:%s", transType, ensureString(transData));

            if (unknownTransactions.contains(data))
                return;

            unknownTransactions.add(data);
        }

        trackEvent(EVENT_UNKNOWN_TRANSACTION, "data", String.format("%d:%s:%d", transType, ensureString(transData), index));
    }

    public static void trackCardExport(String cardNumber, int transactions) {
        // The label joins the card number and transaction count, for example "1234:25".
        trackEvent(EVENT_EXPORT_CARD, "data", String.format("%s:%d", cardNumber, transactions));
    }

    public static void trackBackup(boolean success) {
        trackEvent(EVENT_BACKUP, "status", success ? "Success" : "Fail");
    }

    public static void trackRestore(boolean success) {
        trackEvent(EVENT_RESTORE, "status", success ? "Success" : "Fail");
    }

    public static void trackInvalidCard(String message) {
        Logger.debug("#: sending event, message: %s", message);

        trackEvent(EVENT_INVALID_CARD, "message", message);
    }

    public static void reportStationName(Context context, String abv, String name) {
        // Feedback is sent before the event; the label joins abbreviation and name as "abv:name".
        Feedback.feedbackStationName(context, abv, name);
        trackEvent(EVENT_REPORT_STATION, "data", abv + ":" + name);
    }

    public static void reportTransactionType(Context context, int type, String data, String description) {
        // Data is passed through ensureString for both the feedback and the label, so a null value
        // becomes an empty string.
        Feedback.feedbackTransactionType(context, type, ensureString(data), description);
        trackEvent(EVENT_REPORT_TRANSACTION_TYPE, "data", type + ":" + ensureString(data) + ":" + description);
    }

    private static String getSaveCardOption(Context context) {
        return (Preferences.isSaveCard(context) ? "Yes" : "No");
    }

    private static String getMergeBusTransactionsOption(Context context) {
        return (Preferences.isMergeBusTripTransactions(context) ? "Yes" : "No");
    }

    private static String getCollapseOldTransactionsOption(Context context) {
        return (Preferences.isCollapseOlderTransactions(context) ? "Yes" : "No");
    }

    private static String getAutoLaunchOption(Context context) {
        return (Preferences.isNfcAutoLaunchEnabled(context) ? "Yes" : "No");
    }

    private static String getTransactionsReadLimit(Context context) {
        return String.valueOf(Preferences.getMaximumTransactionsForReading(context));
    }

    /**
     * Reads the system UiModeManager setting, not an app preference. Only MODE_NIGHT_YES gives
     * "Yes", so automatic mode reports "No".
     */
    private static String getNightModeEnabled(Context context) {
        UiModeManager mgr = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (mgr.getNightMode() == UiModeManager.MODE_NIGHT_YES ? "Yes" : "No");
    }

    private static String getSavedCardCount(Context context) {
        try {

            // count(*) always returns exactly one row, so moving to the first row and reading
            // column 0 gives the total. Any failure falls through to "Error".
            Cursor c = DBHelper.getCardDatabase(context).rawQuery("select count(*) from card", null);
            c.moveToNext();
            int count = c.getInt(0);

            c.close();
            return String.valueOf(count);

        } catch (Exception ex) {
            Logger.error(ex);
        }

        return "Error";
    }

    private static String getSavedTransactionCount(Context context) {
        try {

            Cursor c = DBHelper.getCardDatabase(context).rawQuery("select count(*) from card_transaction", null);
            c.moveToNext();
            int count = c.getInt(0);

            c.close();
            return String.valueOf(count);

        } catch (Exception ex) {
            Logger.error(ex);
        }

        return "Error";
    }

    public static void trackException(Exception ex) {

        // each source location and exception type is reported only once
        try {
            synchronized (reportedExceptions) {

                // The key comes from the top stack frame: the file name without ".java", the line
                // and the exception's simple class name, for example "CardReader:120:IOException".
                // Without a file name it uses "class.method:type". An empty stack trace throws
                // here and is logged by the outer catch.
                StackTraceElement st = ex.getStackTrace()[0];
                String filename = st.getFileName();
                String info;

                if (filename != null) {
                    filename = filename.replace(".java", "");
                    int line = st.getLineNumber();

                    info = filename + ":" + line + ":" + ex.getClass().getSimpleName();

                } else {
                    String cls = st.getClassName();
                    String method = st.getMethodName();

                    info = cls + "." + method + ":" + ex.getClass().getSimpleName();
                }

                if (reportedExceptions.contains(info)) {
                    Logger.warn("#: similar exception already reported, ignoring: %s", info);
                    return;
                }

                reportedExceptions.add(info);

                Logger.debug("#: sending event, filename/line: %s", info);

                // Sent while still holding the lock, so the event for a new key goes out before
                // any other thread can check the list.
                trackEvent(EVENT_EXCEPTION, "source", info);
            }

        } catch (Exception error) {
            Logger.error("#: error tracking analytics: %s", error.getMessage());
        }
    }

    /**
     * Builds the same source key as trackException but has no duplicate check, so every call sends
     * an event.
     */
    public static void trackCritical(Throwable th) {
        try {

            StackTraceElement st = th.getStackTrace()[0];
            String filename = st.getFileName();
            String info;

            if (filename != null) {
                filename = filename.replace(".java", "");
                int line = st.getLineNumber();

                info = filename + ":" + line + ":" + th.getClass().getSimpleName();

            } else {
                String cls = st.getClassName();
                String method = st.getMethodName();

                info = cls + "." + method + ":" + th.getClass().getSimpleName();
            }

            trackEvent(EVENT_CRITICAL, "source", info);

        } catch (Exception error) {
            Logger.error("#: error tracking analytics: %s", error.getMessage());
        }
    }

    // replaces non-printable ASCII characters with '.'
    private static String ensureString(String value) {

        // A null value becomes an empty string, so callers can concatenate the result without
        // checking.
        if (value == null)
            return "";

        String result = "";

        try {
            for (int i = 0; i < value.length(); i++) {

                char ch = value.charAt(i);
                if (ch < ' ' || ch > '~')
                    result += '.';
                else
                    result += ch;
            }

            // Trim can only remove spaces here, because control characters were already replaced.
            // For example, "\tX " becomes ".X " and then ".X".
            return result.trim();

        } catch (Exception ex) {
            return value;
        }
    }
}
