/*
 * Picks a navigation instruction string resource from the distance, with one subclass per unit,
 * and fills in the distance text. The result keeps a literal "{next_navigation_step}" token for
 * the caller to replace. Instances come from the static factories, and emptyText yields "" for any
 * input.
 */
package com.ralsanix.format;

import android.content.Context;

import com.common.units.UnitConverter;
import com.common.units.R;

public abstract class NavigationText {

    public static NavigationText emptyText() {
        return new EmptyText();
    }

    public static NavigationText meterText() {
        return new MeterText();
    }

    public static NavigationText kilometerText() {
        return new KilometerText();
    }

    public static NavigationText feetText() {
        return new FeetText();
    }

    public static NavigationText mileText() {
        return new MileText();
    }

    private static String buildText(Context con, int resourceId, String distanceText) {
        // "{0}" is rewritten to "{value}" and filled first, then "{1}" becomes
        // "{next_navigation_step}", so templates may use positional or named tokens.
        return con.getString(resourceId).replace("{0}", "{value}").replace("{value}", distanceText)
                .replace("{1}", "{next_navigation_step}");
    }

    private static String buildText(Context con, int resourceId) {
        // For templates without a distance, "{0}" is the next-step slot rather than the value.
        return con.getString(resourceId).replace("{0}", "{next_navigation_step}");
    }

    public abstract String formatInstruction(Context con, double distanceValue, String distanceText);


    private static class MileText extends NavigationText {

        @Override
        public String formatInstruction(Context con, double distanceValue, String distanceText) {
            // Only exactly 1 selects the wording without a number; 1.5 or 0.99 use the numbered
            // template with distanceText.
            if (distanceValue == 1) {
                return buildText(con, R.string.navigation_one_mile_straight_ahead_then_x);
            } else {
                return buildText(con, R.string.navigation_x_miles_straight_ahead_then_x, distanceText);
            }
        }
    }

    private static class FeetText extends NavigationText {

        @Override
        public String formatInstruction(Context con, double distanceValue, String distanceText) {
            // The threshold is 100 meters converted to feet by UnitConverter. Farther than that
            // uses the straight-ahead wording; at or below it uses the "in x feet" wording.
            if (distanceValue > UnitConverter.getInstance().metersToFeet(100)) {
                return buildText(con, R.string.navigation_x_feet_straight_ahead_then_x, distanceText);
            } else {
                return buildText(con, R.string.navigation_in_x_feet_x, distanceText);
            }
        }
    }

    private static class KilometerText extends NavigationText {

        @Override
        public String formatInstruction(Context con, double distanceValue, String distanceText) {
            if (distanceValue == 1) {
                return buildText(con, R.string.navigation_one_kilometer_straight_ahead_then_x);
            } else {
                return buildText(con, R.string.navigation_x_kilometers_straight_ahead_then_x, distanceText);
            }
        }
    }

    private static class MeterText extends NavigationText {

        @Override
        public String formatInstruction(Context con, double distanceValue, String distanceText) {
            // 150 gives the straight-ahead wording; 100 or less gives the "in x meters" wording.
            if (distanceValue > 100) {
                return buildText(con, R.string.navigation_x_meters_straight_ahead_then_x, distanceText);
            } else {
                return buildText(con, R.string.navigation_in_x_meters_x, distanceText);
            }
        }
    }

    private static class EmptyText extends NavigationText {

        @Override
        public String formatInstruction(Context con, double distanceValue, String distanceText) {
            return "";
        }
    }
}
