package com.lorvavex.ezlinkreader.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.view.View;

import com.lorvavex.ezlinkreader.activities.CardActivity;
import com.lorvavex.ezlinkreader.stubs.SimulatedCepasCard;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Date;

/**
 * Starts the app as Android would, under Robolectric: the launcher from its MAIN/LAUNCHER intent
 * and, with -Dstart.card=true, a simulated card held to the phone. Saves the screen as
 * target/start.png.
 *
 * mvn -DskipTests test-compile exec:exec@start [-Dstart.card=true]
 */
public class StartExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {
        private static final long DAY = 24L * 60 * 60 * 1000;

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<CardActivity> controller =
                    Robolectric.buildActivity(CardActivity.class, launch).setup();

            if (Boolean.getBoolean("start.card")) {
                long now = System.currentTimeMillis();
                SimulatedCepasCard card = new SimulatedCepasCard("1009000012345678", 1865,
                        new Date(now - 1000 * DAY), new Date(now + 800 * DAY))
                        .addRecord(0x03, 2000, new Date(now - 3 * DAY), "OCBC ATM")
                        .addRecord(0x30, -167, new Date(now - 2 * DAY), "JUR-CTH")
                        .addRecord(0x31, -92, new Date(now - DAY), "SVC 174")
                        .addRecord(0x30, -141, new Date(now - 3600 * 1000), "OTN-DBN");
                // the foreground dispatch hands the tag to the resumed launcher
                controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                        .putExtra(NfcAdapter.EXTRA_TAG, card.toTag()));
                for (int i = 0; i < 200 && controller.get().getCard() == null; i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
            }
            ShadowLooper.idleMainLooper();

            View screen = controller.get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start.png");
        }
    }
}
