/*
 * Models a private-transport card entry for the simple list row. The constructor looks up a
 * registration once and keeps it, and the icon, detail, summary and reportable choices all depend
 * on whether that lookup found one. When a registration exists, its description replaces the raw
 * data text. When none exists, the data is shown as an ASCII string.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

public class PrivateTransportTransaction extends SimpleTransaction {
    private final TransactionHelper.Registration registration;

    public PrivateTransportTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
        // This runs after super() has stored type and data, which getRegistration reads along with
        // the class. The result may be null and is cached for every later call.
        this.registration = getRegistration();
    }

    @Override
    public boolean isKnownTransaction() {
        return true;
    }

    @Override
    public int getIconResourceId() {
        // An icon id of 0 counts as "no custom icon", so a registered entry without an icon still
        // falls back to the default.
        if(registration != null && registration.getIconResourceId() != 0) {
            // Custom icon
            return registration.getIconResourceId();
        }

        // Default icon
        return R.mipmap.transaction_private_transport;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_private_transport);
    }

    @Override
    public boolean isAmountApplicable() {
        // A true return lets Transaction.renderView show the signed amount and lets getAmount
        // return the stored value rather than 0.
        return true;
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
            // The string resource is used as a format pattern, with the ASCII form of data as its
            // only argument.
            String message = context.getString(R.string.msg_private_transport_x);
            return String.format(message, TransactionHelper.getAsciiString(data));
        }
    }

    @Override
    public boolean reportable() {
        // Only registered but unconfirmed entries get a report button, so an unregistered
        // private-transport entry shows none.
        return(registration != null && !registration.isConfirmed());
    }

    @Override
    public boolean isPublicTransport() {
        return false;
    }
}
