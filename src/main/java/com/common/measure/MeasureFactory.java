/*
 * Each factory method converts a metric value when the factory's unit system is imperial, then
 * returns a Builder holding the value, its unit symbol and a maximum number of decimals. The
 * caller may set an output style on the Builder and then calls build or format. Because the
 * Builder is an inner class, it formats with the factory's locale, so numbers get that locale's
 * decimal and grouping separators.
 */
package com.common.measure;

import android.content.Context;

import com.common.units.UnitConverter;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Builds measures given in metric units (altitude in meters, snow depth in centimeters, rainfall
 * in millimeters) and shows them in the chosen unit system: feet and inches for imperial.
 */
public class MeasureFactory {
    /**
     * These factors are exact, since an inch is 2.54 cm, which is 25.4 mm.
     */
    private static final double INCHES_PER_CENTIMETER = 1 / 2.54;
    private static final double INCHES_PER_MILLIMETER = 1 / 25.4;

    private final Locale locale;
    private final UnitSystem unitSystem;

    public MeasureFactory(Context context, Locale locale, UnitSystem unitSystem) {
        this.locale = locale;
        this.unitSystem = unitSystem;
    }

    public Builder altitude(double meters) {
        // Altitude is shown in whole units: 1000 m is about 3280.84 ft, which shows as 3,281 ft
        // under an English locale.
        return imperial() ? new Builder(UnitConverter.getInstance().metersToFeet(meters), "ft", 0) : new Builder(meters, "m", 0);
    }

    public Builder snowDepth(double centimeters) {
        // Snow depth is also shown in whole units: 30 cm is about 11.81 in and shows as 12 in.
        return imperial() ? new Builder(centimeters * INCHES_PER_CENTIMETER, "in", 0) : new Builder(centimeters, "cm", 0);
    }

    public Builder rainfall(double millimeters) {
        // Rainfall keeps two decimals in inches but one in millimeters: 12.7 mm becomes 0.5 in.
        return imperial() ? new Builder(millimeters * INCHES_PER_MILLIMETER, "in", 2) : new Builder(millimeters, "mm", 1);
    }

    private boolean imperial() {
        return unitSystem == UnitSystem.IMPERIAL;
    }

    public class Builder {
        private final double value;
        private final String unit;
        private final int maxDecimals;
        /**
         * STANDARD unless withStyle changes it.
         */
        private OutputStyle style = OutputStyle.STANDARD;

        private Builder(double value, String unit, int maxDecimals) {
            this.value = value;
            this.unit = unit;
            this.maxDecimals = maxDecimals;
        }

        /**
         * The unit follows from the factory method, so the type only tags the measure.
         */
        public Builder withType(MeasureType type) {
            return this;
        }

        public Builder withStyle(OutputStyle style) {
            this.style = style;
            return this;
        }

        public FormattedMeasure build() {
            // A new NumberFormat is made on each build, for the factory's locale. Setting the
            // maximum fraction digits caps the decimals with half-even rounding, so 2.5 with a
            // maximum of 0 shows as 2.
            NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
            numberFormat.setMaximumFractionDigits(maxDecimals);
            String number = numberFormat.format(value);
            String text;
            switch (style) {
                case VALUE_ONLY:
                    text = number;
                    break;
                case UNIT_ONLY:
                    text = unit;
                    break;
                // STANDARD, and any style not listed above, joins the number and the unit with one
                // space.
                default:
                    text = number + " " + unit;
                    break;
            }
            return new FormattedMeasure(text);
        }

        /**
         * Shortcut that returns the text without keeping the FormattedMeasure.
         */
        public String format() {
            return build().toString();
        }
    }
}
