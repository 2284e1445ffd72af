package com.syvolin.yicamerasdkcore.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /** The day of an event, as "yyyyMMdd" in local time: sorts as text and names a folder. */
    public static String formatToEventDateStyle(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }

    /** A local time written "yyyyMMddHHmmss", in milliseconds (0 if it is no such time). */
    public static long getMillionSeconds(String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The day, as "yyyy-MM-dd" in local time (a date header of the alert list). */
    public static String formatYearDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /** The time of day, as "HH:mm" in local time. */
    public static String formatToHourMinute(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }

    /** Today's local midnight, in milliseconds. */
    public static long getTodayZeroTime() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /** The phone's offset from UTC in whole hours, with daylight saving time or without it. */
    public static int getDevice2UtcOffsetHour(boolean withDst) {
        TimeZone zone = TimeZone.getDefault();
        int offset = withDst ? zone.getOffset(System.currentTimeMillis()) : zone.getRawOffset();
        return offset / (60 * 60 * 1000);
    }

    /** An hour of the day as a clock time, "08:00"; 24 is the end of the day, "24:00". */
    public static String getAlarmTime(int hour) {
        return String.format(Locale.US, "%02d:00", hour);
    }

    /** A time zone's standard offset from UTC, "UTC+05:30". */
    public static String getTimeZoneUTCOffset(String timeZoneId) {
        int minutes = TimeZone.getTimeZone(timeZoneId).getRawOffset() / (60 * 1000);
        return String.format(Locale.US, "UTC%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
