package com.lorvavex.ezlinkreader.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.ToastHelper;

/**
 * Asks the user to describe a transaction type and data, known or not, and reports it.
 */
public class ReportTransactionDialog extends AppCompatDialog {
    private final int type;
    private final String data;
    private final boolean known;

    public ReportTransactionDialog(Context context, int type, String data, boolean known) {
        super(context);
        this.type = type;
        this.data = data;
        this.known = known;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        setTitle(R.string.title_report_transaction);

        ((TextView) findViewById(R.id.report_subject)).setText(
                String.format(getContext().getString(R.string.msg_report_transaction_x), type, data)
                        + "\n" + getContext().getString(known ?
                        R.string.msg_report_known_transaction : R.string.msg_report_unknown_transaction));
        final EditText input = (EditText) findViewById(R.id.report_input);
        input.setHint(R.string.hint_report_transaction);

        findViewById(R.id.report_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = input.getText().toString().trim();
                // An empty description is refused and the dialog stays open.
                if (description.isEmpty()) {
                    ToastHelper.toast(getContext(), R.string.msg_err_report_empty);
                    return;
                }
                Analytics.reportTransactionType(getContext(), type, data, description);
                ToastHelper.toast(getContext(), R.string.msg_report_thanks);
                dismiss();
            }
        });

        findViewById(R.id.report_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
