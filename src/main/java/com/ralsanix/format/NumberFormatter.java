/*
 * Turns a double into locale-aware text. The factories return fresh formatters built on
 * String.format patterns. timeFormatter reads the value as hours and prints it as hours and
 * two-digit minutes.
 */
package com.ralsanix.format;

import java.util.Locale;

public abstract class NumberFormatter {

    public static NumberFormatter integerFormatter() {
        return patternFormatter("%.0f");
    }

    public static NumberFormatter oneDecimalFormatter() {
        return patternFormatter("%.1f");
    }

    public static NumberFormatter twoDecimalFormatter() {
        return patternFormatter("%.2f");
    }

    public static NumberFormatter timeFormatter() {
        return new TimeFormatter();
    }

    private static NumberFormatter patternFormatter(String pattern) {
        return new PatternFormatter(pattern);
    }

    public abstract String format(Locale locale, double value);


    private static class PatternFormatter extends NumberFormatter {
        private final String pattern;

        PatternFormatter(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public String format(Locale locale, double value) {
            // The locale picks the decimal separator, and Formatter rounds half up, so the integer
            // pattern turns 2.5 into "3".
            return String.format(locale, getPattern(), value);
        }

        String getPattern() {
            return pattern;
        }

    }

    private static class TimeFormatter extends PatternFormatter {

        TimeFormatter() {
            super("%01d:%02d");
        }

        @Override
        public String format(Locale locale, double value) {
            // The cast drops the fraction, and that fraction times 60 is rounded to minutes, so
            // 1.5 gives 1 hour and 30 minutes, "1:30".
            int hour = (value == 0) ? 0 : (int) value;
            int minute = (value == 0) ? 0 : (int) Math.round((value - hour) * 60);
            // A minute rounded up to 60 is carried into the hour: 1.999 gives "2:00".
            hour += minute / 60;
            minute %= 60;
            return String.format(locale, getPattern(), hour, minute);
        }

    }
}
