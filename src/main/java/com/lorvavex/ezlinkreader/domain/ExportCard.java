/*
 * Exports one card to a spreadsheet file in the app's cache, then offers that file to another app
 * for viewing. The single static method works in stages. It creates a named file and an empty
 * two-sheet workbook. It fills the first sheet with card details and the second with one row per
 * transaction plus a total formula. It writes and closes the workbook, then sends a view intent
 * carrying a content URI for the file. Each stage has its own failure handling: the error is
 * logged, a toast is shown and no viewer is started.
 */
package com.lorvavex.ezlinkreader.domain;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.CacheHelper;
import com.lorvavex.ezlinkreader.util.Logger;
import com.lorvavex.ezlinkreader.util.ToastHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportCard {
    /**
     * A null card returns at once with no message. The activity supplies the strings, the cache
     * location and the chooser launch, so it must stay alive for the whole call.
     */
    public static void exportCard(Activity activity, Card card) {
        if (card == null) {
            return;
        }

        File file = null;
        try {
            WritableWorkbook workbook;
            // Next free row on the transactions sheet. Row 0 holds the headings, so data starts at
            // 1, and after the loop row - 1 equals the number of transactions written.
            int row = 1;
            try {
                // The timestamp goes down to the second, so exports of the same card made in
                // different seconds get different file names.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                file = CacheHelper.newFile(activity, "export",
                        String.format("Card-%s-%s.xls", card.getSerialNumber(),
                                sdf.format(new Date())));
                Logger.debug("#: generating file: %s", file.getAbsolutePath());
                WorkbookSettings settings = new WorkbookSettings();
                settings.setLocale(Locale.getDefault());
                // The workbook is only assigned inside this block. If the file or workbook cannot
                // be created, the method returns early, so the next block never runs with it
                // unset.
                workbook = Workbook.createWorkbook(file, settings);
                workbook.createSheet(activity.getString(R.string.export_card), 0);
                workbook.createSheet(activity.getString(R.string.export_transactions), 1);
            } catch (Exception e) {
                Logger.error(e);
                ToastHelper.toast(activity, R.string.msg_err_export_card);
                return;
            }

            try {
                Calendar calendar = Calendar.getInstance();
                // Local zone offset plus daylight-saving offset in milliseconds, taken at the
                // current instant; for example, UTC+8 with no daylight saving gives 28800000.
                // Every date written below is shifted by this same value, including dates on the
                // other side of a daylight-saving change.
                int timezoneOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);

                WritableFont arial10Font = new WritableFont(WritableFont.ARIAL, 10);
                WritableFont arial10fontbold = new WritableFont(WritableFont.ARIAL, 10);
                arial10fontbold.setBoldStyle(WritableFont.BOLD);

                WritableCellFormat labelCellFormat = new WritableCellFormat(arial10Font);
                labelCellFormat.setAlignment(Alignment.LEFT);
                WritableCellFormat titleCellFormat = new WritableCellFormat(arial10fontbold);
                labelCellFormat.setAlignment(Alignment.LEFT);
                // Date and time display patterns come from string resources, so they can differ
                // per language.
                WritableCellFormat dateCellFormat = new WritableCellFormat(new DateFormat(activity.getString(R.string.export_date_format)));
                dateCellFormat.setFont(arial10Font);
                dateCellFormat.setAlignment(Alignment.LEFT);
                WritableCellFormat timeCellFormat = new WritableCellFormat(new DateFormat(activity.getString(R.string.export_time_format)));
                timeCellFormat.setFont(arial10Font);
                timeCellFormat.setAlignment(Alignment.LEFT);
                WritableCellFormat priceCellFormat = new WritableCellFormat(NumberFormats.ACCOUNTING_FLOAT);
                priceCellFormat.setFont(arial10Font);
                priceCellFormat.setAlignment(Alignment.RIGHT);
                // Same number format as the amount column but left-aligned, so the balance lines
                // up with the text values beside it on the card sheet.
                WritableCellFormat cardPriceCellFormat = new WritableCellFormat(NumberFormats.ACCOUNTING_FLOAT);
                cardPriceCellFormat.setFont(arial10Font);
                cardPriceCellFormat.setAlignment(Alignment.LEFT);
                WritableCellFormat totalLabelCellFormat = new WritableCellFormat(arial10fontbold);
                totalLabelCellFormat.setAlignment(Alignment.RIGHT);

                // Card sheet layout: labels in column A on rows 0 to 5, with the matching values
                // in column B on the same rows.
                WritableSheet sheet = workbook.getSheet(0);
                sheet.addCell(new Label(0, 0, activity.getString(R.string.export_can), labelCellFormat));
                sheet.addCell(new Label(0, 1, activity.getString(R.string.export_csn), labelCellFormat));
                sheet.addCell(new Label(0, 2, activity.getString(R.string.export_version), labelCellFormat));
                sheet.addCell(new Label(0, 3, activity.getString(R.string.export_balance), labelCellFormat));
                sheet.addCell(new Label(0, 4, activity.getString(R.string.export_creation_date), labelCellFormat));
                sheet.addCell(new Label(0, 5, activity.getString(R.string.export_expiry_date), labelCellFormat));
                sheet.addCell(new Label(1, 0, CardHelper.formatCANCSN(card.getCAN()), labelCellFormat));
                sheet.addCell(new Label(1, 1, CardHelper.formatCANCSN(card.getCSN().toUpperCase()), labelCellFormat));
                sheet.addCell(new Label(1, 2, String.valueOf(card.getCepasVersion()), labelCellFormat));
                // The balance is held in hundredths, so 1234 is written as 12.34.
                sheet.addCell(new jxl.write.Number(1, 3, card.getBalance() / 100.0, cardPriceCellFormat));
                WritableCell creationDateCell = new DateTime(1, 4, new Date(card.getCreationDate().getTime() + timezoneOffset));
                creationDateCell.setCellFormat(dateCellFormat);
                sheet.addCell(creationDateCell);
                WritableCell expiryDateCell = new DateTime(1, 5, new Date(card.getExpiryDate().getTime() + timezoneOffset));
                expiryDateCell.setCellFormat(dateCellFormat);
                sheet.addCell(expiryDateCell);
                // Column widths are given in characters.
                sheet.setColumnView(0, 28);
                sheet.setColumnView(1, 22);

                sheet = workbook.getSheet(1);
                sheet.addCell(new Label(0, 0, activity.getString(R.string.export_date), titleCellFormat));
                sheet.addCell(new Label(1, 0, activity.getString(R.string.export_time), titleCellFormat));
                sheet.addCell(new Label(2, 0, activity.getString(R.string.export_type), titleCellFormat));
                sheet.addCell(new Label(3, 0, activity.getString(R.string.export_details), titleCellFormat));
                sheet.addCell(new Label(4, 0, activity.getString(R.string.export_amount), titleCellFormat));
                sheet.setColumnView(0, 16);
                sheet.setColumnView(1, 12);
                sheet.setColumnView(2, 16);
                sheet.setColumnView(3, 36);
                sheet.setColumnView(4, 8);

                // Each transaction fills one row. The date and time cells hold the same shifted
                // Date shown with two different formats, followed by the name, the detail and the
                // amount.
                for (Transaction transaction : card.getAllTransactions(activity)) {
                    Date date = new Date(transaction.getDate().getTime() + timezoneOffset);
                    WritableCell dateCell = new DateTime(0, row, date);
                    dateCell.setCellFormat(dateCellFormat);
                    WritableCell timeCell = new DateTime(1, row, date);
                    timeCell.setCellFormat(timeCellFormat);
                    sheet.addCell(dateCell);
                    sheet.addCell(timeCell);
                    sheet.addCell(new Label(2, row, transaction.getName(activity), labelCellFormat));
                    sheet.addCell(new Label(3, row, transaction.getDetail(activity), labelCellFormat));
                    // A transaction whose amount does not apply still gets a row, with 0, so the
                    // total remains a plain sum of column E. For example, an amount of -150
                    // becomes -1.5.
                    double amount = transaction.isAmountApplicable() ? transaction.getAmount() / 100.0 : 0;
                    sheet.addCell(new jxl.write.Number(4, row, amount, priceCellFormat));
                    row++;
                }

                // Runs only when at least one transaction row was written. The total goes on the
                // row after the last one. With 3 transactions, row is 4, so the formula sits in
                // zero-based row 4 (sheet row 5) and sums E2:E4, the 1-based rows holding the
                // three amounts.
                if (row > 1) {
                    sheet.addCell(new Label(3, row, activity.getString(R.string.export_balance), totalLabelCellFormat));
                    sheet.addCell(new Formula(4, row, String.format("SUM(E2:E%d)", row), priceCellFormat));
                    workbook.getSheet(1).getSettings().setSelected(true);
                }

                // write() puts the cells into the file and close() releases it. Both must finish
                // before the file is handed to another app.
                workbook.write();
                workbook.close();
            } catch (Exception e) {
                Logger.error(e);
                // Releases the workbook's file; a close that fails too has nothing more to report.
                try { workbook.close(); } catch (Exception ignored) { }
                ToastHelper.toast(activity, R.string.msg_err_export_card);
                return;
            }

            CacheHelper.cleanUp(activity, "export", file);
            // row - 1 is the number of transactions exported, which is 0 when the card had none.
            Analytics.trackCardExport("XLS", row - 1);

            // view file via intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets the app chosen from the chooser open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // getUriForFile throws IllegalArgumentException when no provider with this authority
            // is configured for the file's directory. That failure, and any failure starting the
            // chooser, falls to the outer catch, which logs and shows a toast.
            intent.setDataAndType(FileProvider.getUriForFile(activity, "com.lorvavex.ezlinkreader", file),
                    "application/vnd.ms-excel");
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.title_view_exported_card)));
        }
        catch (Exception e) {
            Logger.error(e);
            ToastHelper.toast(activity, R.string.msg_err_export_card);
        }
    }
}
