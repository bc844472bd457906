/*
 * Formats a date as yyyy-MM-dd in the default time zone with a new formatter per call; Locale.US
 * keeps the digits ASCII whatever the device language.
 */
package de.mirorix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the community API takes them.
 */
public class DateUtils2 {

    /**
     * The day as yyyy-MM-dd.
     */
    public static String formatIsoDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
