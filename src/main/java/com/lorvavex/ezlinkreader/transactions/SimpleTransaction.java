/*
 * Base for transactions drawn in the shared simple list row. It adds a summary line and a report
 * button on top of the base rendering of time, icon, storage source and amount. Every subclass
 * returns the same view type and layout, so the list can recycle one row among them. Subclasses
 * supply the summary text and the reportable decision.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.dialogs.ReportTransactionDialog;
import com.lorvavex.ezlinkreader.domain.TransactionDisplayInfo;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

public abstract class SimpleTransaction extends Transaction {
    protected SimpleTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);
    }

    @Override
    public void renderView(View view) {
        // This must run first so that time, icon, storage and amount are filled before the summary
        // is set.
        super.renderView(view);

        ((TextView)view.findViewById(R.id.message)).setText(getSummary(view.getContext()));

        ImageView report = view.findViewById(R.id.report);
        // Both branches set visibility because list rows are reused, and a recycled row would
        // otherwise keep the previous transaction's button state.
        if(reportable()) {
            report.setVisibility(View.VISIBLE);
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives this transaction's type, its data as ASCII text and
                    // whether the type is known.
                    ReportTransactionDialog reportTransactionDialog = new ReportTransactionDialog(
                            v.getContext(), type,
                            TransactionHelper.getAsciiString(data),
                            isKnownTransaction());
                    reportTransactionDialog.show();
                }
            });
        } else {
            report.setVisibility(View.GONE);
        }
    }

    @Override
    public int getViewType() {
        // This value must stay paired with the layout below so that recycled rows match the layout
        // renderView expects.
        return TransactionDisplayInfo.DISPLAY_TYPE_SIMPLE;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.list_transaction_simple;
    }

    public abstract String getSummary(Context context);
}
