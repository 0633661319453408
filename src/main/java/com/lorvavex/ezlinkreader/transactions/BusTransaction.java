/*
 * Models a bus boarding on the card. It names the trip, derives a detail line from the bus service
 * found in the transaction data, and renders a dedicated bus trip row. It counts as public
 * transport, carries an amount and is never reportable.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.TransactionDisplayInfo;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

/**
 * Single bus trip transaction.
 */

public class BusTransaction extends Transaction {

    public BusTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_board_bus);
    }

    @Override
    public String getDetail(Context context) {
        // The localized pattern receives the service that TransactionHelper extracts from data;
        // renderView also shows the same value in its own field.
        return String.format(
                context.getString(R.string.trans_details_bus_services_n),
                TransactionHelper.getBusService(this.data));
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_bus_trip;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.list_transaction_bus_trip;
    }

    @Override
    public int getViewType() {
        // Returned together with the bus trip layout above, so both describe the same kind of row.
        return TransactionDisplayInfo.DISPLAY_TYPE_BUS_TRIP;
    }

    @Override
    public void renderView(View view) {
        super.renderView(view);

        TextView message = view.findViewById(R.id.message);
        TextView busService = view.findViewById(R.id.bus_service);
        View refundLabel = view.findViewById(R.id.refund_label);

        message.setText(view.getContext().getString(R.string.msg_board_bus));
        busService.setText(TransactionHelper.getBusService(this.data));
        // The refund label is hidden here and shown again by subclasses such as
        // BusRefundTransaction after they call this method.
        refundLabel.setVisibility(View.GONE);
    }

    @Override
    public boolean isAmountApplicable() {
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
        return true;
    }

}
