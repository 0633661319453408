package com.lorvavex.ezlinkreader.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day arithmetic in the default time zone.
 */
public class TimeHelper {

    /**
     * Counts the calendar days from the day of {@code from} to the day of {@code to}, both
     * included, ignoring the time of day: the same day gives 1, Monday to Wednesday gives 3. Days
     * are stepped with Calendar, so a daylight-saving change does not shift the count. A
     * {@code to} on a day before {@code from} gives 1.
     */
    public static int numberOfDays(Date from, Date to) {
        Calendar day = startOfDay(from);
        Calendar lastDay = startOfDay(to);
        int days = 1;
        while (day.before(lastDay)) {
            day.add(Calendar.DATE, 1);
            days++;
        }
        return days;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
