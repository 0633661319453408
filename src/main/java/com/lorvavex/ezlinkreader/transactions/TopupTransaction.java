/*
 * Models a card top-up with a fixed icon and a visible amount. A registration fetched once in the
 * constructor, if present, supplies the detail. Otherwise the detail is a location derived from
 * the data. The summary places that detail into a resource pattern.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

public class TopupTransaction extends SimpleTransaction {
    private final TransactionHelper.Registration registration;

    public TopupTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
        // This runs after super() has set type and data. A null result means the data has no
        // registration.
        this.registration = getRegistration();
    }

    @Override
    public boolean isKnownTransaction() {
        return true;
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_top_up;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_top_up);
    }

    @Override
    public boolean isAmountApplicable() {
        return true;
    }

    @Override
    public String getDetail(Context context) {
        if(registration != null) {
            // A custom description exists. Show it instead of the raw data
            return registration.getDescription();
        } else {
            // No custom description; show the location derived from the data
            return TransactionHelper.getTransactionLocation(context, data);
        }
    }

    @Override
    public String getSummary(Context context) {
        String message = context.getString(R.string.msg_top_up_at_x);
        // Since getDetail is reused, a registered description appears in the summary in place of
        // the location.
        return String.format(message, getDetail(context));
    }

    @Override
    public boolean reportable() {
        // This is true only for a registered but unconfirmed top-up, so an unregistered one shows
        // no report button.
        return(registration != null && !registration.isConfirmed());
    }

    @Override
    public boolean isPublicTransport() {
        return false;
    }
}
