/*
 * One shared instance; a day count is converted through minutes, and both methods round to the
 * nearest millisecond.
 */
package com.common.time;

/**
 * Converts durations to milliseconds.
 */
public class TimeConverter {

    private static final TimeConverter INSTANCE = new TimeConverter();

    public static TimeConverter getInstance() {
        return INSTANCE;
    }

    public long minutesToMillis(double minutes) {
        // Example: 1.5 minutes gives 90,000 ms, and 0.5 days becomes 720 minutes, which gives
        // 43,200,000 ms.
        return Math.round(minutes * 60 * 1000);
    }

    public long daysToMillis(double days) {
        return minutesToMillis(days * 24 * 60);
    }
}
