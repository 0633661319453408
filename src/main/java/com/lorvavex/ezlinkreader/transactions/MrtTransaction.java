/*
 * Models an MRT or LRT trip. The constructor decodes the transaction data as ASCII and resolves a
 * start station, plus an end station when the text holds a dash-separated pair. renderView fills
 * the trip row with each station's name and colours, adds a report button that opens ReportDialog
 * for any station whose code cannot be resolved, and hides the end-station panel for one-station
 * trips. Subclasses call renderView first and then adjust the row, as MrtRefundTransaction does
 * with the refund label.
 */
package com.lorvavex.ezlinkreader.transactions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.dialogs.ReportDialog;
import com.lorvavex.ezlinkreader.domain.Station;
import com.lorvavex.ezlinkreader.domain.TransactionDisplayInfo;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;

/**
 * Single MRT or LRT trip transaction.
 */

public class MrtTransaction extends Transaction {

    /**
     * Set by both constructor branches; renderView dereferences it directly.
     */
    protected Station startStation;
    // Null when the data holds no end station.
    protected Station endStation;

    public MrtTransaction(long timestamp, int type, int amount, String data, boolean fromDatabase) {
        super(timestamp, type, amount, data, fromDatabase);

        // Example: decoded text "AB-CD" splits into two parts, giving start code AB and end code
        // CD.
        String[] codes = TransactionHelper.getAsciiString(data).split("-");

        // Any part count other than two, including three or more, falls to the else branch. That
        // branch reads the first space-separated token of the decoded string.
        if (codes.length == 2) {
            // trim() drops spaces around the dash, so "AB - CD" resolves the same as "AB-CD".
            this.startStation = Station.getStationByCode(codes[0].trim());
            this.endStation = Station.getStationByCode(codes[1].trim());
        } else {
            // Only a start station code is present.
            this.startStation = Station.getStationByCode(TransactionHelper.getAsciiString(data).split(" ")[0]);
            // Example: "AB 12" gives one part, so the start code is "AB" and there is no end
            // station; "A-B-C" has no space, so its whole text becomes the start code.
            this.endStation = null;
        }
    }

    public Station getStartStation() {
        return this.startStation;
    }

    public Station getEndStation() {
        return this.endStation;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.trans_took_mrt);
    }

    @Override
    public String getDetail(Context context) {
        // The detail is built from the raw data by TransactionHelper, separately from the parsed
        // station fields.
        return TransactionHelper.getMrtStations(context, this.data);
    }

    @Override
    public int getIconResourceId() {
        return R.mipmap.transaction_mrt_trip;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.list_transaction_mrt_trip;
    }

    @Override
    public int getViewType() {
        return TransactionDisplayInfo.DISPLAY_TYPE_MRT_TRIP;
    }

    @Override
    public void renderView(View view) {
        super.renderView(view);

        TextView startStationNameTextView = view.findViewById(R.id.start_station);
        final ImageView reportStartStationImageView = view.findViewById(R.id.report_start_station);
        View refundLabel = view.findViewById(R.id.refund_label);
        View toLabelView = view.findViewById(R.id.to);
        View endStationContainerView = view.findViewById(R.id.end_station_panel);

        startStationNameTextView.setText(this.getStartStation().getDisplayName());
        startStationNameTextView.setTextColor(this.getStartStation().getTextColor());
        startStationNameTextView.setBackgroundResource(this.getStartStation().getBackgroundResource());

        // An unresolvable code shows the report icon, and tapping it opens ReportDialog with that
        // station's abbreviation.
        if (this.getStartStation().isCodeResolvable()) {
            // Station code is present and is mapped to a name.
            reportStartStationImageView.setVisibility(View.GONE);
        } else {
            // Station code not resolvable.
            reportStartStationImageView.setVisibility(View.VISIBLE);

            // Captured in a final local so the anonymous listener can use it after this method
            // returns.
            final String abbreviation = this.getStartStation().getAbbreviation();

            reportStartStationImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ReportDialog(view.getContext(), abbreviation).show();
                }
            });
        }

        // One-station trips hide the "to" label and the whole end-station panel; two-station trips
        // show both and repeat the start station's styling and report logic.
        if (this.endStation != null) {
            TextView endStationNameTextView = view.findViewById(R.id.end_station);
            final ImageView reportEndStationImageView = view.findViewById(R.id.report_end_station);

            endStationNameTextView.setText(this.getEndStation().getDisplayName());
            endStationNameTextView.setTextColor(this.getEndStation().getTextColor());
            endStationNameTextView.setBackgroundResource(this.getEndStation().getBackgroundResource());

            if (this.getEndStation().isCodeResolvable()) {
                // Station code is present and is mapped to a name.
                reportEndStationImageView.setVisibility(View.GONE);
            } else {
                // Station code not resolvable.
                reportEndStationImageView.setVisibility(View.VISIBLE);

                final String abbreviation = this.getEndStation().getAbbreviation();

                reportEndStationImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ReportDialog(view.getContext(), abbreviation).show();
                    }
                });
            }

            toLabelView.setVisibility(View.VISIBLE);
            endStationContainerView.setVisibility(View.VISIBLE);
        } else {
            toLabelView.setVisibility(View.GONE);
            endStationContainerView.setVisibility(View.GONE);
        }

        // Hidden for plain trips; MrtRefundTransaction shows it again after calling this method.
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
