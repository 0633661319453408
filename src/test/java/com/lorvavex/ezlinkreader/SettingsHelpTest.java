/*
 * Covers the launcher menu, the settings screen and the help screen. Tests open SettingsActivity
 * through the launcher's menu, change preferences by clicking their rows in the framework
 * PreferenceFragment's list, and then check how card reading, saved-card storage and the NFC
 * launch alias follow those values. Simulated cards all use one card number and come back through
 * the same CardActivity launcher. The help test expands and collapses a text item and checks the
 * intents behind its share and rate rows.
 */
package com.lorvavex.ezlinkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.activities.CardActivity;
import com.lorvavex.ezlinkreader.activities.CardsActivity;
import com.lorvavex.ezlinkreader.activities.HelpActivity;
import com.lorvavex.ezlinkreader.activities.SettingsActivity;
import com.lorvavex.ezlinkreader.domain.SavedCard;
import com.lorvavex.ezlinkreader.stubs.SimulatedCepasCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

public class SettingsHelpTest extends AppTest {
    private static final String CAN = "1009000012345678";
    /**
     * Milliseconds per hour, 3,600,000; 900 * 24 * HOUR stays in long arithmetic because HOUR is
     * long.
     */
    private static final long HOUR = 3600L * 1000;

    /**
     * Builds a card with balance 1234 and the given number of -150 records of type 0x31, dated 1,
     * 2, ... hours back; for example, card(3) has records one, two and three hours old.
     */
    private static SimulatedCepasCard card(int records) {
        long now = System.currentTimeMillis();
        SimulatedCepasCard card = new SimulatedCepasCard(CAN, 1234, new Date(now - 900 * 24 * HOUR), new Date(now + 900 * 24 * HOUR));
        for (int i = 1; i <= records; i++) {
            card.addRecord(0x31, -150, new Date(now - i * HOUR), "SVC 174");
        }
        return card;
    }

    private static CardActivity tap(ActivityController<CardActivity> launcher, SimulatedCepasCard card) {
        // The tag goes to the running launcher as a new intent, so the returned activity is the
        // same instance every time.
        launcher.newIntent(tagIntent(card.toTag()));
        idle();
        return launcher.get();
    }

    /**
     * Opens settings through the launcher's menu and returns the framework PreferenceFragment in
     * the settings container.
     */
    private static PreferenceFragment openSettings(CardActivity launcher) {
        shadowOf(launcher).clickMenuItem(R.id.settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStartedActivity(launcher)).setup().get();
        idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Finds the preference's row by identity in the fragment's list and clicks it, which toggles a
     * checkbox or opens a list dialog. If the key has no row, nothing happens.
     */
    private static void click(PreferenceFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                // The loop does not stop at the match, but only one row holds the preference.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        idle();
    }

    private static void choose(PreferenceFragment settings, String key, String value) {
        click(settings, key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // findIndexOfValue returns -1 for a value the preference lacks, and that value is then
        // passed to the dialog.
        shadowOf(dialog).clickOnItem(((ListPreference) settings.findPreference(key)).findIndexOfValue(value));
        idle();
    }

    /**
     * Returns PackageManager's enabled-state constant for the NFC launch component, which the
     * auto-launch setting switches.
     */
    private static int aliasState(CardActivity launcher) {
        return launcher.getPackageManager().getComponentEnabledSetting(
                new ComponentName(launcher, "com.lorvavex.ezlinkreader.activities.NfcLaunchActivity"));
    }

    @Test
    public void launcherMenuOpensSavedCardsSettingsAndHelp() {
        CardActivity launcher = Robolectric.buildActivity(CardActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.saved_cards);
        assertEquals(CardsActivity.class.getName(), nextStartedActivity(launcher).getComponent().getClassName());
        shadowOf(launcher).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity(launcher).getComponent().getClassName());
        shadowOf(launcher).clickMenuItem(R.id.help);
        assertEquals(HelpActivity.class.getName(), nextStartedActivity(launcher).getComponent().getClassName());
    }

    @Test
    public void settingsShowEveryPreferenceAtTheDefaultsTheAppReads() {
        PreferenceFragment settings = openSettings(Robolectric.buildActivity(CardActivity.class).setup().get());
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_save_card")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_merge_bus_trip_trans")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_collapse_old_trans")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_nfc_auto_launch")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_night_mode_enabled")).isChecked());
        // The stored value is a string, so the default limit reads "1000", not a number.
        assertEquals("1000", ((ListPreference) settings.findPreference("pref_max_trans_read")).getValue());
    }

    @Test
    public void cardReadWithSaveCardOffIsShownButNotStored() {
        ActivityController<CardActivity> launcher = Robolectric.buildActivity(CardActivity.class).setup();
        // The checkbox starts checked, so one click turns card saving off.
        click(openSettings(launcher.get()), "pref_save_card");
        CardActivity activity = tap(launcher, card(3));

        // The balance 1234, in cents, is shown as "$12.34".
        assertEquals("$12.34", ((TextView) activity.findViewById(R.id.balance)).getText().toString());
        assertEquals(3, activity.getCard().getTransactions().size());
        assertNull(SavedCard.getCard(activity, CAN));
        assertEquals(0, SavedCard.getSavedCards(activity).size());
    }

    @Test
    public void transactionsToReadLimitsWhatASavedCardShows() {
        ActivityController<CardActivity> launcher = Robolectric.buildActivity(CardActivity.class).setup();
        // Under the default limit of 1000, all 120 records are saved.
        CardActivity activity = tap(launcher, card(120));
        assertEquals(120, SavedCard.getCard(activity, CAN).getTransactions().size());

        // Lowering the limit to 100 also cuts what the already saved card returns, both from
        // storage and through the activity's card.
        choose(openSettings(activity), "pref_max_trans_read", "100");

        assertEquals(100, SavedCard.getCard(activity, CAN).getTransactions().size());
        assertEquals(100, activity.getCard().getAllTransactions(activity).size());
    }

    @Test
    public void nfcLaunchAliasFollowsTheSetting() {
        CardActivity launcher = Robolectric.buildActivity(CardActivity.class).setup().get();
        // The alias starts disabled, matching the unchecked default, and each click flips it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(launcher));
        PreferenceFragment settings = openSettings(launcher);
        click(settings, "pref_nfc_auto_launch");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState(launcher));
        click(settings, "pref_nfc_auto_launch");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(launcher));
    }

    @Test
    public void helpTextItemsExpandAndCollapseAndActionsShareAndRate() {
        CardActivity launcher = Robolectric.buildActivity(CardActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.help);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, nextStartedActivity(launcher)).setup().get();
        ListView list = help.findViewById(R.id.help_list);

        // Item 0 is expected to start collapsed, and each click on its row toggles the content's
        // visibility.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, item.findViewById(R.id.content).getVisibility());
        item.findViewById(R.id.row).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.content).getVisibility());
        item.findViewById(R.id.row).performClick();
        assertEquals(View.GONE, item.findViewById(R.id.content).getVisibility());

        rowTitled(list, help.getString(R.string.help_title_share_app)).performClick();
        Intent chooser = nextStartedActivity(help);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must not be empty.
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

        rowTitled(list, help.getString(R.string.help_title_rate_app)).performClick();
        Intent store = nextStartedActivity(help);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate row opens the store's details page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + help.getPackageName(), store.getDataString());
    }

    /**
     * Finds a help item by its title text and returns its clickable row; it throws AssertionError
     * if no title matches.
     */
    private static View rowTitled(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                return item.findViewById(R.id.row);
            }
        }
        throw new AssertionError("no help item " + title);
    }
}
