/*
 * Formats a date by pattern with a new US-locale formatter on each call, so calls share no
 * formatter state.
 */
package com.solvetia.ai.iplay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
