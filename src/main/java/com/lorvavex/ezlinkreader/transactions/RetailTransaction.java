/*
 * Models a retail card entry for the simple list row. The constructor fetches a registration once,
 * keyed by class, type and data, and stores it for the icon, detail, summary and reportable
 * checks. A found registration supplies the description text and, if its icon id is nonzero, the
 * icon. Otherwise the data is rendered as ASCII text.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

public class RetailTransaction extends SimpleTransaction {
    private final TransactionHelper.Registration registration;

    public RetailTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
        // Type and data are already set by super() at this point, so the lookup sees them. A null
        // result means no registration.
        this.registration = getRegistration();
    }

    @Override
    public boolean isKnownTransaction() {
        return true;
    }

    @Override
    public int getIconResourceId() {
        // A registered icon id of 0 means the default retail icon is used.
        if(registration != null && registration.getIconResourceId() != 0) {
            // Custom icon
            return registration.getIconResourceId();
        }

        // Default icon
        return R.mipmap.transaction_retail;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_retail);
    }

    @Override
    public String getDetail(Context context) {
        if(registration != null) {
            // A custom description exists. Show it instead of the raw data
            return registration.getDescription();
        } else {
            // No custom description; just show the raw data string
            return TransactionHelper.getAsciiString(data);
        }
    }

    @Override
    public String getSummary(Context context) {
        if(registration != null) {
            return registration.getDescription();
        } else {
            // With no registration, the ASCII data is substituted into the resource pattern.
            String message = context.getString(R.string.msg_retail_x);
            return String.format(message, TransactionHelper.getAsciiString(data));
        }
    }

    @Override
    public boolean reportable() {
        // The entry is reportable only when it has a registration that is not yet confirmed.
        return(registration != null && !registration.isConfirmed());
    }

    @Override
    public boolean isAmountApplicable() {
        return true;
    }

    @Override
    public boolean isPublicTransport() {
        return false;
    }
}
