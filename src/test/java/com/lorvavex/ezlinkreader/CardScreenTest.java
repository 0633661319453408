/*
 * Drives the saved-card screen after a card has been read and stored: the transaction list by day,
 * the analysis period chosen in a second activity, the report dialogs posting to the stub feedback
 * server, and a settings change redrawing the list. Rows are built straight from the list's
 * adapter, so tests see what the list would show without laying it out.
 */
package com.lorvavex.ezlinkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvavex.ezlinkreader.activities.CardActivity;
import com.lorvavex.ezlinkreader.activities.CardDetailsActivity;
import com.lorvavex.ezlinkreader.activities.SelectPeriodActivity;
import com.lorvavex.ezlinkreader.activities.SettingsActivity;
import com.lorvavex.ezlinkreader.adapters.PeriodPagerAdapter;
import com.lorvavex.ezlinkreader.domain.AnalysisReport;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;
import com.lorvavex.ezlinkreader.stubs.FeedbackServer;
import com.lorvavex.ezlinkreader.stubs.SimulatedCepasCard;
import com.lorvavex.ezlinkreader.util.DateHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

public class CardScreenTest extends AppTest {
    private static final String CAN = "1009000012345678";
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Started only by the report test; the null check in stopServer lets the other tests run
     * without it.
     */
    private FeedbackServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static SimulatedCepasCard card() {
        long now = System.currentTimeMillis();
        // Balance 1234 cents, issue and expiry 900 days either side of now; each test adds its own
        // records.
        return new SimulatedCepasCard(CAN, 1234, new Date(now - 900 * DAY), new Date(now + 900 * DAY));
    }

    /** Reads the card with the launcher, which saves it, then opens its saved-card screen. */
    private CardDetailsActivity openSaved(SimulatedCepasCard card) {
        // The launcher's read is used only to store the card; the saved-card screen then loads it
        // by the CAN extra, and idle lets both finish.
        Robolectric.buildActivity(CardActivity.class).setup().newIntent(tagIntent(card.toTag()));
        idle();
        Intent intent = new Intent(context, CardDetailsActivity.class).putExtra("CAN", CAN);
        CardDetailsActivity activity = Robolectric.buildActivity(CardDetailsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void selectTab(Activity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    private static ListView transactions(CardDetailsActivity activity) {
        selectTab(activity, 1);
        return activity.findViewById(R.id.transactions);
    }

    private static View row(ListView list, int position) {
        // A null convertView builds a new row on each call, so the view reflects the adapter's
        // current data but is not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first row in which the view with this id is shown. */
    private static View rowShowing(ListView list, int id) {
        // Scans rows in order and returns the first visible view with this id, skipping rows where
        // the same id exists but is hidden.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = row(list, i).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        throw new AssertionError("no row shows " + id);
    }

    @Test
    public void savedCardShowsBalanceAndTransactionsByDay() {
        // Old lies 400 days back, so its day is among the older days the list first shows as one
        // closed row.
        Date old = new Date(today(9, 0).getTime() - 400 * DAY);
        CardDetailsActivity activity = openSaved(card()
                .addRecord(0x31, -150, today(1, 0), "SVC 174")
                .addRecord(0x30, -200, today(2, 0), "BBT-JUR")
                .addRecord(0x03, 2000, old, "TOPUP"));

        assertEquals("$12.34", text(activity.getWindow().getDecorView(), R.id.balance));
        ListView list = transactions(activity);
        // Five rows: the header labelled today, the bus fare, the MRT ride from BBT, the day's
        // debit 150 + 200 = 350 cents shown as "($3.50)", and one row for the older day.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.label_today), text(row(list, 0), R.id.date));
        assertEquals(context.getString(R.string.msg_took_bus), text(row(list, 1), R.id.message));
        assertEquals("NS2 Bukit Batok", text(row(list, 2), R.id.start_station));
        assertEquals("($3.50)", text(row(list, 3), R.id.debit));

        // Opening that row takes the count from 5 to 7: the old day's date at row 4 and its
        // 2000-cent top-up, shown as "$20.00", at row 5.
        row(list, 4).findViewById(R.id.panel).performClick();
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(TransactionHelper.getDisplayDate(old), text(row(list, 4), R.id.date));
        assertEquals("$20.00", text(row(list, 5), R.id.amount));
    }

    @Test
    public void lastMonthChosenInPeriodScreenChangesAnalysisPeriod() {
        CardDetailsActivity activity = openSaved(card().addRecord(0x31, -150, today(1, 0), "SVC 174"));
        // Tab 2 holds the analysis; its period selector must start the period screen for a result
        // with request code 100.
        selectTab(activity, 2);
        activity.findViewById(R.id.period_selector).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);

        // The period screen is built from the requested intent, and its result is fed back to the
        // details screen by hand with receiveResult, as Robolectric does not pass it on.
        SelectPeriodActivity periods = Robolectric.buildActivity(SelectPeriodActivity.class, request.intent).setup().get();
        selectTab(periods, 1);
        View month = ((PeriodPagerAdapter) ((ViewPager) periods.findViewById(R.id.pager)).getAdapter())
                .getMonthTabFragment().getView();
        month.findViewById(R.id.last_month).performClick();
        month.findViewById(R.id.select_button).performClick();
        assertTrue(periods.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(periods).getResultCode(),
                shadowOf(periods).getResultIntent());

        // The label must show the month that "last_month" starts in, formatted as the screen
        // itself formats it.
        String expected = String.format(context.getString(R.string.label_period_last_month_x),
                DateHelper.formatMonth(context, AnalysisReport.getStartDate("last_month")));
        assertEquals(expected, text(activity.getWindow().getDecorView(), R.id.period));
    }

    @Test
    public void reportsNeedTextAndPostUnknownStationAndTransaction() throws Exception {
        server = FeedbackServer.start();
        // "XYZ-JUR" carries an unknown station code and type 0x44 is unregistered, so rows offer a
        // station report and a transaction report.
        ListView list = transactions(openSaved(card()
                .addRecord(0x30, -200, today(1, 0), "XYZ-JUR")
                .addRecord(0x44, -300, today(2, 0), "MYSTERY")));

        // The name mixes Chinese characters with ASCII, so the posted body must carry non-ASCII
        // text intact; the abbreviation sent is the part of the data before the dash.
        JSONObject station = new JSONObject(report(rowShowing(list, R.id.report_start_station),
                "Xyz Town 新站", FeedbackServer.STATION_PATH));
        assertEquals("XYZ", station.getString("abbreviation"));
        assertEquals("Xyz Town 新站", station.getString("name"));

        JSONObject type = new JSONObject(report(rowShowing(list, R.id.report),
                "Mystery shop", FeedbackServer.TRANSACTION_TYPE_PATH));
        assertEquals(0x44, type.getInt("transactionType"));
        assertEquals("MYSTERY", type.getString("transactionData"));
        assertEquals("Mystery shop", type.getString("description"));
    }

    /** Opens the report dialog from its icon, sends it empty, then with the text; the one body posted. */
    private String report(View icon, String text, String path) {
        icon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.report_input);
        View send = dialog.findViewById(R.id.report_send_button);

        // Spaces only trim to empty: the refusal toast shows, the dialog stays and nothing is
        // posted.
        input.setText("  ");
        send.performClick();
        assertEquals(context.getString(R.string.msg_err_report_empty), lastToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, server.getBodies(path).size());

        input.setText(text);
        send.performClick();
        assertFalse(dialog.isShowing());
        // The second click posts exactly one body, which also shows the refused first click added
        // none.
        assertEquals(1, server.getBodies(path).size());
        return server.getBodies(path).get(0);
    }

    @Test
    public void mergeBusTripsChangeInSettingsRedrawsTransactions() {
        // A 150-cent bus fare and a 50-cent refund on the same service 40 minutes later.
        CardDetailsActivity activity = openSaved(card()
                .addRecord(0x31, -150, today(1, 0), "SVC 174")
                .addRecord(0x76, 50, today(1, 40), "SVC 174"));
        ListView list = transactions(activity);
        // With merging on, the two records make one trip row between header and balance, 150 - 50
        // = 100 cents shown as "($1.00)".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.msg_took_bus), text(row(list, 1), R.id.message));
        assertEquals("($1.00)", text(row(list, 1), R.id.amount));

        shadowOf(activity).clickMenuItem(R.id.settings);
        // The settings screen is built from the intent the menu click started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                nextStartedActivity(activity)).setup().get();
        idle();
        ListView preferences = settings.findViewById(android.R.id.list);
        for (int i = 0; i < preferences.getAdapter().getCount(); i++) {
            // Clicks only the preference whose key matches, flipping merging off.
            if ("pref_merge_bus_trip_trans".equals(((Preference) preferences.getAdapter().getItem(i)).getKey())) {
                preferences.performItemClick(null, i, i);
            }
        }

        // The list built earlier redraws with no further call, so the preference change must reach
        // the open details screen; the trip now splits into board and alight rows, four in all.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.msg_board_bus), text(row(list, 1), R.id.message));
        assertEquals(context.getString(R.string.msg_alight_bus), text(row(list, 2), R.id.message));
    }
}
