package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;

/**
 * Single bus trip transaction (combined originating and refund transactions).
 */

public class BusTripTransaction extends BusTransaction {

    /**
     * Merges boarding and an optional refund, keeping the boarding timestamp and data and summing
     * the amounts, e.g. 150 and 30 give 180. The type is always 0. The trip counts as
     * from the database only if both legs are. The boarding leg must not be null.
     */
    public BusTripTransaction(BusTransaction boarding, BusRefundTransaction refund) {
        super(boarding.timestamp,
                0,
                refund != null ? boarding.amount + refund.amount : boarding.amount,
                boarding.data,
                refund != null ? boarding.fromDatabase && refund.fromDatabase : boarding.fromDatabase);
    }

    @Override
    public void renderView(View view) {
        // This replaces the boarding message set by super. The refund label stays hidden.
        super.renderView(view);

        TextView message = view.findViewById(R.id.message);
        message.setText(view.getContext().getString(R.string.msg_took_bus));
    }

    /**
     * Localized name of this transaction to display.
     */
    @Override
    public String getName(Context context) {
        // The merged trip shows no name text.
        return "";
    }

    /**
     * Details of this transaction to display.
     */
    @Override
    public String getDetail(Context context) {
        // The merged trip shows no detail text.
        return "";
    }

}
