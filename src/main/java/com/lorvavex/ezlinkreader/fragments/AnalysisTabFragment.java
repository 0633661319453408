/*
 * Shows an analysis report for the card held by the host CardActivity, and lets the user open a
 * period chooser. The report field remembers the last period, so each regeneration (on view
 * creation, update or attach) reuses its period type and dates. With no earlier report, the whole
 * period is used with null dates. setPeriod replaces the report for a newly chosen period and
 * writes it into the current view. The selector starts SelectPeriodActivity from the host activity
 * with request code 100, so the result goes to that activity, not to this fragment.
 */
package com.lorvavex.ezlinkreader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.activities.CardActivity;
import com.lorvavex.ezlinkreader.activities.SelectPeriodActivity;
import com.lorvavex.ezlinkreader.adapters.UpdatablePagerFragment;
import com.lorvavex.ezlinkreader.domain.AnalysisReport;
import com.lorvavex.ezlinkreader.domain.Card;
import com.lorvavex.ezlinkreader.util.Logger;

import java.util.Date;

/**
 * Tab fragment to display transaction analysis.
 */
public class AnalysisTabFragment extends Fragment implements UpdatablePagerFragment {
  /**
   * Null until the first report is generated. After that it supplies the period type and dates
   * that regeneration and the selector extras reuse.
   */
  private AnalysisReport report;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tab_fragment_analysis, container, false);

    view.findViewById(R.id.period_selector).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, SelectPeriodActivity.class);

        // With no report, no extras are added. Any missing date is sent as 0 epoch milliseconds,
        // which the chooser reads back as the epoch.
        if (report != null) {
          intent.putExtra("period", report.getPeriodType());
          intent.putExtra("start_date", report.getStartDate() != null ?
            report.getStartDate().getTime() : 0);
          intent.putExtra("end_date", report.getEndDate() != null ?
            report.getEndDate().getTime() : 0);
          intent.putExtra("transaction_start_date", report.getTransactionStartDate() != null ?
            report.getTransactionStartDate().getTime() : 0);
          intent.putExtra("transaction_end_date", report.getTransactionEndDate() != null ?
            report.getTransactionEndDate().getTime() : 0);
        }

        Logger.debug("#: start activity for result, caller activity: %s, request code: %d",
          activity.getClass().getName(), 100);
        // Started through the activity rather than the fragment, so the activity's
        // onActivityResult receives request code 100.
        activity.startActivityForResult(intent, 100);
      }
    });

    createReport(view);

    return view;
  }

  @Override
  public void update() {
    Logger.debug("#: updating view..");
    createReport(getView());
  }

  @Override
  public void onAttach(Context context) {
    Logger.debug("#: invoked.");
    super.onAttach(context);

    // During onAttach the view is not created yet, so getView() returns null and createReport does
    // nothing. The report is first built in onCreateView.
    update();
  }

  public void setPeriod(String period, Date startDate, Date endDate) {
    Card card = getCard();

    if (card != null) {
      report = AnalysisReport.generateReport(getContext(), card, period, startDate, endDate);
      report.write(getView());
    }
  }

  private Card getCard() {
    // The cast requires the host to be a CardActivity. Before attach, or after detach,
    // getActivity() is null and null is returned.
    CardActivity activity = (CardActivity)getActivity();
    return activity != null ? activity.getCard() : null;
  }

  private void createReport(View view) {
    Card card = getCard();

    if (card != null && view != null) {
      // Regenerates with the previous period type and dates, so the chosen period survives a card
      // update.
      if (report != null) {
        report = AnalysisReport.generateReport(getContext(), card, report.getPeriodType(),
          report.getStartDate(), report.getEndDate());
      } else {
        report = AnalysisReport.generateReport(getContext(), card, AnalysisReport.PERIOD_ALL, null, null);
      }
      report.write(view);
    }
  }
}
