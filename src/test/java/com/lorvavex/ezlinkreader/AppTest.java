/*
 * Each test gets the application context in a fresh state: NFC reported as present, AsyncTask work
 * run on the calling thread, and static fields reset by reflection. The helpers build NFC tap
 * intents and fixed times of day, and run or inspect what the main looper, toasts and started
 * activities hold.
 */
package com.lorvavex.ezlinkreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import com.lorvavex.ezlinkreader.domain.Preferences;
import com.lorvavex.ezlinkreader.util.DBHelper;
import com.lorvavex.ezlinkreader.util.ToastHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Base of the app's tests: a device with NFC, AsyncTasks run in place, and the app's static state
 * (cached database, preference listeners, last toast) cleared, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;

    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Runs each AsyncTask body at once on the thread that starts it, so its result is posted
        // and ready once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Static fields outlive a single test in the same JVM, so a cached database or a listener
        // left by one test would leak into the next.
        clearStatic(DBHelper.class, "cardDatabase");
        clearStatic(ToastHelper.class, "lastToast");
        clearStatic(Preferences.class, "mergeBusTripTransactionOptionChangedlistener");
        clearStatic(Preferences.class, "nfcTriggerOptionChangedlistener");
        clearStatic(Preferences.class, "nightModeChangedlistener");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver addresses a static field; each named field must exist and be static, or
        // getDeclaredField or set throws and the test fails in setup.
        field.set(null, null);
    }

    /** What an NFC tap delivers to the launcher. */
    protected static Intent tagIntent(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Today at the given local time. */
    protected static Date today(int hour, int minute) {
        // Keeps today's date and zeroes seconds and milliseconds, so today(9, 0) is exactly
        // 09:00:00.000 local time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    protected static void idle() {
        // Runs every task posted to the main looper, including results of the inline AsyncTasks,
        // before the test checks the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
