/*
 * Models a toll payment with a fixed icon, name and message, a shown amount and a report button
 * that is always visible. Unlike the registration-based types, it does no lookup.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;

public class TollTransaction extends SimpleTransaction {
    public TollTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public boolean isKnownTransaction() {
        return true;
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_toll;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_toll);
    }

    @Override
    public boolean isAmountApplicable() {
        return true;
    }

    @Override
    public String getDetail(Context context) {
        // The detail and the summary use the same string resource, and data does not affect
        // either.
        return context.getString(R.string.msg_toll);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.msg_toll);
    }

    @Override
    public boolean reportable() {
        // Every toll row is reportable. The dialog still receives the data as ASCII text and true
        // for isKnownTransaction.
        return true;
    }

    @Override
    public boolean isPublicTransport() {
        return false;
    }
}
