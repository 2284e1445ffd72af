package com.syvolin.yicamerasdkcore.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /** The day of an event, as "yyyyMMdd" in local time: sorts as text and names a folder. */
    public static String formatToEventDateStyle(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }

    /** The phone's offset from UTC in whole hours, with daylight saving time or without it. */
    public static int getDevice2UtcOffsetHour(boolean withDst) {
        TimeZone zone = TimeZone.getDefault();
        int offset = withDst ? zone.getOffset(System.currentTimeMillis()) : zone.getRawOffset();
        return offset / (60 * 60 * 1000);
    }
}
