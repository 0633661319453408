/*
 * Checks rules below the screens: decoding 16-byte history records and purse data, choosing a
 * transaction class from type and keyword, grouping rows by day, the per-card database limit,
 * analysis figures and the restore screen's backup checks. Records are built byte by byte or
 * through SimulatedCepasCard read over a shadowed IsoDep, and one test swaps in a shadow that
 * fails the history read.
 */
package com.lorvavex.ezlinkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.nfc.tech.IsoDep;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.activities.RestoreActivity;
import com.lorvavex.ezlinkreader.adapters.TransactionsAdapter;
import com.lorvavex.ezlinkreader.cepas.CEPASCard;
import com.lorvavex.ezlinkreader.domain.AnalysisReport;
import com.lorvavex.ezlinkreader.domain.SavedCard;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;
import com.lorvavex.ezlinkreader.stubs.ShadowCepasIsoDep;
import com.lorvavex.ezlinkreader.stubs.SimulatedCepasCard;
import com.lorvavex.ezlinkreader.transactions.BusRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.BusTransaction;
import com.lorvavex.ezlinkreader.transactions.FoodAndBeverageTransaction;
import com.lorvavex.ezlinkreader.transactions.MrtRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.MrtTransaction;
import com.lorvavex.ezlinkreader.transactions.PrivateTransportTransaction;
import com.lorvavex.ezlinkreader.transactions.TopupTransaction;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.transactions.UnknownTransaction;
import com.lorvavex.ezlinkreader.util.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RulesTest extends AppTest {
    private static final String CAN = "1009000012345678";
    private static final long DAY = 24L * 3600 * 1000;

    /** A card that answers 6A 83 (record not found) to READ HISTORY. */
    @Implements(IsoDep.class)
    public static class HistoryErrorIsoDep extends ShadowCepasIsoDep {
        @Implementation
        @Override
        protected byte[] transceive(byte[] data) throws IOException {
            // The normal answer is computed first; only a 7-byte command whose instruction byte is
            // 0x32 gets the error status instead.
            byte[] answer = super.transceive(data);
            return data.length == 7 && data[1] == 0x32 ? new byte[] {0x6A, (byte) 0x83} : answer;
        }
    }

    /**
     * Builds a history record: type in byte 0, amount as a 24-bit big-endian signed value in bytes
     * 1 to 3, seconds as 32-bit big-endian in bytes 4 to 7, and ASCII text from byte 8 with zeros
     * after it. An amount of -500 becomes FF FE 0C; text longer than 8 bytes makes arraycopy
     * throw.
     */
    private static byte[] record(int type, int amount, int seconds, String desc) {
        byte[] record = new byte[16];
        record[0] = (byte) type;
        record[1] = (byte) (amount >> 16);
        record[2] = (byte) (amount >> 8);
        record[3] = (byte) amount;
        record[4] = (byte) (seconds >> 24);
        record[5] = (byte) (seconds >> 16);
        record[6] = (byte) (seconds >> 8);
        record[7] = (byte) seconds;
        byte[] text = desc.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, record, 8, text.length);
        return record;
    }

    private static Transaction parse(int type, String desc) {
        // Amount -100 and time 0 are fixed, so only type and text vary.
        return TransactionHelper.newTransaction(record(type, -100, 0, desc));
    }

    private SimulatedCepasCard simulatedCard() {
        long now = System.currentTimeMillis();
        return new SimulatedCepasCard(CAN, 500, new Date(now - 900 * DAY), new Date(now + 900 * DAY));
    }

    private static CEPASCard read(SimulatedCepasCard card) throws IOException {
        return CEPASCard.read(IsoDep.get(card.toTag()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<Integer> viewTypes(TransactionsAdapter adapter) {
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    @Test
    public void historyRecordFieldsAreDecoded() {
        // Type 0x82 reads back as -126, so getType gives the signed byte; the text stops at the
        // first zero byte, leaving "AB".
        Transaction topUp = TransactionHelper.newTransaction(record(0x82, 1000, 0, "AB\0CDE"));
        // Amount FF FE 0C is -500 and time 00 01 51 80 is 86400 seconds, one day after the
        // top-up's zero time; both are compared at midnight in Singapore time.
        Transaction fare = TransactionHelper.newTransaction(
                new byte[] {0x31, (byte) 0xFF, (byte) 0xFE, 0x0C, 0, 1, 0x51, (byte) 0x80, 'S', 'V', 'C', ' ', '1', '7', '4', 0});

        assertTrue(topUp instanceof TopupTransaction);
        assertEquals(-126, topUp.getType());
        assertEquals(1000, topUp.getAmount());
        assertEquals("AB", topUp.getData());
        assertFalse(topUp.isFromDatabase());
        assertTrue(fare instanceof BusTransaction);
        assertEquals(-500, fare.getAmount());
        assertEquals("SVC 174", fare.getData());
        Calendar singapore = Calendar.getInstance(TimeZone.getTimeZone("Asia/Singapore"));
        singapore.clear();
        singapore.set(1995, Calendar.JANUARY, 1);
        assertEquals(singapore.getTime(), topUp.getDate());
        singapore.set(1995, Calendar.JANUARY, 2);
        assertEquals(singapore.getTime(), fare.getDate());
    }

    /**
     * Runs under the Chinese resource qualifier so the station's Chinese name is used.
     */
    @Test
    @Config(qualifiers = "zh")
    public void mrtEntryStationIsReadFromPrintableDataAndNamedInChinese() {
        // The bytes after "BKT" are 0xFF and zero, so only the printable prefix names the start
        // station and no end station is found.
        Transaction entry = TransactionHelper.newTransaction(
                new byte[] {0x30, (byte) 0xFF, (byte) 0xFF, (byte) 0x9C, 0, 1, 0x51, (byte) 0x80, 'B', 'K', 'T', (byte) 0xFF, (byte) 0xFF, 0, 0, 0});

        assertTrue(entry instanceof MrtTransaction);
        assertEquals("BP9 万吉", ((MrtTransaction) entry).getStartStation().getDisplayName());
        assertNull(((MrtTransaction) entry).getEndStation());
    }

    @Test
    public void typeAndKeywordRegistrationsPickClassAndReportability() {
        // Same text under different types: 0x01 finds SENTOSA by substring yet stays reportable,
        // 0xA0 confirms the exact SENT but does not accept SENTOSA, and an unregistered 0x44 is
        // unknown and reportable.
        Transaction substringKey = parse(0x01, "SENTOSA");
        Transaction confirmedExactKey = parse(0xA0, "SENT");
        Transaction exactKeyOnly = parse(0xA0, "SENTOSA");
        Transaction exactFoodKey = parse(0x01, "KOUFU");
        Transaction unregistered = parse(0x44, "XYZ");

        assertTrue(substringKey instanceof PrivateTransportTransaction);
        assertTrue(substringKey.reportable());
        assertTrue(confirmedExactKey instanceof PrivateTransportTransaction);
        assertFalse(confirmedExactKey.reportable());
        assertTrue(exactKeyOnly instanceof UnknownTransaction);
        assertTrue(exactFoodKey instanceof FoodAndBeverageTransaction);
        assertTrue(unregistered instanceof UnknownTransaction);
        assertTrue(unregistered.reportable());
        assertFalse(unregistered.isKnownTransaction());
        // Type 0x76 picks the MRT or the bus refund class from the data, a station pair against a
        // bus service.
        assertTrue(parse(0x76, "BGS-JUR") instanceof MrtRefundTransaction);
        assertTrue(parse(0x76, "SVC 174") instanceof BusRefundTransaction);
    }

    @Test
    public void olderDaysStayOpenWithCollapseOffAndDayBalanceSplitsCreditAndDebit() {
        // Turns collapsing of older days off, so last year's day is listed in full instead of as
        // one closed row.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_collapse_old_trans", false).commit();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        TransactionsAdapter adapter = new TransactionsAdapter(context, Arrays.asList(
                TransactionHelper.newTransaction(today(10, 30).getTime(), 0x76, 50, "SVC 174"),
                TransactionHelper.newTransaction(today(10, 0).getTime(), 0x31, -150, "SVC 174"),
                TransactionHelper.newTransaction(today(9, 0).getTime(), 0x03, 1000, "XYZ"),
                TransactionHelper.newTransaction(lastYear.getTimeInMillis(), 0x31, -200, "SVC 12")));

        // Today's refund and fare merge into one trip row, so today takes rows 0 to 3 and last
        // year's day rows 4 to 6, each day starting with type 0 and ending with type 1.
        assertEquals(Arrays.asList(0, 5, 4, 1, 0, 4, 1), viewTypes(adapter));
        View balance = adapter.getView(3, null, new FrameLayout(context));
        // Today's balance row splits credit, the 1000-cent top-up, from debit, the merged 150 - 50
        // = 100 cents.
        assertEquals("$10.00", text(balance, R.id.credit));
        assertEquals("($1.00)", text(balance, R.id.debit));
        assertEquals(View.VISIBLE, balance.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void overdrawnPurseAndItsDatesAreDecoded() throws Exception {
        Calendar singapore = Calendar.getInstance(TimeZone.getTimeZone("Asia/Singapore"));
        singapore.clear();
        singapore.set(2031, Calendar.JUNE, 15);
        Date expiry = singapore.getTime();
        singapore.set(2021, Calendar.MARCH, 2);
        Date creation = singapore.getTime();

        // Creation is given 23 hours and expiry 1 hour past midnight in Singapore, and both read
        // back as that midnight, so only whole days survive.
        CEPASCard card = read(new SimulatedCepasCard(CAN, -250, new Date(creation.getTime() + 23 * 3600000L),
                new Date(expiry.getTime() + 3600000L)).setAutoLoadAmount(3000));

        // A negative balance of -250 cents and the auto-load amount come back from the purse
        // unchanged.
        assertEquals(-250, card.getBalance());
        assertEquals(3000, card.getAutoLoadAmount());
        assertEquals(expiry, card.getExpiryDate());
        assertEquals(creation, card.getCreationDate());
    }

    @Test
    @Config(shadows = HistoryErrorIsoDep.class)
    public void historyReadErrorThrowsAndClosesCard() {
        SimulatedCepasCard simulated = simulatedCard().addRecord(0x31, -100, new Date(), "SVC 174");
        try {
            // The history error must surface as IOException, and the card must be disconnected
            // once it does.
            read(simulated);
            fail();
        } catch (IOException expected) {
            assertFalse(simulated.isConnected());
        }
    }

    @Test
    public void savingCountsNewRowsAndKeepsNewestWithinStorageLimit() throws Exception {
        SQLiteDatabase db = DBHelper.getCardDatabase(context);
        long old = System.currentTimeMillis() - 2000 * DAY;
        // One transaction keeps the 3000 inserts fast; rows start 2000 days back, a minute apart,
        // all older than the card's records.
        db.beginTransaction();
        for (int i = 0; i < 3000; i++) {
            db.execSQL("insert into card_transaction (can,trans_date,type,amount,data) values (?,?,?,?,?)",
                    new Object[] {CAN, old + i * 60000L, 0x31, -100, "SVC 174"});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        long now = System.currentTimeMillis();
        CEPASCard card = read(simulatedCard()
                .addRecord(0x31, -100, new Date(now - 3 * DAY), "SVC 174")
                .addRecord(0x31, -100, new Date(now - 2 * DAY), "SVC 174")
                .addRecord(0x31, -100, new Date(now - DAY), "SVC 174")
                .addRecord(0x44, -150000, new Date(now - 4 * DAY), "BIGBUY"));

        // All four records are new on the first save and all duplicates on the second, which must
        // add nothing.
        assertEquals(4, SavedCard.saveCardTransactions(context, card));
        assertEquals(0, SavedCard.saveCardTransactions(context, card));
        Cursor cursor = db.rawQuery("select count(*), min(trans_date) from card_transaction where can=?", new String[] {CAN});
        cursor.moveToNext();
        // The count stays 3000 although four rows were added, and the oldest date moved up four
        // minutes, so the four oldest rows were removed.
        assertEquals(3000, cursor.getInt(0));
        assertEquals(old + 4 * 60000L, cursor.getLong(1));
        cursor.close();
        // Type is stored as its decimal number, 68 for 0x44, and the -150000-cent amount must
        // round-trip through the table.
        cursor = db.rawQuery("select amount from card_transaction where can=? and type=?", new String[] {CAN, "68"});
        cursor.moveToNext();
        assertEquals(-150000, cursor.getInt(0));
        cursor.close();
        assertEquals(3000, SavedCard.getSavedCards(context).get(0).getTransactionCount());
    }

    @Test
    public void analysisShowsDailyFiguresForOneDayAndMessageForEmptyPeriod() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        day.set(Calendar.HOUR_OF_DAY, 8);
        Date morning = day.getTime();
        day.set(Calendar.HOUR_OF_DAY, 18);
        // Three days back, on one day: a 1000-cent top-up at 08:00, a 150-cent bus fare at 09:00
        // and a 100-cent food purchase at 18:00.
        CEPASCard card = read(simulatedCard()
                .addRecord(0x03, 1000, morning, "XYZ")
                .addRecord(0x31, -150, new Date(morning.getTime() + 3600000), "SVC 174")
                .addRecord(0x01, -100, day.getTime(), "KOUFU"));
        LayoutInflater inflater = LayoutInflater.from(context);

        View figures = inflater.inflate(R.layout.tab_fragment_analysis, null);
        AnalysisReport.generateReport(context, card, AnalysisReport.PERIOD_ALL, null, null).write(figures);
        assertEquals(View.VISIBLE, figures.findViewById(R.id.summary_panel).getVisibility());
        // Over that one day, spending is 150 + 100 = 250 cents and transport 150; the monthly
        // figure matches 250 cents times 365/12 days, 7604 cents.
        assertEquals("$2.50", text(figures, R.id.daily_expenses));
        assertEquals("$1.50", text(figures, R.id.daily_public_transport_expenses));
        assertEquals("$76.04", text(figures, R.id.monthly_expenses));

        View empty = inflater.inflate(R.layout.tab_fragment_analysis, null);
        long now = System.currentTimeMillis();
        // A period from 60 to 30 days ago holds none of the card's records, so only the message
        // panel shows.
        AnalysisReport.generateReport(context, card, AnalysisReport.PERIOD_CUSTOM,
                new Date(now - 60 * DAY), new Date(now - 30 * DAY)).write(empty);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.message_panel).getVisibility());
        assertEquals(context.getString(R.string.msg_no_transaction_during_period_for_analysis), text(empty, R.id.message));
        assertEquals(View.GONE, empty.findViewById(R.id.summary_panel).getVisibility());
    }

    @Test
    public void unusableBackupsGiveTheirOwnMessages() throws Exception {
        // A backup of the expected schema with no cards; %s fills in the compatible versions.
        String good = "{\"schema_name\":\"com.lorvavex.ezlinkreader.schema.backup\",\"schema_version\":2,"
                + "\"compatible_schema_versions\":[%s],\"cards\":[]}";

        // Each call changes one thing against the template, versions 2,3, another schema name, or
        // JSON cut short, and expects its own message.
        assertEquals(context.getString(R.string.msg_err_not_compatible_backup),
                restoreToast(backup(String.format(good, "2,3"))));
        assertEquals(context.getString(R.string.msg_err_invalid_backup),
                restoreToast(backup(String.format(good, "1").replace("schema.backup", "schema.other"))));
        assertEquals(context.getString(R.string.msg_err_processing_backup),
                restoreToast(backup("{\"schema_name\":")));
    }

    /**
     * Zips the JSON as data.json and, in digest.txt, the uppercase hex MD5 of the same bytes, two
     * digits per byte.
     */
    private File backup(String json) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            digest.append(String.format("%02X", b & 0xff));
        }
        File file = File.createTempFile("backup", ".zip", context.getCacheDir());
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("data.json"));
        zip.write(data);
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("digest.txt"));
        zip.write(digest.toString().getBytes(StandardCharsets.US_ASCII));
        zip.closeEntry();
        zip.close();
        return file;
    }

    private String restoreToast(File file) {
        // The activity receives the file as a uri string extra; after idle, a refused backup
        // leaves the restore button disabled and its message as the last toast.
        Intent intent = new Intent(context, RestoreActivity.class).putExtra("uri", Uri.fromFile(file).toString());
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
        idle();
        assertFalse(activity.findViewById(R.id.restore_button).isEnabled());
        return lastToast();
    }
}
