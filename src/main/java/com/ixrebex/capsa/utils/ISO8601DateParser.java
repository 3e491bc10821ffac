/*
 * Parses text by trying fixed ISO 8601 patterns in turn and returns the first one that reads the
 * whole trimmed text, as a Calendar; it formats a Calendar with the offset, date-only or time-only
 * pattern in the calendar's own time zone. Each call builds its own SimpleDateFormat, so no format
 * instance is shared.
 */
package com.ixrebex.capsa.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes ISO 8601 dates: date and time with an offset, date and time, date alone,
 * and time alone.
 */
public class ISO8601DateParser {

    private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "HH:mm:ss";

    /**
     * A pattern that reads only a prefix fails the length check in parse, so "2020-01-02T03:04"
     * passes only the minutes pattern.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", DATE_TIME, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", DATE, TIME
    };

    /**
     * Returns the date that the whole text gives, or null when it is no ISO 8601 date.
     */
    public static Calendar parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so a field out of range such as month 13 fails instead of rolling over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            // parse stops at the first unread char, so trailing text is rejected here.
            if (date != null && position.getIndex() == trimmed.length()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar;
            }
        }
        return null;
    }

    public static boolean isDate(String text) {
        return parse(text) != null;
    }

    public static String format(Calendar calendar) {
        return format(calendar, DATE_TIME);
    }

    public static String formatDate(Calendar calendar) {
        return format(calendar, DATE);
    }

    public static String formatTime(Calendar calendar) {
        return format(calendar, TIME);
    }

    private static String format(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // The fields, and the offset that XXX writes, follow the calendar's zone, not the default
        // zone.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
