/*
 * Checks the first screen CardActivity shows before any card is read: a visible prompt with the
 * card pager hidden. It shows the hold-card message on a normal device and the no-NFC message when
 * the device lacks NFC and has no active network.
 */
package com.lorvavex.ezlinkreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.activities.CardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    /**
     * Asserts that the prompt is showing and the pager is hidden, and returns the prompt text.
     */
    private static String prompt(CardActivity activity) {
        TextView prompt = activity.findViewById(R.id.prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        return prompt.getText().toString();
    }

    @Test
    public void launcherShowsPrompt() {
        CardActivity activity = Robolectric.buildActivity(CardActivity.class).setup().get();
        assertEquals(activity.getString(R.string.msg_hold_card), prompt(activity));
    }

    @Test
    public void launcherStartsWithoutNfcOrNetwork() {
        // The device reports no NFC feature and no active network, so the prompt switches to the
        // no-NFC message.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CardActivity activity = Robolectric.buildActivity(CardActivity.class).setup().get();
        assertEquals(activity.getString(R.string.msg_no_nfc), prompt(activity));
    }
}
