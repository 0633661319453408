/*
 * Lets the user pick a custom start day and end day, and returns them to the host activity as its
 * result. The starting dates come from intent extras in epoch milliseconds, and a missing extra
 * becomes 0. Each picker snaps the chosen day to the start (00:00:00.000) or the end
 * (23:59:59.999) of that day. If the range becomes inverted, the picker moves the other bound to
 * the same day and shows a toast. Both buttons finish the activity with RESULT_OK: one reports
 * PERIOD_CUSTOM with the picked dates, the other PERIOD_ALL.
 */
package com.lorvavex.ezlinkreader.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.AnalysisReport;
import com.lorvavex.ezlinkreader.domain.Preferences;
import com.lorvavex.ezlinkreader.util.DateHelper;
import com.lorvavex.ezlinkreader.util.ToastHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Tab fragment to allow selecting custom period.
 */
public class CustomTabFragment extends Fragment {
  /**
   * The picker listeners and buttons read and write these shared dates. The transaction dates are
   * used only for the entire-period label and are never returned.
   */
  Date startDate;
  Date endDate;
  Date transactionStartDate;
  Date transactionEndDate;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tab_fragment_custom, container, false);
    Intent intent = getActivity().getIntent();

    // A missing extra gives new Date(0), the epoch, so the label and picker then start from that
    // date.
    startDate = new Date(intent.getLongExtra("start_date", 0));
    endDate = new Date(intent.getLongExtra("end_date", 0));
    transactionStartDate = new Date(intent.getLongExtra("transaction_start_date", 0));
    transactionEndDate = new Date(intent.getLongExtra("transaction_end_date", 0));

    TextView startDateText = view.findViewById(R.id.start_date);
    TextView endDateText = view.findViewById(R.id.end_date);
    TextView entirePeriodText = view.findViewById(R.id.entire_period);

    Context context = getContext();

    startDateText.setText(String.format(getString(R.string.label_start_date_x),
      DateHelper.formatDate(context, startDate)));
    view.findViewById(R.id.start_date_selector).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Calendar cal = Calendar.getInstance();

        // The dialog opens on the day of the current start date.
        cal.setTime(startDate);

        DatePickerDialog dlg = new DatePickerDialog(getActivity(),
          new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
              // A fresh Calendar starts at the current time, so each time field below is set
              // explicitly rather than inherited.
              Calendar cal = Calendar.getInstance();

              cal.set(Calendar.YEAR, year);
              cal.set(Calendar.MONTH, month);
              cal.set(Calendar.DAY_OF_MONTH, day);
              cal.set(Calendar.HOUR_OF_DAY, 0);
              cal.set(Calendar.MINUTE, 0);
              cal.set(Calendar.SECOND, 0);
              cal.set(Calendar.MILLISECOND, 0);

              startDate = cal.getTime();

              startDateText.setText(String.format(getString(R.string.label_start_date_x),
                DateHelper.formatDate(context, startDate)));

              // The calendar still holds the chosen day, so only the time changes. Example: start
              // picked as the 10th while end is the 5th at 23:59:59.999 gives an end of the 10th
              // at 23:59:59.999, a one-day range.
              if (startDate.getTime() > endDate.getTime()) {
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);

                endDate = cal.getTime();

                endDateText.setText(String.format(getString(R.string.label_end_date_x),
                  DateHelper.formatDate(context, endDate)));

                ToastHelper.toast(getActivity(), R.string.msg_start_date_later_than_end_date);
              }
            }
          }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        dlg.show();
      }
    });
    endDateText.setText(String.format(getString(R.string.label_end_date_x),
      DateHelper.formatDate(context, endDate)));
    view.findViewById(R.id.end_date_selector).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(endDate);

        DatePickerDialog dlg = new DatePickerDialog(getActivity(),
          new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
              Calendar cal = Calendar.getInstance();

              cal.set(Calendar.YEAR, year);
              cal.set(Calendar.MONTH, month);
              cal.set(Calendar.DAY_OF_MONTH, day);
              cal.set(Calendar.HOUR_OF_DAY, 23);
              cal.set(Calendar.MINUTE, 59);
              cal.set(Calendar.SECOND, 59);
              cal.set(Calendar.MILLISECOND, 999);

              endDate = cal.getTime();

              endDateText.setText(String.format(getString(R.string.label_end_date_x),
                DateHelper.formatDate(context, endDate)));

              // The mirror of the start-picker rule: start becomes 00:00:00.000 on the newly
              // chosen end day, which keeps start at or before end.
              if (startDate.getTime() > endDate.getTime()) {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                startDate = cal.getTime();

                startDateText.setText(String.format(getString(R.string.label_start_date_x),
                  DateHelper.formatDate(context, startDate)));

                ToastHelper.toast(getActivity(), R.string.msg_end_date_earlier_than_start_date);
              }
            }
          }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        dlg.show();
      }
    });

    Button button = view.findViewById(R.id.select_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Preferences.setAnalysisPeriod(getContext(), AnalysisReport.PERIOD_ALL);

        Intent intent = new Intent();
        // Only the period and the two picked dates are returned, as epoch milliseconds.
        intent.putExtra("period", AnalysisReport.PERIOD_CUSTOM);
        intent.putExtra("start_date", startDate.getTime());
        intent.putExtra("end_date", endDate.getTime());

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      }
    });

    // The label spans the transaction dates passed in the extras, which are 0 (the epoch) when
    // absent.
    entirePeriodText.setText(String.format(getString(R.string.label_entire_period_x),
      DateHelper.formatPeriod(context, transactionStartDate, transactionEndDate)));

    button = view.findViewById(R.id.select_entire_period_button);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Preferences.setAnalysisPeriod(getContext(), AnalysisReport.PERIOD_ALL);

        Intent intent = new Intent();
        // Even for the entire period, the result carries the picked start and end dates.
        intent.putExtra("period", AnalysisReport.PERIOD_ALL);
        intent.putExtra("start_date", startDate.getTime());
        intent.putExtra("end_date", endDate.getTime());

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      }
    });

    return view;
  }
}
