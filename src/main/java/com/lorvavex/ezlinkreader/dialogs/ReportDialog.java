package com.lorvavex.ezlinkreader.dialogs;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Analytics;

/**
 * Asks the user for the name of a station whose code is not known and reports it.
 */
public class ReportDialog extends ReportInputDialog {
    private final String abbreviation;

    public ReportDialog(Context context, String abbreviation) {
        super(context, R.string.title_report_station,
                String.format(context.getString(R.string.msg_report_station_x), abbreviation),
                R.string.hint_report_station);
        this.abbreviation = abbreviation;
    }

    @Override
    protected void send(String name) {
        Analytics.reportStationName(getContext(), abbreviation, name);
    }
}
