/*
 * Models a transaction that ends an EZ-Reload arrangement, drawn with a fixed icon and no amount.
 * A cached registration, if present, supplies the detail text. Otherwise the detail is a location
 * derived from the data. The summary wraps getDetail, so either text appears in the list row.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

public class TerminateEzReloadTransaction extends SimpleTransaction {
    private final TransactionHelper.Registration registration;

    public TerminateEzReloadTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
        // The registration is looked up once after super() stores type and data. It may be null.
        this.registration = getRegistration();
    }

    @Override
    public boolean isKnownTransaction() {
        return true;
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_terminate_ez_reload;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_terminate_ez_reload);
    }

    @Override
    public boolean isAmountApplicable() {
        // Because this returns false, getAmount yields 0 and renderView hides the amount view.
        return false;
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
        String message = context.getString(R.string.msg_terminate_ez_reload_at_x);
        // Going through getDetail means a registered description replaces the location here too.
        return String.format(message, getDetail(context));
    }

    @Override
    public boolean reportable() {
        // Unlike most sibling types, this is also true when no registration exists, so
        // unregistered entries show the report button. Only a confirmed registration hides it.
        return(registration == null || !registration.isConfirmed());
    }

    @Override
    public boolean isPublicTransport() {
        return false;
    }
}
