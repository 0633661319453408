/*
 * Builds a report dialog from a title resource, a subject text and a hint resource, then on Send
 * hands the trimmed input to the subclass's send method. Subclasses only supply the subject and
 * the send step; layout, validation, toasts and closing are shared here.
 */
package com.lorvavex.ezlinkreader.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.ToastHelper;

/**
 * Shows what is reported and asks for a text. An empty text is refused and the dialog stays open;
 * any other is sent and the dialog closes.
 */
abstract class ReportInputDialog extends AppCompatDialog {
    private final int titleResId;
    private final String subject;
    private final int hintResId;

    ReportInputDialog(Context context, int titleResId, String subject, int hintResId) {
        super(context);
        this.titleResId = titleResId;
        this.subject = subject;
        this.hintResId = hintResId;
    }

    /**
     * Sends the trimmed, non-empty text the user typed.
     */
    protected abstract void send(String text);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, which would otherwise find none of
        // these views.
        setContentView(R.layout.dialog_report);
        setTitle(titleResId);

        ((TextView) findViewById(R.id.report_subject)).setText(subject);
        final EditText input = findViewById(R.id.report_input);
        input.setHint(hintResId);

        findViewById(R.id.report_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so "  " is refused just like
                // "".
                String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    ToastHelper.toast(getContext(), R.string.msg_err_report_empty);
                    return;
                }
                // The thank-you toast and dismiss run only after send returns; if send throws, the
                // dialog stays open.
                send(text);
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
