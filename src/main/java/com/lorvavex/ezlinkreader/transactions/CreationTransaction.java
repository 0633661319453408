/*
 * The card creation entry, with a fixed localized name, summary and icon and an empty detail. It
 * is a known type but is not public transport and not reportable.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;

/**
 * Card creation transaction.
 */

public class CreationTransaction extends SimpleTransaction {

    public CreationTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_card_creation);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.msg_card_created);
    }

    @Override
    public String getDetail(Context context) {
        // Empty; the data field is not used for a detail line.
        return "";
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_first_use;
    }

    @Override
    public boolean isAmountApplicable() {
        // Returns false, so no amount is treated as applicable for this entry, unlike EPS, ERP and
        // card refund entries.
        return false;
    }

    @Override
    public boolean reportable() {
        return false;
    }

    @Override
    public boolean isKnownTransaction() {
        return true;
    }

    @Override
    public boolean isPublicTransport() {
        return false;
    }

}
