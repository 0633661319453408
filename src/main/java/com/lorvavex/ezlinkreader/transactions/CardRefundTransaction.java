/*
 * A card refund entry with a fixed localized name, summary and icon, no detail line and an
 * applicable amount. It is neither public transport nor reportable.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;

/**
 * A card refund transaction.
 */

public class CardRefundTransaction extends SimpleTransaction {

    public CardRefundTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_refund_card);
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.msg_refund_card);
    }

    @Override
    public String getDetail(Context context) {
        // Always empty, because no detail is derived from data for this type.
        return "";
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_card_refund;
    }

    @Override
    public boolean isAmountApplicable() {
        // Returns true, so the refunded amount is treated as applicable for this entry.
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
        // Returns false, so card refunds are not counted as public transport.
        return false;
    }

}
