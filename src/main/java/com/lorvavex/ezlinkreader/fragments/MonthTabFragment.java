/*
 * Offers three monthly choices, last 30 days, this month and last month, with labels built from
 * AnalysisReport date helpers. The radio button matching the incoming "period" extra is checked,
 * and any other or missing value falls back to last 30 days. The select button saves the chosen
 * period to preferences. It returns that period with start and end epoch milliseconds as
 * RESULT_OK, then finishes the activity. The dates are computed again when the button is clicked,
 * not taken from the labels.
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

import androidx.fragment.app.Fragment;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.AnalysisReport;
import com.lorvavex.ezlinkreader.domain.Preferences;
import com.lorvavex.ezlinkreader.util.DateHelper;
import com.lorvavex.ezlinkreader.util.Logger;

import java.util.Calendar;
import java.util.Date;

/**
 * Tab fragment to allow selecting monthly period.
 */
public class MonthTabFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tab_fragment_month, container, false);

    RadioButton last30Days = view.findViewById(R.id.last_30_days);
    RadioButton thisMonth = view.findViewById(R.id.this_month);
    RadioButton lastMonth = view.findViewById(R.id.last_month);

    String period = getActivity().getIntent().getStringExtra("period");
    Calendar today = Calendar.getInstance();

    today.setTime(new Date());
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);

    Logger.debug("#: period type: %s", period);

    Context context = getContext();

    // Prepare the radio button labels.
    Date startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_LAST_30_DAYS);
    // The last-30-days range shown is its start date paired with getEndDateForMonth of that start,
    // the same pair the select button sends.
    Date endDate = AnalysisReport.getEndDateForMonth(startDate);

    last30Days.setText(String.format(getString(R.string.label_last_30_days_x),
      DateHelper.formatPeriod(context, startDate, endDate)));

    startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_THIS_MONTH);
    thisMonth.setText(String.format(getString(R.string.label_this_month_x),
      DateHelper.formatMonth(context, startDate)));

    startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_LAST_MONTH);
    lastMonth.setText(String.format(getString(R.string.label_last_month_x),
      DateHelper.formatMonth(context, startDate)));

    // Calling equals on the constant means a null extra falls through to the last-30-days default
    // instead of throwing.
    if (AnalysisReport.PERIOD_THIS_MONTH.equals(period)) {
      thisMonth.setChecked(true);
    } else if (AnalysisReport.PERIOD_LAST_MONTH.equals(period)) {
      lastMonth.setChecked(true);
    } else {
      last30Days.setChecked(true);
    }

    Button button = view.findViewById(R.id.select_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();

        // The else branch covers last month and any state in which neither of the first two
        // buttons is checked.
        if (last30Days.isChecked()) {
          Preferences.setAnalysisPeriod(getContext(), AnalysisReport.PERIOD_LAST_30_DAYS);
          // Computed again at click time, so if the day changes after the labels were drawn, the
          // returned dates can differ from the labels.
          Date startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_LAST_30_DAYS);
          Date endDate = AnalysisReport.getEndDateForMonth(startDate);

          intent.putExtra("period", AnalysisReport.PERIOD_LAST_30_DAYS);
          intent.putExtra("start_date", startDate.getTime());
          intent.putExtra("end_date", endDate.getTime());
        } else if (thisMonth.isChecked()) {
          Preferences.setAnalysisPeriod(getContext(), AnalysisReport.PERIOD_THIS_MONTH);
          Date startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_THIS_MONTH);
          Date endDate = AnalysisReport.getEndDateForMonth(startDate);

          intent.putExtra("period", AnalysisReport.PERIOD_THIS_MONTH);
          intent.putExtra("start_date", startDate.getTime());
          intent.putExtra("end_date", endDate.getTime());
        } else {
          Preferences.setAnalysisPeriod(getContext(), AnalysisReport.PERIOD_LAST_MONTH);
          Date startDate = AnalysisReport.getStartDate(AnalysisReport.PERIOD_LAST_MONTH);
          Date endDate = AnalysisReport.getEndDateForMonth(startDate);

          intent.putExtra("period", AnalysisReport.PERIOD_LAST_MONTH);
          intent.putExtra("start_date", startDate.getTime());
          intent.putExtra("end_date", endDate.getTime());
        }

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      }
    });

    return view;
  }
}
