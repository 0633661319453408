/*
 * Turns a card's transactions into a flat list of display rows and renders them in a ListView. At
 * construction the transactions are filtered, optionally merged into bus trips, and bucketed by
 * calendar day, newest day first. Each day is framed by a date header and a credit/debit balance
 * row. When older history is collapsed, days outside the current week are wrapped into summary
 * rows by weeks, months or years ago. getView draws each row by its display type, and tapping a
 * summary row splices its nested rows into the list in its place.
 */
package com.lorvavex.ezlinkreader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.domain.Preferences;
import com.lorvavex.ezlinkreader.domain.TransactionDisplayInfo;
import com.lorvavex.ezlinkreader.domain.TransactionFilter;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;
import com.lorvavex.ezlinkreader.transactions.BusRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.BusTransaction;
import com.lorvavex.ezlinkreader.transactions.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionsAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * A mutable list of rows; summary taps change it in place, so it grows as groups are expanded.
     */
    private final List<TransactionDisplayInfo> displayInfos;

    public TransactionsAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        // Runs after context is assigned because the grouping reads preferences through it.
        this.displayInfos = generateTransactionDisplayInfo(transactions);
    }

    @Override
    public int getCount() {
        return this.displayInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.displayInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must count every value getItemViewType can return, including each transaction's own view
        // type, so recycled rows come back with a matching layout.
        return TransactionDisplayInfo.TOTAL_DISPLAY_TYPES;
    }

    @Override
    public int getItemViewType(int position) {
        TransactionDisplayInfo info = (TransactionDisplayInfo) this.getItem(position);
        // Each transaction class inflates its own layout, so a recycled transaction row has to be
        // matched by the transaction's view type rather than the generic one.
        if (info.getDisplayType() == TransactionDisplayInfo.DISPLAY_TYPE_TRANSACTION) {
            //return the display type of the underlying transaction
            return info.getTransaction().getViewType();
        }
        return info.getDisplayType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        //setup view
        final TransactionDisplayInfo info = (TransactionDisplayInfo) this.getItem(position);
        // The layout is picked only when inflating; a recycled convertView already has the layout
        // for this row's view type.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutResId;
            // Transaction rows ask their transaction for a layout; any other display type falls
            // back to the simple layout.
            switch (info.getDisplayType()) {
                case TransactionDisplayInfo.DISPLAY_TYPE_DATE: //date header
                    layoutResId = R.layout.list_transaction_date;
                    break;
                case TransactionDisplayInfo.DISPLAY_TYPE_BALANCE: //day balance
                    layoutResId = R.layout.list_transaction_balance;
                    break;
                case TransactionDisplayInfo.DISPLAY_TYPE_SUMMARY: //collapsed time summary
                    layoutResId = R.layout.list_transaction_summary;
                    break;
                case TransactionDisplayInfo.DISPLAY_TYPE_TRANSACTION: //transaction
                    layoutResId = info.getTransaction().getLayoutResourceId();
                    break;
                default:
                    layoutResId = R.layout.list_transaction_simple;
                    break;
            }
            convertView = inflater.inflate(layoutResId, viewGroup, false);
        }

        switch (info.getDisplayType()) {
            case TransactionDisplayInfo.DISPLAY_TYPE_DATE:
                TextView dateText = convertView.findViewById(R.id.date);
                // Comparing day-month-year strings ignores the time of day, so any moment on the
                // same calendar day matches today or yesterday.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                Date today = new Date();
                Calendar yesterdayCalendar = Calendar.getInstance();
                yesterdayCalendar.setTime(today);
                // Subtracting one DATE lets Calendar roll back across month and year ends, e.g.
                // the 1st of a month gives the last day of the previous month.
                yesterdayCalendar.add(Calendar.DATE, -1);
                Date thisDate = info.getDate();

                if (sdf.format(thisDate).equals(sdf.format(today))) {
                    dateText.setText(context.getText(R.string.label_today));
                }
                else if (sdf.format(thisDate).equals(sdf.format(yesterdayCalendar.getTime()))) {
                    dateText.setText(context.getText(R.string.label_yesterday));
                }
                else {
                    dateText.setText(TransactionHelper.getDisplayDate(info.getDate()));
                }
                break;
            case TransactionDisplayInfo.DISPLAY_TYPE_BALANCE:
                TextView creditText = convertView.findViewById(R.id.credit);
                TextView debitText = convertView.findViewById(R.id.debit);
                TextView addText = convertView.findViewById(R.id.add);
                // Amounts are in cents: a credit of 250 shows as $2.50, and a zero side is hidden.
                if (info.getCredit() == 0) {
                    creditText.setVisibility(View.GONE);
                }
                else {
                    creditText.setText(String.format("$%.2f", info.getCredit() / 100.0));
                    creditText.setVisibility(View.VISIBLE);
                }
                if (info.getDebit() == 0) {
                    debitText.setVisibility(View.GONE);
                }
                else {
                    // Debits are held as negative values and flipped for display, so -180 shows as
                    // ($1.80).
                    debitText.setText(String.format("($%.2f)", -info.getDebit() / 100.0));
                    debitText.setVisibility(View.VISIBLE);
                }
                // The plus sign appears only when both a credit and a debit are shown.
                if ((info.getCredit() == 0) || (info.getDebit() == 0)) {
                    addText.setVisibility(View.GONE);
                }
                else {
                    addText.setVisibility(View.VISIBLE);
                }
                break;
            case TransactionDisplayInfo.DISPLAY_TYPE_SUMMARY:
                final View panel = convertView.findViewById(R.id.panel);
                ((TextView) convertView.findViewById(R.id.summary)).setText(info.getDescription());
                panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replaces the tapped summary with its nested rows at the same index; the
                        // index is the position captured when this row was bound.
                        displayInfos.remove(position);
                        displayInfos.addAll(position, info.getDisplayInfos());
                        TransactionsAdapter.this.notifyDataSetChanged();
                    }
                });
                break;
            case TransactionDisplayInfo.DISPLAY_TYPE_TRANSACTION:
                info.getTransaction().renderView(convertView);
                break;
        }

        return convertView;
    }

    private List<TransactionDisplayInfo> generateTransactionDisplayInfo(List<Transaction> in) {
        //1. merge consecutive bus refunds
        //2. compile display info for each transaction
        final List<TransactionDisplayInfo> temp = new ArrayList<>();
        final List<Transaction> filtered = TransactionFilter.filterMRTRefund(in);
        if (Preferences.isMergeBusTripTransactions(context)) {
            for (int i = 0; i < filtered.size(); i++) {
                Transaction current = filtered.get(i);
                // next is null for the last item, and instanceof on null is false, so a trailing
                // refund has no partner.
                Transaction next = (i + 1 < filtered.size()) ? filtered.get(i + 1) : null;
                // A refund directly followed by a bus charge for the same service becomes one
                // combined row, and the charge is skipped via i++. A refund with no such follower
                // adds no row at all.
                if (current instanceof BusRefundTransaction) {
                    if ((next instanceof BusTransaction) &&
                            (TransactionHelper.getBusService(current.getData()).equals(
                                    TransactionHelper.getBusService(next.getData())))) {
                        //next is the charge of such transaction,
                        //merge these two and advance to the next
                        temp.add(new TransactionDisplayInfo((BusTransaction) next,
                                (BusRefundTransaction) current));
                        i++;
                    }
                }
                else if (current instanceof BusTransaction) {
                    //next is not a bus refund transaction,
                    //insert in a plain manner
                    temp.add(new TransactionDisplayInfo((BusTransaction) current, null));
                }
                else {
                    // Anything that is neither a bus charge nor a bus refund gets a plain row.
                    temp.add(new TransactionDisplayInfo(current));
                }
            }
        }
        else {
            for (Transaction t : filtered) {
                temp.add(new TransactionDisplayInfo(t));
            }
        }

        //put them in their own lists to be injected with the day totals
        final Map<Date, List<TransactionDisplayInfo>> dayLists = new HashMap<>();
        for (TransactionDisplayInfo t : temp) {
            // Keys are the local midnight of each transaction, so all rows of one calendar day
            // share one list.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(t.getDate());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date dayStart = calendar.getTime();
            if (!dayLists.containsKey(dayStart)) {
                dayLists.put(dayStart, new ArrayList<TransactionDisplayInfo>());
            }
            dayLists.get(dayStart).add(t);
        }
        //sort each list individually by date in ascending order
        for (List<TransactionDisplayInfo> dayList : dayLists.values()) {
            // Within a day the rows run oldest first, although the days themselves are later
            // ordered newest first.
            Collections.sort(dayList, new Comparator<TransactionDisplayInfo>() {
                @Override
                public int compare(TransactionDisplayInfo t1, TransactionDisplayInfo t2) {
                    return t1.getDate().compareTo(t2.getDate());
                }
            });
        }

        // Emptied so the same list can collect the final rows in display order below.
        temp.clear(); //the reference is used by the lists already
        List<Date> datesList = new ArrayList<>(dayLists.keySet());
        Collections.sort(datesList, new Comparator<Date>() {
            @Override
            public int compare(Date date1, Date date2) {
                // The reversed comparison puts the newest day first.
                return date2.compareTo(date1);
            }
        });

        //group outputs by week / month / year
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTime(new Date());
        int currentYear = tempCal.get(Calendar.YEAR);
        int currentMonth = tempCal.get(Calendar.MONTH);
        int currentDay = tempCal.get(Calendar.DAY_OF_MONTH);
        final boolean collapseOld = Preferences.isCollapseOlderTransactions(context);
        final Map<String, List<Date>> dayGrouping = new HashMap<>();
        for (Date date : datesList) {
            //type A (current week), type B (weeks), type C (months), type D (years)
            String newIndex = "A";

            // Without collapsing, every day stays in group A and is shown inline.
            if (collapseOld) {
                tempCal.setTime(date);
                int year = tempCal.get(Calendar.YEAR);
                int month = tempCal.get(Calendar.MONTH);
                int day = tempCal.get(Calendar.DAY_OF_MONTH);
                int yearGap = currentYear - year;
                int monthGap = currentMonth - month;
                // The gaps compare calendar fields, not elapsed time. With today the 20th, a date
                // on the 5th of the same month gives (20-5)/7 = 2, key B2, while the 15th gives 0
                // and stays in A. A December date seen in January becomes D1, not one month ago.
                int dayGap = (currentDay - day) / 7;
                // The coarsest nonzero gap wins: years, then months, then weeks.
                if (yearGap > 0) {
                    newIndex = String.format("D%d", yearGap);
                }
                else if (monthGap > 0) {
                    newIndex = String.format("C%d", monthGap);
                }
                else if (dayGap > 0) {
                    newIndex = String.format("B%d", dayGap);
                }
            }
            if (!dayGrouping.containsKey(newIndex)) {
                dayGrouping.put(newIndex, new ArrayList<Date>());
            }
            dayGrouping.get(newIndex).add(date);
        }
        List<String> indexList = new ArrayList<>(dayGrouping.keySet());
        Collections.sort(indexList, new Comparator<String>() {
            @Override
            public int compare(String index1, String index2) {
                //it is either in A (current week) or else B-D
                //where each increment indicates further away from current week / month / year
                String type1 = index1.substring(0, 1);
                String type2 = index2.substring(0, 1);
                // Letters order the kinds A, B, C, D; within one letter the number is compared as
                // an integer, so B2 sorts before B10, which a plain string comparison would
                // reverse.
                if (type1.equals(type2)) {
                    if (type1.equals("A")) {
                        return 0;
                    }
                    else {
                        int index1value = Integer.parseInt(index1.substring(1));
                        int index2value = Integer.parseInt(index2.substring(1));
                        return Integer.valueOf(index1value).compareTo(index2value);
                    }
                }
                else {
                    return type1.compareTo(type2);
                }
            }
        });

        //calculate total per day and then tally for the week
        for (String index : indexList) {
            // Groups are walked in sorted order, and within a group the days keep the newest-first
            // order of datesList.
            List<Date> dateList = dayGrouping.get(index);
            List<TransactionDisplayInfo> dateDisplayInfos = new ArrayList<>();
            // Each day becomes a date header, then its transactions, then a balance row holding
            // that day's totals.
            for (Date date : dateList) {
                dateDisplayInfos.add(new TransactionDisplayInfo(date));
                int dayCredit = 0;
                int dayDebit = 0;
                for (TransactionDisplayInfo info : dayLists.get(date)) {
                    dateDisplayInfos.add(info);
                    // Positive amounts add to credit; zero and negative ones add to debit, so the
                    // debit total stays zero or below.
                    if (info.getAmount() > 0) {
                        dayCredit += info.getAmount();
                    }
                    else {
                        dayDebit += info.getAmount();
                    }
                }
                dateDisplayInfos.add(new TransactionDisplayInfo(dayCredit, dayDebit));
            }
            // B, C and D groups each collapse into one summary row that holds their day rows;
            // group A rows are added inline.
            if (index.startsWith("D")) {
                temp.add(new TransactionDisplayInfo(getDescriptionFromKey(index), dateDisplayInfos));
            }
            else if (index.startsWith("C")) {
                temp.add(new TransactionDisplayInfo(getDescriptionFromKey(index), dateDisplayInfos));
            }
            else if (index.startsWith("B")) {
                temp.add(new TransactionDisplayInfo(getDescriptionFromKey(index), dateDisplayInfos));
            }
            else {
                temp.addAll(dateDisplayInfos);
            }
        }

        //collapse top level if possible
        if (temp.size() > 0) {
            TransactionDisplayInfo toCollapse = temp.get(0);
            // When there is nothing from the current week, the first row is the newest older
            // group, and it is expanded so the list does not open with its most recent rows
            // hidden.
            if (toCollapse.getDisplayType() == TransactionDisplayInfo.DISPLAY_TYPE_SUMMARY) {
                temp.remove(0);
                temp.addAll(0, toCollapse.getDisplayInfos());
            }
        }
        return temp;
    }

    private String getDescriptionFromKey(String key) {
        //key is either type B (weeks), type C (months), type D (years)
        int periodsAgo = Integer.parseInt(key.substring(1));
        // Counts above 1 use the formatted plural string, e.g. C3 fills in 3 months; a count of 1
        // uses the fixed singular text.
        if (periodsAgo > 1) {
            if (key.startsWith("D")) {
                return String.format(context.getString(R.string.msg_show_trans_n_years_ago), periodsAgo);
            }
            else if (key.startsWith("C")) {
                return String.format(context.getString(R.string.msg_show_trans_n_months_ago), periodsAgo);
            }
            else {
                return String.format(context.getString(R.string.msg_show_trans_n_weeks_ago), periodsAgo);
            }
        }
        else {
            if (key.startsWith("D")) {
                return context.getString(R.string.msg_show_trans_1_year_ago);
            }
            else if (key.startsWith("C")) {
                return context.getString(R.string.msg_show_trans_1_month_ago);
            }
            else {
                return context.getString(R.string.msg_show_trans_1_week_ago);
            }
        }
    }
}
