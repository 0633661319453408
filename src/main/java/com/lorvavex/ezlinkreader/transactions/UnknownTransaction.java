/*
 * Fallback for unrecognised transaction types. It shows the data as ASCII text, marks itself
 * unknown for the report dialog and is always reportable.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

public class UnknownTransaction extends SimpleTransaction {
    public UnknownTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_unknown;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_others);
    }

    @Override
    public boolean isAmountApplicable() {
        // The bounds are in cents, since renderView divides by 100. For example, -100000 displays
        // as ($1000.00), while 250000 fails the check, so getAmount returns 0 and the amount view
        // is hidden.
        return(amount >= -100000 && amount <= 100000);
    }

    @Override
    public String getDetail(Context context) {
        return TransactionHelper.getAsciiString(getData());
    }

    @Override
    public String getSummary(Context context) {
        // The summary and the detail are the same ASCII text of the data.
        return TransactionHelper.getAsciiString(getData());
    }

    @Override
    public boolean reportable() {
        return true;
    }

    @Override
    public boolean isKnownTransaction() {
        // This false value is passed to ReportTransactionDialog when the report button is clicked.
        return false;
    }

    @Override
    public boolean isPublicTransport() {
        return false;
    }
}
