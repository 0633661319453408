/*
 * Turns dates into display strings for the card screens, taking each pattern or label from string
 * resources and choosing it by how far the date lies from the current clock time. Every method
 * reads the current time itself and builds its own SimpleDateFormat in the device's default
 * locale, so the same input can give different text on different days, and no state is kept
 * between calls. formatDateTime gives relative labels for recent moments, formatDate and
 * formatMonth give plain dates, and formatPeriod shortens a range by leaving out the parts its two
 * ends share.
 */
package com.lorvavex.ezlinkreader.util;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * Returns the date in the month pattern from resources, with a new formatter on each call.
     */
    public static String formatMonth(Context context, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.format_date_month));
        return format.format(date);
    }

    /**
     * Picks the first label that fits the date's age: under a minute, under an hour, the same
     * calendar day, the day before, or else a full date and time.
     */
    public static String formatDateTime(Context context, Date date) {
        Date nowDate = new Date();
        long now = nowDate.getTime();
        // Whole elapsed seconds. A date in the future gives a negative value, so it falls into the
        // first branch and reads as just now.
        long diff = (now - date.getTime()) / 1000;  // seconds

        if (diff < 60) {
            return context.getString(R.string.label_just_now);
        } else if (diff / 60 < 60) {
            // diff/60 is whole minutes, rounded down. 90 seconds gives 1 and the singular label,
            // and 150 seconds gives 2 and the plural label with 2 filled in.
            if ((diff / 60) > 1) {
                return String.format(context.getString(R.string.label_n_min_ago), (diff / 60));
            } else {
                return context.getString(R.string.label_1_min_ago);
            }
        } else {
            // Past an hour the calendar date matters, not the elapsed time, so the year, month and
            // day fields of both moments are compared.
            Calendar cal;
            SimpleDateFormat sdfTime = new SimpleDateFormat(context.getString(R.string.format_time_formal));

            // compare now and transaction date time
            cal = Calendar.getInstance();
            cal.setTime(nowDate);
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH);
            int dateNow = cal.get(Calendar.DATE);

            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);

            // today?
            if (year == yearNow && month == monthNow && day == dateNow) {
                return String.format(context.getString(R.string.label_today_at_x), sdfTime.format(date));
            }

            // get yesterday
            cal.setTime(nowDate);
            // Stepping back one day from midnight with Calendar.add rolls over months and years,
            // so on 1 January the day before is 31 December of the previous year.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DATE, -1);
            yearNow = cal.get(Calendar.YEAR);
            monthNow = cal.get(Calendar.MONTH);
            dateNow = cal.get(Calendar.DATE);

            // yesterday?
            if (year == yearNow && month == monthNow && day == dateNow) {
                // At 00:30, a date two hours earlier is 22:30 on the day before, so it gets this
                // label rather than today's.
                return String.format(context.getString(R.string.label_yesterday_at_x), sdfTime.format(date));
            }

            // Anything older than the day before gets the full date-and-time pattern.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.format_datetime_formal));
            return sdf.format(date);
        }
    }

    /**
     * Drops the year when the date falls in the current year and shows it otherwise. Only the year
     * field is compared.
     */
    public static String formatDate(Context context, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int yearNow = cal.get(Calendar.YEAR);

        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);

        if (yearNow == year) {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.format_date_weekday_day_month));
            return sdf.format(date);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.format_date_weekday_day_month_year));
            return sdf.format(date);
        }
    }

    /**
     * Chooses a pattern from the calendar fields the two ends share. Different years print both
     * ends in full, a year other than the current one shows the year once, and within the current
     * year the year is dropped. Times of day play no part in the choice.
     */
    public static String formatPeriod(Context context, Date dateFrom, Date dateTo) {
        Calendar cal;
        cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Truncating to midnight gives the start of the current day, and cal still holds that date
        // when the current year is read from it below.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date today = cal.getTime();

        int yearNow = cal.get(Calendar.YEAR);

        cal.setTime(dateFrom);
        int yearFrom = cal.get(Calendar.YEAR);
        int monthFrom = cal.get(Calendar.MONTH);
        int dayFrom = cal.get(Calendar.DATE);

        cal.setTime(dateTo);
        int yearTo = cal.get(Calendar.YEAR);
        int monthTo = cal.get(Calendar.MONTH);
        int dayTo = cal.get(Calendar.DATE);

        SimpleDateFormat sdf;
        SimpleDateFormat sdf2;

        // For the language code zh the longer pattern goes on the start of the range; for any
        // other language it goes on the end.
        boolean isNotChinese = !Locale.getDefault().getLanguage().equals("zh");

        if (yearFrom == yearTo) {
            if (yearFrom == yearNow) {

                if (monthFrom == monthTo) {

                    // A single day in the current year gets a relative word when it is today or
                    // the day before.
                    if (dayFrom == dayTo) {
                        long diff = today.getTime() - dateFrom.getTime();
                        // Whole days from dateFrom to midnight today, truncated toward zero.
                        // Midnight of the day before gives 1, midnight three days back gives 3,
                        // and a time later today gives a negative fraction that truncates to 0.
                        int daysFromToday = (int) (diff / (24 * 60 * 60 * 1000));

                        if (daysFromToday == 0) {
                            return context.getString(R.string.label_today);
                        } else if (daysFromToday == 1) {
                            return context.getString(R.string.label_yesterday);
                        } else {
                            // day month
                            sdf = new SimpleDateFormat(context.getString(R.string.format_date_day_month));
                            // dateTo is formatted here, and in this branch it falls on the same
                            // day as dateFrom.
                            return sdf.format(dateTo);
                        }
                    } else {
                        // day
                        // month
                        if (isNotChinese) { // E.g. 12 - 18 Jan
                            // Only the start shows the bare day and the end carries the month, so
                            // the month appears once.
                            sdf = new SimpleDateFormat(context.getString(R.string.format_date_day));
                            String strDateFrom = sdf.format(dateFrom);

                            sdf2 = new SimpleDateFormat(context.getString(R.string.format_date_day_month));
                            String strDateTo = sdf2.format(dateTo);

                            return String.format("%s - %s", strDateFrom, strDateTo);
                        } else { // 1 月 12 - 18 E.g. July 12 - 18
                            // Same as the branch above with the sides swapped: the start carries
                            // the month and the end shows only the day.
                            sdf = new SimpleDateFormat(context.getString(R.string.format_date_day_month));
                            String strDateFrom = sdf.format(dateFrom);

                            sdf2 = new SimpleDateFormat(context.getString(R.string.format_date_day));
                            String strDateTo = sdf2.format(dateTo);

                            return String.format("%s - %s", strDateFrom, strDateTo);
                        }
                    }
                } else {
                    // day month
                    // day month

                    sdf = new SimpleDateFormat(context.getString(R.string.format_date_day_month));
                    // Different months in the current year: each end shows its own month, and no
                    // year is shown.
                    String strDateFrom = sdf.format(dateFrom);

                    sdf2 = new SimpleDateFormat(context.getString(R.string.format_date_day_month));
                    String strDateTo = sdf2.format(dateTo);

                    return String.format("%s - %s", strDateFrom, strDateTo);
                }
            } else {

                // A year other than the current one: the year is printed once, on whichever end
                // carries the longer pattern.
                if (monthFrom == monthTo) {
                    if (dayFrom == dayTo) {
                        // single day, e.g. 11 Dec 2016
                        sdf = new SimpleDateFormat("d MMM yyyy");
                        // This single-day case uses a fixed pattern, not a string resource, so
                        // translations do not change its order.
                        return sdf.format(dateTo);
                    } else { // different days within the same month
                        // Same month but different days: the same layout as the current-year case,
                        // with the year added to the longer side.
                        if (isNotChinese) { // E.g. 2 - 11 Dec 2018
                            // day
                            sdf = new SimpleDateFormat(context.getString(R.string.format_date_day));
                            String strDateFrom = sdf.format(dateFrom);

                            // day month year
                            sdf2 = new SimpleDateFormat(context.getString(R.string.format_date_day_month_year));
                            String strDateTo = sdf2.format(dateTo);

                            return String.format("%s - %s", strDateFrom, strDateTo);
                        } else {
                            // day month year
                            sdf = new SimpleDateFormat(context.getString(R.string.format_date_day_month_year));
                            String strDateFrom = sdf.format(dateFrom);

                            // day
                            sdf2 = new SimpleDateFormat(context.getString(R.string.format_date_day));
                            String strDateTo = sdf2.format(dateTo);

                            return String.format("%s - %s", strDateFrom, strDateTo);
                        }
                    }
                } else { // e.g. Nov 28 - Dec 8 2018
                    // Different months of the same non-current year: both ends show their month,
                    // and the year appears only on one side.
                    if (isNotChinese) {
                        // day month
                        sdf = new SimpleDateFormat(context.getString(R.string.format_date_day_month));
                        String strDateFrom = sdf.format(dateFrom);

                        // day month year
                        sdf2 = new SimpleDateFormat(context.getString(R.string.format_date_day_month_year));
                        String strDateTo = sdf2.format(dateTo);

                        return String.format("%s - %s", strDateFrom, strDateTo);
                    } else {
                        // day month year
                        sdf = new SimpleDateFormat(context.getString(R.string.format_date_day_month_year));
                        String strDateFrom = sdf.format(dateFrom);

                        // day month
                        sdf2 = new SimpleDateFormat(context.getString(R.string.format_date_day_month));
                        String strDateTo = sdf2.format(dateTo);

                        return String.format("%s - %s", strDateFrom, strDateTo);
                    }
                }
            }
        } else {
            // cross year
            // day month year
            // day month year

            sdf = new SimpleDateFormat(context.getString(R.string.format_date_day_month_year));
            // Ends in different years each show day, month and year in full, whatever the
            // language.
            String strDateFrom = sdf.format(dateFrom);

            sdf2 = new SimpleDateFormat(context.getString(R.string.format_date_day_month_year));
            String strDateTo = sdf2.format(dateTo);

            return String.format("%s - %s", strDateFrom, strDateTo);
        }
    }

}
