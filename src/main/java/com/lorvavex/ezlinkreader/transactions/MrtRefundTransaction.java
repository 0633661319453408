/*
 * An MRT refund that keeps the MRT trip row and station parsing, but uses the refund name and
 * shows the refund label.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;
import android.view.View;

import com.lorvavex.ezlinkreader.R;

/**
 * MRT trip refund transaction.
 * @see MrtTransaction
 */

public class MrtRefundTransaction extends MrtTransaction {

    public MrtRefundTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_refund_mrt);
    }

    @Override
    public void renderView(View view) {
        // Must run first, because the parent renderView hides refund_label, which the next line
        // then shows.
        super.renderView(view);
        view.findViewById(R.id.refund_label).setVisibility(View.VISIBLE);
    }

}
