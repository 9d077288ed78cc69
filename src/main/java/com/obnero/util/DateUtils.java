/*
 * Formats a moment as a short date plus a short time in the locale of the context's current
 * configuration; the long overload takes epoch milliseconds.
 */
package com.obnero.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String format(Context context, Date date) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A new DateFormat is built on each call because DateFormat instances are not thread-safe
        // and the locale can change between calls.
        DateFormat format = DateFormat
                .getDateTimeInstance(DateFormat.SHORT,
                                     DateFormat.SHORT, locale);
        return format.format(date);
    }

    public static String format(Context context, long date) {
        return format(context, new Date(date));
    }
    
}
