/*
 * Builds a spending summary from a card's transaction history and renders it into an Android view.
 * generateReport loads the card's transactions through TransactionFilter.filterMRTRefund,
 * optionally narrows them to a date range with filterByPeriod, and sums negated amounts per
 * transaction class, per weekday and in total. write then reads those totals to fill text fields
 * and to drive a pie chart of transaction types and a bar chart of average spending per weekday.
 * getStartDate, getEndDateForWeek and getEndDateForMonth compute range bounds of the kind
 * generateReport accepts, and the PERIOD_ keys tie those bounds to the label that write shows.
 */
package com.lorvavex.ezlinkreader.domain;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.transactions.BusRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.BusTransaction;
import com.lorvavex.ezlinkreader.transactions.EpsTransaction;
import com.lorvavex.ezlinkreader.transactions.ErpTransaction;
import com.lorvavex.ezlinkreader.transactions.FoodAndBeverageTransaction;
import com.lorvavex.ezlinkreader.transactions.LeisureAndEntertainmentTransaction;
import com.lorvavex.ezlinkreader.transactions.MrtRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.MrtTransaction;
import com.lorvavex.ezlinkreader.transactions.PrivateTransportTransaction;
import com.lorvavex.ezlinkreader.transactions.RetailTransaction;
import com.lorvavex.ezlinkreader.transactions.TollTransaction;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.DateHelper;
import com.lorvavex.ezlinkreader.util.Logger;
import com.lorvavex.ezlinkreader.util.TimeHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fields are populated only inside generateReport and write reads them, so a report should come
 * from generateReport before write is called.
 */
public class AnalysisReport {
    /**
     * Period keys: generateReport treats PERIOD_ALL as no filtering, write picks the period label
     * from them, and getStartDate maps each to a start date; an unknown key falls to the default
     * branch in both write and getStartDate.
     */
    public static final String PERIOD_LAST_7_DAYS = "last_7_days";
    public static final String PERIOD_THIS_WEEK = "this_week";
    public static final String PERIOD_LAST_WEEK = "last_week";
    public static final String PERIOD_LAST_30_DAYS = "last_30_days";
    public static final String PERIOD_THIS_MONTH = "this_month";
    public static final String PERIOD_LAST_MONTH = "last_month";
    public static final String PERIOD_CUSTOM = "custom";
    public static final String PERIOD_ALL = "all";

    /**
     * Money totals hold negated card amounts, so spending is positive; write divides them by 100
     * and prints them as dollars. total and each per-type total, but not totalTransport, are
     * clamped to zero near the end of generateReport.
     */
    private int total;
    private int totalTransport;
    private int totalBus;
    private int totalMrt;
    private int totalEps;
    private int totalErp;
    private int totalVep;
    private int totalRetail;
    private int totalFoodAndBeverage;
    private int totalLeisureAndEntertainment;
    private int totalPrivateTransport;
    private int totalOthers;
    /**
     * Indexed 0 for Sunday through 6 for Saturday (Calendar.DAY_OF_WEEK minus one), the same order
     * as the bar chart labels. totalWeekdays counts how often each weekday occurs in the spanned
     * days; the two expense arrays split spending into public transport and everything else.
     */
    private int totalWeekdays[];
    private int totalWeekdayExpenses[];
    private int totalWeekdayExpenseOthers[];
    /**
     * Days between the oldest and newest counted transaction as returned by
     * TimeHelper.numberOfDays; zero makes write show N/A figures and hide both charts.
     */
    private int totalDays;
    /**
     * totalTransactions counts the whole card history, totalFilteredTransactions only those inside
     * the chosen period; write uses the first to pick the no-data message and the second to pick
     * the empty-period message.
     */
    private int totalTransactions;
    private int totalFilteredTransactions;
    /**
     * transactionStartDate and transactionEndDate span the card's full history, while startDate
     * and endDate span the report period, which is also the full history when no range was
     * applied.
     */
    private Date transactionStartDate;
    private Date transactionEndDate;
    private String periodType;
    private Date startDate;
    private Date endDate;

    public String getPeriodType() {
        return this.periodType;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public Date getTransactionStartDate() {
        return this.transactionStartDate;
    }

    public Date getTransactionEndDate() {
        return this.transactionEndDate;
    }

    /**
     * Reads the card's transactions and computes every field of a new report. The list is treated
     * as newest first: index 0 is read as the newest and the last index as the oldest. Passing
     * PERIOD_ALL or a null bound skips filtering; otherwise only transactions with timestamps
     * inside the inclusive range are counted.
     */
    public static AnalysisReport generateReport(final Context context, final Card card, final String periodType, final Date startDate, final Date endDate) {
        AnalysisReport report = new AnalysisReport();
        // The list produced here is the one every later step reads, until the period filter below
        // replaces it.
        List<Transaction> allTransactions = TransactionFilter.filterMRTRefund(card.getAllTransactions(context));
        report.totalTransactions = allTransactions.size();
        report.periodType = periodType;
        if (report.totalTransactions > 0) {
            // Recorded before any period filtering so write can tell an empty card apart from an
            // empty period.
            Transaction oldestTransaction = allTransactions.get(allTransactions.size() - 1);
            report.transactionStartDate = oldestTransaction.getDate();
            Transaction newestTransaction = allTransactions.get(0);
            report.transactionEndDate = newestTransaction.getDate();
        }
        else {
            report.transactionStartDate = null;
            report.transactionEndDate = null;
        }

        // Either null bound falls back to the whole history even when a named period was chosen,
        // so periodType can then name a period other than the dates stored.
        if (PERIOD_ALL.equals(periodType) || startDate == null || endDate == null) {
            report.totalFilteredTransactions = allTransactions.size();
            if (report.totalTransactions > 0) {
                Transaction oldestTransaction = allTransactions.get(allTransactions.size() - 1);
                Transaction newestTransaction = allTransactions.get(0);
                report.startDate = oldestTransaction.getDate();
                report.endDate = newestTransaction.getDate();
            }
            else {
                report.startDate = null;
                report.endDate = null;
            }
        }
        else {
            // Reassigning the list means the totals loop and the day count below see only in-range
            // transactions.
            allTransactions = filterByPeriod(allTransactions, startDate, endDate);
            report.totalFilteredTransactions = allTransactions.size();
            report.startDate = startDate;
            report.endDate = endDate;
        }

        report.total = 0;
        report.totalBus = 0;
        report.totalMrt = 0;
        report.totalEps = 0;
        report.totalErp = 0;
        report.totalVep = 0;
        report.totalRetail = 0;
        report.totalFoodAndBeverage = 0;
        report.totalLeisureAndEntertainment = 0;
        report.totalPrivateTransport = 0;
        report.totalOthers = 0;
        report.totalDays = 0;
        report.totalWeekdays = new int[] { 0, 0, 0, 0, 0, 0, 0 };
        report.totalWeekdayExpenses = new int[] { 0, 0, 0, 0, 0, 0, 0 };
        report.totalWeekdayExpenseOthers = new int[] { 0, 0, 0, 0, 0, 0, 0 };
        // One Calendar in the default time zone is reused for the weekday lookup in the loop and
        // for the day arithmetic after it; each use begins with setTime.
        Calendar calendar = Calendar.getInstance();

        for (Transaction transaction : allTransactions) {
            // Transactions whose amount is not applicable add to nothing, including the weekday
            // arrays.
            if (!transaction.isAmountApplicable()) {
                continue;
            }

            // Negating turns card debits into positive spending, e.g. a getAmount of -150 adds 150
            // to its bucket; a positive getAmount becomes a negative contribution, which lowers
            // the bus or MRT total for the refund classes.
            int amount = -transaction.getAmount();
            // Exact class equality is used, so a subclass of any listed type is not matched by
            // these branches and reaches the others branch.
            Class transactionClass = transaction.getClass();
            if (transactionClass == BusTransaction.class || transactionClass == BusRefundTransaction.class) {
                report.totalBus += amount;
            }
            else if (transactionClass == MrtTransaction.class || transactionClass == MrtRefundTransaction.class) {
                report.totalMrt += amount;
            }
            else if (transactionClass == EpsTransaction.class) {
                report.totalEps += amount;
            }
            else if (transactionClass == ErpTransaction.class) {
                report.totalErp += amount;
            }
            else if (transactionClass == TollTransaction.class) {
                report.totalVep += amount;
            }
            else if (transactionClass == RetailTransaction.class) {
                report.totalRetail += amount;
            }
            else if (transactionClass == FoodAndBeverageTransaction.class) {
                report.totalFoodAndBeverage += amount;
            }
            else if (transactionClass == LeisureAndEntertainmentTransaction.class) {
                report.totalLeisureAndEntertainment += amount;
            }
            else if (transactionClass == PrivateTransportTransaction.class) {
                report.totalPrivateTransport += amount;
            }
            else if (amount > 0) {
                report.totalOthers += amount;
            }

            calendar.setTime(transaction.getDate());

            // Public transport amounts count toward total whatever their sign, so refunds reduce
            // it, while other types count only when positive. E.g. bus 200, bus refund -50 and an
            // unmatched credit of -1000 give total 150.
            if (transaction.isPublicTransport() || amount > 0) {
                report.total += amount;

                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one yields the
                // 0..6 array index.
                int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (transaction.isPublicTransport()) {
                    report.totalTransport += amount;
                    report.totalWeekdayExpenses[weekday] += amount;
                }
                else {
                    report.totalWeekdayExpenseOthers[weekday] += amount;
                }
            }
        }

        // Clamping stops credits larger than spending from leaving negative totals, so write never
        // shows a negative figure or slice for them.
        if (report.total < 0) {
            report.total = 0;
        }

        if (report.totalBus < 0) {
            report.totalBus = 0;
        }

        if (report.totalMrt < 0) {
            report.totalMrt = 0;
        }

        if (report.totalEps < 0) {
            report.totalEps = 0;
        }

        if (report.totalErp < 0) {
            report.totalErp = 0;
        }

        if (report.totalVep < 0) {
            report.totalVep = 0;
        }

        if (report.totalRetail < 0) {
            report.totalRetail = 0;
        }

        if (report.totalFoodAndBeverage < 0) {
            report.totalFoodAndBeverage = 0;
        }

        if (report.totalLeisureAndEntertainment < 0) {
            report.totalLeisureAndEntertainment = 0;
        }

        if (report.totalPrivateTransport < 0) {
            report.totalPrivateTransport = 0;
        }

        if (report.totalOthers < 0) {
            report.totalOthers = 0;
        }

        Logger.debug("#: total expenses: %d", report.total);
        Logger.debug("#: total bus expenses: %d", report.totalBus);
        Logger.debug("#: total mrt expenses: %d", report.totalMrt);
        Logger.debug("#: total eps expenses: %d", report.totalEps);
        Logger.debug("#: total erp expenses: %d", report.totalErp);
        Logger.debug("#: total erp expenses: %d", report.totalVep);
        Logger.debug("#: total retail expenses: %d", report.totalRetail);
        Logger.debug("#: total food and beverage expenses: %d", report.totalFoodAndBeverage);
        Logger.debug("#: total leisure and entertainment expenses: %d", report.totalLeisureAndEntertainment);
        Logger.debug("#: total private transport expenses: %d", report.totalPrivateTransport);
        Logger.debug("#: total other expenses: %d", report.totalOthers);

        // Weekday totals are clamped the same way before the bar chart reads them.
        for (int weekday = 0; weekday < 7; weekday++) {
            if (report.totalWeekdayExpenses[weekday] < 0) {
                report.totalWeekdayExpenses[weekday] = 0;
            }

            if (report.totalWeekdayExpenseOthers[weekday] < 0) {
                report.totalWeekdayExpenseOthers[weekday] = 0;
            }
        }

        // Day statistics use the filtered list, so for a named period they span the first to last
        // transaction inside it rather than the requested bounds.
        if (allTransactions.size() > 0) {
            Date oldestTransactionDate = allTransactions.get(allTransactions.size() - 1).getDate();
            Date latestTransactionDate = allTransactions.get(0).getDate();

            calendar.setTime(oldestTransactionDate);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            Date startDateWithTime = calendar.getTime();
            // startWeekday is in Calendar's 1..7 form and is compared with weekday + 1 below.
            int startWeekday = calendar.get(Calendar.DAY_OF_WEEK);

            calendar.setTime(latestTransactionDate);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            Date endDateWithTime = calendar.getTime();
            // write divides by this value, so it gates every daily and monthly average and both
            // charts.
            report.totalDays = TimeHelper.numberOfDays(startDateWithTime, endDateWithTime);

            // Counts occurrences of each weekday: move from the start date to the first day with
            // that weekday, then count the whole weeks remaining up to the end date.
            for (int weekday = 0; weekday < 7; weekday++) {
                calendar.setTime(startDateWithTime);
                // Offset in days to the first matching weekday on or after the start. E.g. a
                // Wednesday start (4) and weekday 1 (Monday, 2): 2 - 4 = -2, wrapped by 7 to 5, so
                // the first Monday is five days later.
                int adjustDays = weekday + 1 - startWeekday;
                if (adjustDays < 0) {
                    adjustDays += 7;
                }

                calendar.add(Calendar.DATE, adjustDays);
                Date adjustToDate = calendar.getTime();
                int numberOfDays = TimeHelper.numberOfDays(adjustToDate, endDateWithTime);
                if (report.totalDays > 0) {
                    // With n days from that first occurrence to the end, ((n - 1) / 7) + 1 gives
                    // the count: n = 1 gives 1, n = 8 gives 2, n = 15 gives 3.
                    report.totalWeekdays[weekday] = ((numberOfDays - 1) / 7) + 1;
                }
                else {
                    report.totalWeekdays[weekday] = 0;
                }
            }
        }

        return report;
    }

    /**
     * Fills the analysis layout under view from this report. It shows a message instead of data
     * when the card or the period is empty, and otherwise the period label, daily and monthly
     * averages, and the two charts. Any exception goes to Analytics.trackException and the view is
     * left in whatever state it had reached.
     */
    public void write(final View view) {
        if (view == null) {
            return;
        }

        try {
            Context context = view.getContext();
            Resources resources = context.getResources();
            View periodPanel = view.findViewById(R.id.period_panel);
            TextView periodTextView = view.findViewById(R.id.period);
            View messagePanel = view.findViewById(R.id.message_panel);
            TextView messageTextView = view.findViewById(R.id.message);
            View summaryPanel = view.findViewById(R.id.summary_panel);
            TextView dailyExpensesTextView = view.findViewById(R.id.daily_expenses);
            TextView dailyPublicTransportExpensesTextView = view.findViewById(R.id.daily_public_transport_expenses);
            TextView monthlyExpensesTextView = view.findViewById(R.id.monthly_expenses);
            TextView monthlyPublicTransportExpensesTextView = view.findViewById(R.id.monthly_public_transport_expenses);
            View pieChartHolder = view.findViewById(R.id.piechart_holder);
            View barChartHolder = view.findViewById(R.id.barchart_holder);

            // An empty card hides everything except the message, including the period line, and
            // stops before any figures are set.
            if (this.totalTransactions <= 0) {
                messagePanel.setVisibility(View.VISIBLE);
                messageTextView.setText(view.getContext().getString(R.string.msg_no_transaction_for_analysis));
                periodPanel.setVisibility(View.GONE);
                summaryPanel.setVisibility(View.GONE);
                pieChartHolder.setVisibility(View.GONE);
                barChartHolder.setVisibility(View.GONE);
                return;
            }

            // Month periods show only the month of startDate; other keys show the start-to-end
            // range, and an unknown key is labelled as the entire period.
            switch (this.periodType) {
                case PERIOD_LAST_7_DAYS:
                    String period = String.format(context.getString(R.string.label_period_last_7_days_x), DateHelper.formatPeriod(context, this.startDate, this.endDate));
                    periodTextView.setText(period);
                    break;
                case PERIOD_THIS_WEEK:
                    period = String.format(context.getString(R.string.label_period_this_week_x), DateHelper.formatPeriod(context, this.startDate, this.endDate));
                    periodTextView.setText(period);
                    break;
                case PERIOD_LAST_WEEK:
                    period = String.format(context.getString(R.string.label_period_last_week_x), DateHelper.formatPeriod(context, this.startDate, this.endDate));
                    periodTextView.setText(period);
                    break;
                case PERIOD_LAST_30_DAYS:
                    period = String.format(context.getString(R.string.label_period_last_30_days_x), DateHelper.formatPeriod(context, this.startDate, this.endDate));
                    periodTextView.setText(period);
                    break;
                case PERIOD_THIS_MONTH:
                    period = String.format(context.getString(R.string.label_period_this_month_x), DateHelper.formatMonth(context, this.startDate));
                    periodTextView.setText(period);
                    break;
                case PERIOD_LAST_MONTH:
                    period = String.format(context.getString(R.string.label_period_last_month_x), DateHelper.formatMonth(context, this.startDate));
                    periodTextView.setText(period);
                    break;
                case PERIOD_CUSTOM:
                    period = String.format(context.getString(R.string.label_period_custom_x), DateHelper.formatPeriod(context, this.startDate, this.endDate));
                    periodTextView.setText(period);
                    break;
                case PERIOD_ALL:
                default:
                    period = String.format(context.getString(R.string.label_period_entire_period_x), DateHelper.formatPeriod(context, this.startDate, this.endDate));
                    periodTextView.setText(period);
                    break;
            }

            periodPanel.setVisibility(View.VISIBLE);

            // The period line stays visible even when the period held no transactions, so the user
            // sees which range was empty.
            if (this.totalFilteredTransactions > 0) {
                messagePanel.setVisibility(View.GONE);
                summaryPanel.setVisibility(View.VISIBLE);
                pieChartHolder.setVisibility(View.VISIBLE);
                barChartHolder.setVisibility(View.VISIBLE);
            }
            else {
                messageTextView.setText(view.getContext().getString(R.string.msg_no_transaction_during_period_for_analysis));
                messagePanel.setVisibility(View.VISIBLE);
                summaryPanel.setVisibility(View.GONE);
                pieChartHolder.setVisibility(View.GONE);
                barChartHolder.setVisibility(View.GONE);
            }

            // Averages divide minor units by days, then by 100. E.g. total 4560 over 30 days gives
            // 1.52 per day, and 1.52 * 30.4167, about 46.23, per month.
            if (this.totalDays > 0) {
                // monthly figures use the average number of days in a month
                dailyExpensesTextView.setText(String.format("$%.2f", (double) this.total / this.totalDays / 100));
                dailyPublicTransportExpensesTextView.setText(String.format("$%.2f", (double) this.totalTransport / this.totalDays / 100));
                monthlyExpensesTextView.setText(String.format("$%.2f", (double) this.total / this.totalDays / 100 * 30.4167));
                monthlyPublicTransportExpensesTextView.setText(String.format("$%.2f", (double) this.totalTransport / this.totalDays / 100 * 30.4167));
            }
            else {
                String na = context.getString(R.string.label_na);
                dailyExpensesTextView.setText(na);
                dailyPublicTransportExpensesTextView.setText(na);
                monthlyExpensesTextView.setText(na);
                monthlyPublicTransportExpensesTextView.setText(na);
            }

            PieChart usageTypePieChart = view.findViewById(R.id.piechart_usage_types);
            BarChart dailyExpensesBarChart = view.findViewById(R.id.barchart_daily_expenses);

            // The charts need a positive total as the percentage divisor and a positive day count;
            // the text figures above are already set when this returns.
            if (this.totalDays <= 0 || this.total <= 0) {
                pieChartHolder.setVisibility(View.GONE);
                barChartHolder.setVisibility(View.GONE);
                return;
            }

            usageTypePieChart.setVisibility(View.VISIBLE);

            // The product and division are done on ints before widening to float, so fractions are
            // dropped: bus 333 of a total of 1000 gives 33, and a category under one percent of
            // the total gets 0 and no slice.
            float busPercentage = totalBus * 100 / total;
            float mrtPercentage = totalMrt * 100 / total;
            float epsPercentage = totalEps * 100 / total;
            float erpPercentage = totalErp * 100 / total;
            float vepPercentage = totalVep * 100 / total;
            float retailPercentage = totalRetail * 100 / total;
            float foodAndBeveragePercentage = totalFoodAndBeverage * 100 / total;
            float leisureAndEntertainmentPercentage = totalLeisureAndEntertainment * 100 / total;
            float privateTransportPercentage = totalPrivateTransport * 100 / total;
            float otherPercentage = totalOthers * 100 / total;

            String busLabel = context.getString(R.string.label_bus);
            String mrtLabel = context.getString(R.string.label_mrt);
            String epsLabel = context.getString(R.string.label_eps);
            String erpLabel = context.getString(R.string.label_erp);
            String vepLabel = context.getString(R.string.label_vep);
            String retailLabel = context.getString(R.string.label_retail);
            String foodAndBeverageLabel = context.getString(R.string.label_food_beverage);
            String leisureAndEntertainmentLabel = context.getString(R.string.label_leisure_entertainment);
            String privateTransportLabel = context.getString(R.string.label_private_transport);
            String otherLabel = context.getString(R.string.label_others);

            ArrayList<PieEntry> pieEntries = new ArrayList<PieEntry>();
            List<Integer> pieColors = new ArrayList<>();

            // Only categories with a positive share become slices; the order of these checks does
            // not matter because the list is sorted next.
            if (busPercentage > 0) { pieEntries.add(new PieEntry(busPercentage, busLabel)); }
            if (mrtPercentage > 0) { pieEntries.add(new PieEntry(mrtPercentage, mrtLabel)); }
            if (erpPercentage > 0) { pieEntries.add(new PieEntry(erpPercentage, erpLabel)); }
            if (epsPercentage > 0) { pieEntries.add(new PieEntry(epsPercentage, epsLabel)); }
            if (vepPercentage > 0) { pieEntries.add(new PieEntry(vepPercentage, vepLabel)); }
            if (retailPercentage > 0) { pieEntries.add(new PieEntry(retailPercentage, retailLabel)); }
            if (foodAndBeveragePercentage > 0) { pieEntries.add(new PieEntry(foodAndBeveragePercentage, foodAndBeverageLabel)); }
            if (leisureAndEntertainmentPercentage > 0) { pieEntries.add(new PieEntry(leisureAndEntertainmentPercentage, leisureAndEntertainmentLabel)); }
            if (privateTransportPercentage > 0) { pieEntries.add(new PieEntry(privateTransportPercentage, privateTransportLabel)); }
            if (otherPercentage > 0) { pieEntries.add(new PieEntry(otherPercentage, otherLabel)); }

            // Largest slice first, comparing b with a for descending order.
            Collections.sort(pieEntries, new Comparator<PieEntry>() {
                @Override
                public int compare(PieEntry a, PieEntry b) {
                    return Float.valueOf(b.getValue()).compareTo(a.getValue());
                }
            });

            // Colours are assigned after sorting because PieDataSet pairs its colour list with
            // entries by position; matching by label keeps each category's colour fixed whatever
            // its rank. If two string resources had the same text, both slices would take the
            // first matching colour.
            for (PieEntry entry : pieEntries) {
                if (entry.getLabel().equals(busLabel)) {
                    pieColors.add(Color.parseColor("#8DC63F"));
                }
                else if (entry.getLabel().equals(mrtLabel)) {
                    pieColors.add(Color.parseColor("#EE2C00"));
                }
                else if (entry.getLabel().equals(erpLabel)) {
                    pieColors.add(Color.parseColor("#4A5EA7"));
                }
                else if (entry.getLabel().equals(epsLabel)) {
                    pieColors.add(Color.parseColor("#05C2BF"));
                }
                else if (entry.getLabel().equals(vepLabel)) {
                    pieColors.add(Color.parseColor("#0094FF"));
                }
                else if (entry.getLabel().equals(retailLabel)) {
                    pieColors.add(Color.parseColor("#B400EE"));
                }
                else if (entry.getLabel().equals(foodAndBeverageLabel)) {
                    pieColors.add(Color.parseColor("#FFB200"));
                }
                else if (entry.getLabel().equals(leisureAndEntertainmentLabel)) {
                    pieColors.add(Color.parseColor("#FF6A00"));
                }
                else if (entry.getLabel().equals(privateTransportLabel)) {
                    pieColors.add(Color.parseColor("#4769FF"));
                }
                else {
                    pieColors.add(Color.parseColor("#A0A0A0"));
                }
            }

            PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
            pieDataSet.setColors(pieColors);
            pieDataSet.setValueTextColor(Color.WHITE);
            pieDataSet.setValueTextSize(14);
            // Slice values are rounded to whole percent for display.
            pieDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.format("%.0f%%", value);
                }
            });

            PieData pieData = new PieData(pieDataSet);
            usageTypePieChart.setData(pieData);
            usageTypePieChart.animateY(500);
            // With percent values on, the chart displays each slice as its share of the sum of
            // entry values rather than the raw value.
            usageTypePieChart.setUsePercentValues(true);
            usageTypePieChart.setEntryLabelColor(Color.WHITE);
            usageTypePieChart.setEntryLabelTextSize(16);
            usageTypePieChart.setDescription(null);
            usageTypePieChart.getLegend().setTextSize(16);
            usageTypePieChart.getLegend().setWordWrapEnabled(true);
            usageTypePieChart.setDrawHoleEnabled(true);
            usageTypePieChart.setHoleRadius(50);
            usageTypePieChart.setHoleColor(resources.getColor(R.color.windowBackground));
            usageTypePieChart.setCenterTextSize(16);
            usageTypePieChart.setCenterTextColor(resources.getColor(R.color.textColorPrimary));
            usageTypePieChart.setCenterText(context.getString(R.string.label_transaction_types));
            usageTypePieChart.setTransparentCircleRadius(50);
            usageTypePieChart.getLegend().setTextSize(14);
            usageTypePieChart.getLegend().setTextColor(resources.getColor(R.color.textColorPrimary));
            usageTypePieChart.setRotationAngle(0);
            usageTypePieChart.setRotationEnabled(true);
            usageTypePieChart.invalidate();

            // Order must match the weekday index, Sunday first, because IndexAxisValueFormatter
            // maps x position i to the i-th label.
            List<String> labels = new ArrayList<String>();
            labels.add(context.getString(R.string.label_sunday));
            labels.add(context.getString(R.string.label_monday));
            labels.add(context.getString(R.string.label_tuesday));
            labels.add(context.getString(R.string.label_wednesday));
            labels.add(context.getString(R.string.label_thursday));
            labels.add(context.getString(R.string.label_friday));
            labels.add(context.getString(R.string.label_saturday));

            List<BarEntry> entries = new ArrayList<BarEntry>();
            List<BarEntry> entriesAlt = new ArrayList<BarEntry>();

            // These flags choose the layout: two bars per weekday when both kinds of spending
            // exist, otherwise one centred bar.
            boolean hasPublicTransport = false;
            boolean hasOtherExpense = false;

            for (int i = 0; i < 7; i++) {
                if (totalWeekdayExpenses[i] > 0) {
                    hasPublicTransport = true;
                }
                if (totalWeekdayExpenseOthers[i] > 0) {
                    hasOtherExpense = true;
                }
            }

            if (hasPublicTransport && hasOtherExpense) {
                for (int i = 0; i < 7; i++) {
                    // Average per occurrence of the weekday: integer division of minor units by
                    // the count, then division by 100f for dollars, e.g. 1500 over 2 Mondays gives
                    // 750, shown as $7.50. Bars sit at i - 0.25 and i + 0.25 so two half-width
                    // bars share the slot for day i.
                    entries.add(new BarEntry((float) i - 0.25f, totalWeekdayExpenses[i] / totalWeekdays[i] / 100f));
                    entriesAlt.add(new BarEntry((float) i + 0.25f, totalWeekdayExpenseOthers[i] / totalWeekdays[i] / 100f));
                }
            }
            else if (hasPublicTransport) {
                for (int i = 0; i < 7; i++) {
                    entries.add(new BarEntry(i, totalWeekdayExpenses[i] / totalWeekdays[i] / 100f));
                }
            }
            else {
                // With no public transport spending, the first dataset stays empty and only this
                // series is drawn.
                for (int i = 0; i < 7; i++) {
                    entriesAlt.add(new BarEntry(i, totalWeekdayExpenseOthers[i] / totalWeekdays[i] / 100f));
                }
            }

            // Both datasets are always added, one possibly empty, so the public transport series
            // is always first in the legend.
            BarDataSet dataSet = new BarDataSet(entries, context.getString(R.string.label_public_transport));
            dataSet.setDrawValues(true);
            dataSet.setValueTextSize(10);
            dataSet.setValueTextColor(resources.getColor(R.color.textColorPrimary));
            dataSet.setHighlightEnabled(false);
            dataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.format("$%.2f", value);
                }
            });
            dataSet.setColor(Color.parseColor("#81adf4"));

            BarDataSet dataSetAlt = new BarDataSet(entriesAlt, context.getString(R.string.label_non_public_transport));
            dataSetAlt.setDrawValues(true);
            dataSetAlt.setValueTextSize(10);
            dataSetAlt.setValueTextColor(resources.getColor(R.color.textColorPrimary));
            dataSetAlt.setHighlightEnabled(false);
            dataSetAlt.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return String.format("$%.2f", value);
                }
            });
            dataSetAlt.setColor(Color.parseColor("#CDDCF7"));

            List<IBarDataSet> dataSets = new ArrayList<>(2);
            dataSets.add(dataSet);
            dataSets.add(dataSetAlt);

            BarData data = new BarData(dataSets);
            // Width 0.5 matches the 0.25 offsets so paired bars touch without overlapping; 0.9
            // leaves a small gap around single bars.
            data.setBarWidth 
            (hasPublicTransport && hasOtherExpense ? 0.5f : 0.9f);

            dailyExpensesBarChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
            dailyExpensesBarChart.getXAxis().setTextColor(resources.getColor(R.color.textColorPrimary));
            dailyExpensesBarChart.getAxisLeft().setTextColor(resources.getColor(R.color.textColorPrimary));
            dailyExpensesBarChart.getAxisRight().setTextColor(resources.getColor(R.color.textColorPrimary));
            dailyExpensesBarChart.getLegend().setTextColor(resources.getColor(R.color.textColorPrimary));
            dailyExpensesBarChart.setHighlightFullBarEnabled(false);
            dailyExpensesBarChart.setPinchZoom(false);
            dailyExpensesBarChart.setDoubleTapToZoomEnabled(false);
            dailyExpensesBarChart.setData(data);
            dailyExpensesBarChart.getDescription().setEnabled(false);
            dailyExpensesBarChart.animateY(500);
            dailyExpensesBarChart.invalidate();
        }
        catch (Exception e) {
            Analytics.trackException(e);
        }
    }

    /**
     * Keeps transactions whose millisecond timestamp lies between from and to, both ends included,
     * in input order; each keep or drop is logged at debug level.
     */
    private static List<Transaction> filterByPeriod(final List<Transaction> transactions, final Date startDate, final Date endDate) {
        List<Transaction> filtered = new ArrayList<>();
        long from = startDate.getTime();
        long to = endDate.getTime();

        Logger.debug("#: filter period: %s - %s", startDate, endDate);
        for (Transaction transaction : transactions) {
            if (transaction.getTimestamp() >= from && transaction.getTimestamp() <= to) {
                Logger.debug("#: OK: %s", new Date(transaction.getTimestamp()));
                filtered.add(transaction);
            }
            else {
                Logger.debug("#: OUT: %s", new Date(transaction.getTimestamp()));
            }
        }

        return filtered;
    }

    /**
     * Returns the start of a named period at local midnight; the current time of day is cleared
     * first so every branch starts at midnight. PERIOD_LAST_MONTH, PERIOD_CUSTOM, PERIOD_ALL and
     * any unknown or null key all take the final branch.
     */
    public static Date getStartDate(final String periodType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (PERIOD_LAST_7_DAYS.equals(periodType)) {
            // Today's midnight minus seven days, e.g. a Friday goes to the previous Friday at
            // midnight.
            calendar.add(Calendar.DATE, -7);
            return calendar.getTime();
        }
        else if (PERIOD_THIS_WEEK.equals(periodType)) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // Moves back to Sunday of the current week: a Wednesday (4) gives 1 - 4 = -3 days, and
            // a Sunday gives zero.
            int daysAdjust = 1 - dayOfWeek;
            calendar.add(Calendar.DATE, daysAdjust);
            return calendar.getTime();
        }
        else if (PERIOD_LAST_WEEK.equals(periodType)) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int daysAdjust = 1 - dayOfWeek;
            // One more week back gives the Sunday before this week's Sunday.
            daysAdjust -= 7;
            calendar.add(Calendar.DATE, daysAdjust);
            return calendar.getTime();
        }
        else if (PERIOD_LAST_30_DAYS.equals(periodType)) {
            calendar.add(Calendar.DATE, -30);
            return calendar.getTime();
        }
        else if (PERIOD_THIS_MONTH.equals(periodType)) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTime();
        }
        else {
            // First of this month, then one month back; Calendar.add rolls the year back when the
            // current month is January.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            return calendar.getTime();
        }
    }

    /**
     * Six days after startDate at 23:59:59.999, so a week starting Sunday midnight ends at the
     * last millisecond of Saturday, which fits the inclusive bounds of filterByPeriod.
     */
    public static Date getEndDateForWeek(final Date startDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DATE, 6);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static Date getEndDateForMonth(final Date startDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Starting on the first gives that calendar month: add one month, then step back a day,
        // e.g. the first of a 31-day month moves to the first of the next month and back to day
        // 31. Any other start day gives a 30-day window, start plus 29 days.
        if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DATE, -1);
        }
        else {
            calendar.add(Calendar.DATE, 29);
        }
        // End-of-day time makes the bound include the whole last day.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }
}
