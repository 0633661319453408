/*
 * A bus refund transaction that reuses the bus trip layout and behaviour of BusTransaction, but
 * names itself as alighting and shows the refund label.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;

/**
 * Bus trip refund transaction.
 * @see BusTransaction
 */

public class BusRefundTransaction extends BusTransaction {

    public BusRefundTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_alight_bus);
    }

    @Override
    public void renderView(View view) {
        // The parent fills the row and hides the refund label, so the message and label changes
        // must come after this call or the parent would undo them.
        super.renderView(view);

        TextView message = view.findViewById(R.id.message);
        View refundLabel = view.findViewById(R.id.refund_label);

        message.setText(view.getContext().getString(R.string.msg_alight_bus));
        refundLabel.setVisibility(View.VISIBLE);
    }

}
