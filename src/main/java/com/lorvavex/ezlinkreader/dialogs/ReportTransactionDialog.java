/*
 * Reports a transaction whose type code and data the user describes, passing all three on to the
 * analytics report.
 */
package com.lorvavex.ezlinkreader.dialogs;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Analytics;

/**
 * Asks the user to describe a transaction type and data, known or not, and reports it.
 */
public class ReportTransactionDialog extends ReportInputDialog {
    private final int type;
    private final String data;

    public ReportTransactionDialog(Context context, int type, String data, boolean known) {
        // The subject shows type and data through the format string, then a second line saying
        // whether this type is already known.
        super(context, R.string.title_report_transaction,
                String.format(context.getString(R.string.msg_report_transaction_x), type, data) + "\n"
                        + context.getString(known ?
                        R.string.msg_report_known_transaction : R.string.msg_report_unknown_transaction),
                R.string.hint_report_transaction);
        this.type = type;
        this.data = data;
    }

    @Override
    protected void send(String description) {
        // Type and data are the ones given at construction; only the description comes from the
        // typed text.
        Analytics.reportTransactionType(getContext(), type, data, description);
    }
}
