/*
 * An ERP transaction with a fixed localized name, summary and icon and an empty detail, so its
 * data never appears. The amount applies, and it is neither public transport nor reportable.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;

/**
 * ERP transaction.
 */

public class ErpTransaction extends SimpleTransaction {

    public ErpTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_erp);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.msg_erp);
    }

    @Override
    public String getDetail(Context context) {
        // Empty regardless of what data holds.
        return "";
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_erp;
    }

    @Override
    public boolean isAmountApplicable() {
        // Returns true, so this charge's amount is treated as applicable.
        return true;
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
