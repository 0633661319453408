/*
 * A leisure and entertainment payment that may match a merchant registration looked up from its
 * data. A found registration supplies the detail, the summary and, when non-zero, the icon.
 * Otherwise the data decoded as ASCII fills the detail directly and the summary through a
 * localized pattern. It is reportable only when a registration exists but is not confirmed.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

/**
 * Leisure and entertainment transaction, with optional merchant name data.
 */

public class LeisureAndEntertainmentTransaction extends SimpleTransaction {

    /**
     * Null when the data matches no registration, which switches every getter to its fallback.
     */
    private final TransactionHelper.Registration registration;

    public LeisureAndEntertainmentTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
        // This must follow super() because the lookup reads the data that the parent constructor
        // stores.
        this.registration = this.getRegistration();
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_leisure_entertainment);
    }

    @Override
    public String getDetail(Context context) {
        return this.registration != null
                ? this.registration.getDescription()
                : TransactionHelper.getAsciiString(this.data);
    }

    @Override
    public String getSummary(Context context) {
        return this.registration != null
                ? this.registration.getDescription()
                : String.format(
                        context.getString(R.string.msg_leisure_entertainment_x),
                        TransactionHelper.getAsciiString(this.data));
    }

    @Override
    public int getIconResourceId() {
        // A zero icon id from the registration falls back to the leisure and entertainment default
        // icon.
        return this.registration != null && this.registration.getIconResourceId() != 0
                ? this.registration.getIconResourceId()
                : R.mipmap.transaction_leisure_entertainment;
    }

    @Override
    public boolean isAmountApplicable() {
        return true;
    }

    @Override
    public boolean reportable() {
        // False when there is no registration and false once it is confirmed; only an unconfirmed
        // match is reportable.
        return this.registration != null && !this.registration.isConfirmed();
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
