/*
 * Formats a Date as year-month-day, using a fresh formatter on each call.
 */
package com.dravalix.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    //yyyy-MM-dd
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
