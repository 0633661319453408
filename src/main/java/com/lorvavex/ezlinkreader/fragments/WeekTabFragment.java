/*
 * Lets the user pick one of three weekly analysis periods (last 7 days, this week or last week)
 * and hands the choice back to the calling activity. Each radio button's label shows its date
 * range, using the AnalysisReport start date with the end from getEndDateForWeek. The period
 * string from the launching intent preselects a button. On select, the choice is saved to
 * Preferences and returned in a RESULT_OK intent carrying the period and both dates as epoch
 * milliseconds, and then the host activity finishes.
 */
package com.lorvavex.ezlinkreader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.AnalysisReport;
import com.lorvavex.ezlinkreader.domain.Preferences;
import com.lorvavex.ezlinkreader.util.DateHelper;
import com.lorvavex.ezlinkreader.util.Logger;

import java.util.Calendar;
import java.util.Date;

/**
 * Card usage analysis report tab fragment to select a weekly period.
 */

public class WeekTabFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_week, container, false);

        final RadioButton last7DaysRadioButton = view.findViewById(R.id.last_7_days);
        final RadioButton thisWeekRadioButton = view.findViewById(R.id.this_week);
        final RadioButton lastWeekRadioButton = view.findViewById(R.id.last_week);

        // This reads the intent that started the host activity; getStringExtra returns null when
        // the extra is absent.
        String period = this.getActivity().getIntent().getStringExtra("period");

        Calendar day = Calendar.getInstance();
        day.setTime(new Date());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        Logger.debug("#: period type: %s", period);

        Context context = this.getContext();

        // Each period uses the same start-then-end derivation, both here and in the click handler,
        // so labels and returned dates follow one rule.
        Date startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_LAST_7_DAYS);
        Date endDate = AnalysisReport.getEndDateForWeek(startDate);

        // The localized string is a format pattern whose placeholder takes the formatted date
        // range.
        last7DaysRadioButton.setText(
                String.format(
                        getString(R.string.label_last_7_days_x),
                        DateHelper.formatPeriod(context, startDate, endDate)));

        startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_THIS_WEEK);
        endDate = AnalysisReport.getEndDateForWeek(startDate);

        thisWeekRadioButton.setText(
                String.format(
                        getString(R.string.label_this_week_x),
                        DateHelper.formatPeriod(context, startDate, endDate)));

        startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_LAST_WEEK);
        endDate = AnalysisReport.getEndDateForWeek(startDate);

        lastWeekRadioButton.setText(
                String.format(
                        getString(R.string.label_last_week_x),
                        DateHelper.formatPeriod(context, startDate, endDate)));

        // Any value other than the this-week or last-week constant, including null or an unknown
        // string, checks the last 7 days button.
        if (AnalysisReport.PERIOD_THIS_WEEK.equals(period)) {
            thisWeekRadioButton.setChecked(true);
        } else if (AnalysisReport.PERIOD_LAST_WEEK.equals(period)) {
            lastWeekRadioButton.setChecked(true);
        } else {
            last7DaysRadioButton.setChecked(true);
        }

        Button selectButton = view.findViewById(R.id.select_button);

        // Dates are recomputed here at click time rather than taken from the label computation
        // above. The stored preference and the returned extras always name the same period.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Buttons are tested in order (last 7 days, this week, then the else branch), so
                // only the first checked one counts.
                if (last7DaysRadioButton.isChecked()) {
                    Preferences.setAnalysisPeriod(getContext(), AnalysisReport.PERIOD_LAST_7_DAYS);
                    Date startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_LAST_7_DAYS);
                    Date endDate = AnalysisReport.getEndDateForWeek(startDate);

                    intent.putExtra("period", AnalysisReport.PERIOD_LAST_7_DAYS);
                    // Dates travel as long milliseconds via getTime(), so the receiver must
                    // rebuild Date values from start_date and end_date.
                    intent.putExtra("start_date", startDate.getTime());
                    intent.putExtra("end_date", endDate.getTime());
                } else if (thisWeekRadioButton.isChecked()) {
                    Preferences.setAnalysisPeriod(getContext(), AnalysisReport.PERIOD_THIS_WEEK);
                    Date startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_THIS_WEEK);
                    Date endDate = AnalysisReport.getEndDateForWeek(startDate);

                    intent.putExtra("period", AnalysisReport.PERIOD_THIS_WEEK);
                    intent.putExtra("start_date", startDate.getTime());
                    intent.putExtra("end_date", endDate.getTime());
                } else {
                    Preferences.setAnalysisPeriod(getContext(), AnalysisReport.PERIOD_LAST_WEEK);
                    Date startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_LAST_WEEK);
                    Date endDate = AnalysisReport.getEndDateForWeek(startDate);

                    intent.putExtra("period", AnalysisReport.PERIOD_LAST_WEEK);
                    intent.putExtra("start_date", startDate.getTime());
                    intent.putExtra("end_date", endDate.getTime());
                }

                // The result must be set before finish() so that the caller receives RESULT_OK
                // together with these extras.
                WeekTabFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                WeekTabFragment.this.getActivity().finish();
            }
        });

        return view;
    }

}
