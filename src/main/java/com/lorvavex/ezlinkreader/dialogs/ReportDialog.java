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
 * Asks the user for the name of a station whose code is not known and reports it.
 */
public class ReportDialog extends AppCompatDialog {
    private final String abbreviation;

    public ReportDialog(Context context, String abbreviation) {
        super(context);
        this.abbreviation = abbreviation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        setTitle(R.string.title_report_station);

        ((TextView) findViewById(R.id.report_subject)).setText(
                String.format(getContext().getString(R.string.msg_report_station_x), abbreviation));
        final EditText input = (EditText) findViewById(R.id.report_input);
        input.setHint(R.string.hint_report_station);

        findViewById(R.id.report_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = input.getText().toString().trim();
                // An empty name is refused and the dialog stays open.
                if (name.isEmpty()) {
                    ToastHelper.toast(getContext(), R.string.msg_err_report_empty);
                    return;
                }
                Analytics.reportStationName(getContext(), abbreviation, name);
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
