/*
 * One shared instance with stateless conversions.
 */
package com.common.units;

/**
 * Converts between the units the formatters work with.
 */
public class UnitConverter {

    /**
     * A foot is exactly 0.3048 m, so 100 m gives about 328.08 ft.
     */
    private static final double FEET_PER_METER = 1 / 0.3048;

    private static final UnitConverter INSTANCE = new UnitConverter();

    public static UnitConverter getInstance() {
        return INSTANCE;
    }

    public double metersToFeet(double meters) {
        return meters * FEET_PER_METER;
    }

    public double secondsToHours(double seconds) {
        // Example: 5400 seconds gives 1.5 hours.
        return seconds / 3600d;
    }
}
