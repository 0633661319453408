/*
 * Reads simulated CEPAS cards through the launcher activity and checks what is shown and saved:
 * balance and number formatting, merging a re-read with saved history, the expiry colour and the
 * error for a non-CEPAS tag. Each test reuses one activity and delivers taps as new intents.
 */
package com.lorvavex.ezlinkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.activities.CardActivity;
import com.lorvavex.ezlinkreader.domain.SavedCard;
import com.lorvavex.ezlinkreader.stubs.SimulatedCepasCard;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.util.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CardReadTest extends AppTest {
    private static final String CAN = "1009000012345678";
    /**
     * Milliseconds in 24 hours; day offsets below are fixed spans from now, not calendar days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Balance 1234 cents shows as "$12.34"; issue and expiry lie 900 days either side of now. Each
     * value in daysAgo adds one 150-cent bus fare that many days back, so card(now, 1, 2, 3) holds
     * three records.
     */
    private SimulatedCepasCard card(long now, int... daysAgo) {
        SimulatedCepasCard card = new SimulatedCepasCard(CAN, 1234, new Date(now - 900 * DAY), new Date(now + 900 * DAY));
        for (int d : daysAgo) {
            card.addRecord(0x31, -150, new Date(now - d * DAY), "SVC 174");
        }
        return card;
    }

    private CardActivity tap(ActivityController<CardActivity> controller, SimulatedCepasCard card) {
        // The tag reaches the already running activity as a new intent, and idle lets the read and
        // its result finish before the caller looks.
        controller.newIntent(tagIntent(card.toTag()));
        idle();
        return controller.get();
    }

    @Test
    public void readCardShowsAndStoresIt() {
        long now = System.currentTimeMillis();
        ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class).setup();
        CardActivity activity = tap(controller, card(now, 1, 2, 3));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals("$12.34", ((TextView) activity.findViewById(R.id.balance)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.serial_no)).getText().toString().contains("1009 0000 1234 5678"));
        assertEquals(3, SavedCard.getCard(activity, CAN).getTransactions().size());
        assertEquals(3, activity.getCard().getTransactions().size());
    }

    @Test
    public void rereadKeepsOneRowPerTransactionAndAddsOlderSavedOnes() {
        long now = System.currentTimeMillis();
        ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class).setup();
        tap(controller, card(now, 3, 4, 5));
        // The two reads share the records 3 and 4 days ago, so the database must hold the union of
        // days 1 to 5, five rows, not seven. Only the day 5 entry is absent from the second card;
        // the test expects it last and marked as from the database, with the entry before it from
        // the card.
        CardActivity activity = tap(controller, card(now, 1, 2, 3, 4));

        Cursor cursor = DBHelper.getCardDatabase(activity).rawQuery("select count(*) from card_transaction", null);
        cursor.moveToNext();
        assertEquals(5, cursor.getInt(0));
        cursor.close();
        List<Transaction> all = activity.getCard().getAllTransactions(activity);
        assertEquals(5, all.size());
        assertTrue(all.get(4).isFromDatabase());
        assertTrue(!all.get(3).isFromDatabase());
    }

    @Test
    public void expiryLineIsRedOnlyForCardExpiringWithin30Days() {
        long now = System.currentTimeMillis();
        ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class).setup();
        TextView expiry = tap(controller, new SimulatedCepasCard(CAN, 1234, new Date(now - 900 * DAY),
                new Date(now + 20 * DAY))).findViewById(R.id.expiry_date);
        // Expiry 20 days ahead is within 30 days, so the line is red; the second card, with
        // another CAN, expires years later and the same TextView switches to the other colour.
        assertEquals(0xffcc0000, expiry.getCurrentTextColor());

        Calendar later = Calendar.getInstance();
        later.set(2030, Calendar.MARCH, 30, 12, 0);
        tap(controller, new SimulatedCepasCard("1009000000009999", 1234, new Date(now - 900 * DAY), later.getTime()));
        assertTrue(expiry.getText().toString().contains("2030"));
        assertEquals(0xff212121, expiry.getCurrentTextColor());
    }

    @Test
    public void tagThatIsNotCepasGivesErrorAndSavesNothing() {
        ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class).setup();
        controller.newIntent(tagIntent(SimulatedCepasCard.notCepasTag("04A1B2C3D4E5F6")));
        idle();
        // A tag without CEPAS support must fail the read, leave no card on the activity and store
        // no saved card.
        assertEquals(controller.get().getString(R.string.msg_err_reading_card), lastToast());
        assertNull(controller.get().getCard());
        assertEquals(0, SavedCard.getSavedCards(controller.get()).size());
    }
}
