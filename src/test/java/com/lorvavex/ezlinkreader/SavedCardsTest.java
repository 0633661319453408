/*
 * Drives the saved-cards screens end to end under Robolectric. Each test reads simulated cards
 * through one CardActivity launcher, opens CardsActivity from its menu, and acts on the list, its
 * row popup menus and its dialogs. It then checks both the views and the card database. The
 * helpers share the launcher and a clock cut to whole seconds, both set in setUp, so read must run
 * before openSavedCards for cards to appear in the list. Backups land in the cache's export folder
 * and return through RestoreActivity, which is judged by toasts, list counts and a text snapshot
 * of every card field.
 */
package com.lorvavex.ezlinkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lorvavex.ezlinkreader.activities.CardActivity;
import com.lorvavex.ezlinkreader.activities.CardDetailsActivity;
import com.lorvavex.ezlinkreader.activities.CardsActivity;
import com.lorvavex.ezlinkreader.activities.RestoreActivity;
import com.lorvavex.ezlinkreader.domain.BackupManager;
import com.lorvavex.ezlinkreader.domain.SavedCard;
import com.lorvavex.ezlinkreader.stubs.SimulatedCepasCard;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jxl.FormulaCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * context, tagIntent, idle, nextStartedActivity and lastToast are inherited from AppTest.
 */
public class SavedCardsTest extends AppTest {
    /**
     * The two numbers differ only in their last four digits, which is what the default list names
     * show ("Card ****1111" and "Card ****2222").
     */
    private static final String CAN_A = "1009000000001111";
    private static final String CAN_B = "1009000000002222";
    /**
     * Milliseconds per day, 86,400,000. The long factor matters because 900 * DAY is
     * 77,760,000,000, which is far past the int range.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Cut to whole seconds, so every date built from it has no millisecond part; for example,
     * 1234567 ms becomes 1234000.
     */
    private long now;
    /**
     * One launcher per test receives every simulated tag as a new intent, and its menu is the way
     * into the saved-cards screen.
     */
    private ActivityController<CardActivity> launcher;

    @Before
    public void setUpLauncher() throws Exception {
        // FileProvider caches its roots statically, so the cache dir of an earlier test would stay.
        Field pathStrategies = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before it can be read.
        pathStrategies.setAccessible(true);
        ((Map<?, ?>) pathStrategies.get(null)).clear();
        now = System.currentTimeMillis() / 1000 * 1000;
        // setup() drives the activity through create, start and resume, so it is ready to take tag
        // intents.
        launcher = Robolectric.buildActivity(CardActivity.class).setup();
    }

    /**
     * Each amount becomes one record, dated i + 1 days back: positives get type 0x03, and zero or
     * negatives get 0x31. For example, read(CAN_A, -150, 1000) adds a -150 record (0x31) one day
     * ago and a 1000 record (0x03) two days ago, on a card with balance 1234.
     */
    private void read(String can, int... amounts) {
        SimulatedCepasCard card = new SimulatedCepasCard(can, 1234, new Date(now - 900 * DAY), new Date(now + 900 * DAY));
        for (int i = 0; i < amounts.length; i++) {
            card.addRecord(amounts[i] > 0 ? 0x03 : 0x31, amounts[i], new Date(now - (i + 1) * DAY), "SVC 174");
        }
        // Delivering through newIntent reuses the running activity rather than building a new one
        // for each card.
        launcher.newIntent(tagIntent(card.toTag()));
        idle();
    }

    /**
     * Each call builds a fresh CardsActivity from the intent the menu click started, so a second
     * call shows what was stored, not what the old instance held.
     */
    private ActivityController<CardsActivity> openSavedCards() {
        shadowOf(launcher.get()).clickMenuItem(R.id.saved_cards);
        return Robolectric.buildActivity(CardsActivity.class, nextStartedActivity(launcher.get())).setup();
    }

    private static List<String> names(CardsActivity activity) {
        ListView list = activity.findViewById(R.id.card_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come straight from the adapter with no convert view, so the names are read even
            // when the list has not been laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Taps the row's more button and picks the item from the popup menu's window. */
    private static void chooseFromRowMenu(CardsActivity activity, int row, int itemId) {
        ListView list = activity.findViewById(R.id.card_list);
        // ListView children exist only after layout; without this, getChildAt returns null.
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.more_button).performClick();
        idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] roots = windows.getViewRootNames();
        // The popup opens as a new window, and the newest root is taken to be it, searched for its
        // ListView.
        ListView menu = findView(windows.getRootView(roots[roots.length - 1]), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicking by position stops at the first item whose id matches; fail is reached
                // only when no item does.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no popup menu item " + itemId);
    }

    /**
     * Depth-first and pre-order: it returns the view itself when it matches, otherwise the first
     * match among its descendants, or null.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a one-line snapshot of every stored field and each transaction, so equal strings
     * before backup and after restore mean nothing was lost or altered.
     */
    private String describe(String can) {
        SavedCard card = SavedCard.getCard(context, can, false);
        StringBuilder text = new StringBuilder(String.format("%s %s %s %d %d %d %d %d %d;", card.getCAN(), card.getCSN(),
                card.getDisplayName(), card.getBalance(), card.getExpiryDate().getTime(), card.getCreationDate().getTime(),
                card.getScanDate().getTime(), card.getStatus(), card.getTransactionCount()));
        for (Transaction transaction : card.getTransactions()) {
            text.append(String.format(" %d/%d/%d/%s", transaction.getTimestamp(), transaction.getType(),
                    transaction.getRawAmount(), transaction.getData()));
        }
        return text.toString();
    }

    private int transactionRows(String can) {
        // Counts rows in the table directly, bypassing SavedCard, to show whether deleting a card
        // also removed its transactions.
        Cursor cursor = DBHelper.getCardDatabase(context)
                .rawQuery("select count(*) from card_transaction where can=?", new String[]{can});
        // count(*) always yields exactly one row, so a single move reaches it.
        cursor.moveToNext();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private RestoreActivity restoreFrom(Uri uri) {
        // RestoreActivity takes the backup location as a string extra named "uri", not as the
        // intent data.
        Intent intent = new Intent(context, RestoreActivity.class).putExtra("uri", uri.toString());
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
        idle();
        return restore;
    }

    @Test
    public void sortByDateThenByNameReordersListAndRowOpensDetails() {
        read(CAN_A, -150);
        read(CAN_B, -150);
        // Moves A's scan one day back so that B is the more recent scan; the name order (1111,
        // then 2222) and the date order then disagree.
        DBHelper.getCardDatabase(context).execSQL("update card set scan_date=? where can=?", new Object[]{now - DAY, CAN_A});
        CardsActivity activity = openSavedCards().get();
        assertEquals(Arrays.asList("Card ****1111", "Card ****2222"), names(activity));

        shadowOf(activity).clickMenuItem(R.id.sort_by_date);
        // Date order puts the newest scan first, so B now leads.
        assertEquals(Arrays.asList("Card ****2222", "Card ****1111"), names(activity));
        // A new screen shows the same order, so the chosen sort outlives the activity instance.
        assertEquals(Arrays.asList("Card ****2222", "Card ****1111"), names(openSavedCards().get()));

        shadowOf(activity).clickMenuItem(R.id.sort_by_name);
        assertEquals(Arrays.asList("Card ****1111", "Card ****2222"), names(activity));

        ListView list = activity.findViewById(R.id.card_list);
        // In name order, row 1 is B, so the details intent must carry CAN_B.
        list.getAdapter().getView(1, null, list).findViewById(R.id.row).performClick();
        Intent details = nextStartedActivity(activity);
        assertEquals(CardDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(CAN_B, details.getStringExtra("CAN"));
    }

    @Test
    public void renameAndDeleteFromRowMenuChangeDatabaseAndList() {
        read(CAN_A, -150, -230);
        read(CAN_B, -150);
        CardsActivity activity = openSavedCards().get();

        chooseFromRowMenu(activity, 0, R.id.rename_card);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The padded text checks that the stored name is trimmed to "Zeta".
        findView(dialog.getWindow().getDecorView(), EditText.class).setText("  Zeta ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Zeta", SavedCard.getCardName(context, CAN_A));
        // Name order puts "Card ****2222" before "Zeta", so the renamed card A moves to row 1.
        assertEquals(Arrays.asList("Card ****2222", "Zeta"), names(activity));
        assertEquals(activity.getString(R.string.msg_card_renamed), lastToast());

        // Row 1 is now A, the card with two transactions; B's single row must survive the delete.
        chooseFromRowMenu(activity, 1, R.id.delete_card);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(SavedCard.getCard(context, CAN_A));
        assertEquals(0, transactionRows(CAN_A));
        assertEquals(1, transactionRows(CAN_B));
        assertEquals(Collections.singletonList("Card ****2222"), names(activity));
        assertEquals(activity.getString(R.string.msg_card_deleted), lastToast());

        chooseFromRowMenu(activity, 0, R.id.rename_card);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findView(dialog.getWindow().getDecorView(), EditText.class).setText("Solo");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Checks the laid-out child instead of the adapter, so the visible list must have been
        // refreshed after the rename.
        ListView list = activity.findViewById(R.id.card_list);
        shadowOf(list).populateItems();
        assertEquals("Solo", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void exportWritesTransactionsSheetAndOffersViewer() throws Exception {
        // Amounts in cents, dated one, two and three days back; the sheet lists them in that
        // order.
        read(CAN_A, -150, 1000, -230);
        CardsActivity activity = openSavedCards().get();
        chooseFromRowMenu(activity, 0, R.id.export_card);

        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.lorvavex.ezlinkreader", view.getData().getAuthority());
        File[] files = new File(context.getCacheDir(), "export").listFiles();
        assertEquals(1, files.length);
        assertEquals(files[0].getName(), view.getData().getLastPathSegment());

        Workbook workbook = Workbook.getWorkbook(files[0]);
        // getCell takes column then row; the card number appears in groups of four.
        assertEquals("1009 0000 0000 1111", workbook.getSheet(0).getCell(1, 0).getContents());
        Sheet sheet = workbook.getSheet(1);
        // One header row, three transaction rows and a final total row.
        assertEquals(5, sheet.getRows());
        // Column 4 is E and holds amounts in dollars: -150 becomes -1.5, 1000 becomes 10.0, and
        // -230 becomes -2.3.
        assertEquals(-1.5, ((NumberCell) sheet.getCell(4, 1)).getValue(), 1e-9);
        assertEquals(10.0, ((NumberCell) sheet.getCell(4, 2)).getValue(), 1e-9);
        assertEquals(-2.3, ((NumberCell) sheet.getCell(4, 3)).getValue(), 1e-9);
        // Rows 2 to 4 in sheet numbering are the three transactions, so the total sums exactly
        // them.
        assertEquals("SUM(E2:E4)", ((FormulaCell) sheet.getCell(4, 4)).getFormula());
        workbook.close();
    }

    @Test
    public void backupOfTwoCardsRestoresBothWithTransactions() {
        read(CAN_A, -150, 1000);
        read(CAN_B, -230);
        // A custom name makes the restored list show "Work" and checks that names survive the
        // round trip.
        SavedCard.nameCard(context, CAN_A, "Work");
        // The snapshot is taken before backup, to be compared once both cards are deleted and
        // restored.
        String saved = describe(CAN_A) + describe(CAN_B);
        ActivityController<CardsActivity> controller = openSavedCards();
        CardsActivity activity = controller.get();

        shadowOf(activity).clickMenuItem(R.id.backup);
        Intent chooser = nextStartedActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorvavex.ezlinkreader", shared.getAuthority());
        // The shared URI's last segment names the zip file inside the cache's export folder.
        File zip = new File(new File(context.getCacheDir(), "export"), shared.getLastPathSegment());
        assertTrue(zip.isFile());

        SavedCard.deleteCard(context, CAN_A);
        SavedCard.deleteCard(context, CAN_B);
        // Pausing and resuming reloads the list, which is now empty after the two deletes.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_message).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.restore);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning the picked file makes CardsActivity start RestoreActivity for a result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shared));
        Intent restoreIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, restoreIntent).setup().get();
        idle();
        assertEquals(2, ((ListView) restore.findViewById(R.id.card_list)).getAdapter().getCount());
        assertTrue(restore.findViewById(R.id.restore_button).isEnabled());
        restore.findViewById(R.id.restore_button).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertTrue(restore.isFinishing());
        assertEquals(String.format(restore.getString(R.string.msg_n_cards_restored), 2), lastToast());

        // Passing the restore result back to the list screen is what reloads it; name order puts
        // "Card ****2222" before "Work".
        shadowOf(activity).receiveResult(restoreIntent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Card ****2222", "Work"), names(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_message).getVisibility());
        // Equal snapshots show that balance, dates, status, name and every transaction came back
        // unchanged.
        assertEquals(saved, describe(CAN_A) + describe(CAN_B));
    }

    @Test
    public void wrongDigestOrUnreadableBackupGivesItsToast() throws Exception {
        read(CAN_A, -150);
        File bad = new File(context.getCacheDir(), "bad.zip");
        // The zip is copied entry by entry, with only the digest.txt content replaced, so only the
        // digest check can fail.
        ZipInputStream in = new ZipInputStream(new FileInputStream(BackupManager.backup(context)));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bad));
        byte[] buffer = new byte[4096];
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            // A fresh entry carrying only the name lets the new content have its own size and
            // checksum.
            out.putNextEntry(new ZipEntry(entry.getName()));
            if (entry.getName().equals("digest.txt")) {
                out.write("00000000000000000000000000000000".getBytes());
            } else {
                // The loop ends when read returns -1 at the end of the current entry.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        }
        in.close();
        out.close();

        RestoreActivity restore = restoreFrom(Uri.fromFile(bad));
        assertEquals(restore.getString(R.string.msg_err_invalid_backup), lastToast());
        // A backup that fails its check offers no cards and leaves restore disabled.
        assertEquals(0, ((ListView) restore.findViewById(R.id.card_list)).getAdapter().getCount());
        assertFalse(restore.findViewById(R.id.restore_button).isEnabled());

        // A file that does not exist takes a different error path and toast than a file that fails
        // the digest check.
        restore = restoreFrom(Uri.fromFile(new File(context.getCacheDir(), "missing.zip")));
        assertEquals(restore.getString(R.string.msg_err_processing_backup), lastToast());
    }

    @Test
    public void backupThatCannotBeWrittenGivesErrorToast() throws Exception {
        read(CAN_A, -150);
        // A plain file named export occupies the path the backup folder needs, so writing the
        // backup fails.
        assertTrue(new File(context.getCacheDir(), "export").createNewFile());
        CardsActivity activity = openSavedCards().get();
        shadowOf(activity).clickMenuItem(R.id.backup);
        assertEquals(activity.getString(R.string.msg_err_backup), lastToast());
        // On failure no share chooser is started.
        assertNull(nextStartedActivity(activity));
    }

    @Test
    public void emptyListShowsMessage() {
        // No card is read, so the database is empty.
        CardsActivity activity = openSavedCards().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.card_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_message).getVisibility());
    }
}
