/*
 * Rounds doubles to ints, and splits a duration in hours into whole hours and remaining minutes,
 * both taken from one floored minute count.
 */
package de.mirorix.util;

public class MathUtils {

    /** Tolerance so that e.g. 0.7 h counts as 42 minutes, not 41.99. */
    private static final double EPSILON = 1e-6;

    /**
     * Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
     */
    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    public static int floorToInt(double value) {
        return (int) Math.floor(value);
    }

    /**
     * The whole hours of a duration given in hours.
     */
    public static int getHours(double hours) {
        return (int) (totalMinutes(hours) / 60);
    }

    /**
     * The minutes beyond the whole hours of a duration given in hours, 0 to 59.
     */
    public static int getMinutes(double hours) {
        return (int) (totalMinutes(hours) % 60);
    }

    private static long totalMinutes(double hours) {
        // E.g. 1.75 h gives 105 minutes, so getHours returns 1 and getMinutes returns 45.
        return (long) Math.floor(hours * 60 + EPSILON);
    }
}
