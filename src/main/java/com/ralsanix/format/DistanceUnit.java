/*
 * Lists display units, each holding three string resource ids: a unit template plus singular and
 * plural templates. formatValue fills a formatted number into the unit template. formatPlural
 * chooses the singular or plural template from the raw number and fills in the text. Both accept
 * templates written with "{0}" or "{value}".
 */
package com.ralsanix.format;

import android.content.Context;

import com.common.units.R;

public enum DistanceUnit {

    MILLIMETER(
            R.string.unit_millimeter,
            R.string.millimeter_one,
            R.string.millimeter_other),
    CENTIMETER(
            R.string.unit_centimeter,
            R.string.centimeter_one,
            R.string.centimeter_other),
    METER(
            R.string.unit_meter,
            R.string.meter_one,
            R.string.meter_other),
    KILOMETER(
            R.string.unit_kilometer,
            R.string.kilometer_one,
            R.string.kilometer_other),
    SQUARE_KILOMETER(
            R.string.unit_square_kilometer,
            R.string.square_kilometer_one,
            R.string.square_kilometer_other),
    KILOMETERS_PER_HOUR(
            R.string.unit_kilometers_per_hour,
            R.string.kilometers_per_hour_one,
            R.string.kilometers_per_hour_other),
    MINUTES_PER_KILOMETER(
            R.string.unit_minutes_per_kilometer,
            R.string.minutes_per_kilometer_one,
            R.string.minutes_per_kilometer_other),
    METERS_PER_MINUTE(
            R.string.unit_meters_per_minute,
            R.string.meters_per_minute_one,
            R.string.meters_per_minute_other),
    KILOMETERS_PER_MINUTE(
            R.string.unit_kilometers_per_minute,
            R.string.kilometers_per_minute_one,
            R.string.kilometers_per_minute_other),
    INCH(
            R.string.unit_inch,
            R.string.inch_one,
            R.string.inch_other),
    FOOT(
            R.string.unit_foot,
            R.string.foot_one,
            R.string.foot_other),
    MILE(
            R.string.unit_mile,
            R.string.mile_one,
            R.string.mile_other),
    SQUARE_MILE(
            R.string.unit_square_mile,
            R.string.square_mile_one,
            R.string.square_mile_other),
    MILES_PER_HOUR(
            R.string.unit_miles_per_hour,
            R.string.miles_per_hour_one,
            R.string.miles_per_hour_other),
    MINUTES_PER_MILE(
            R.string.unit_minutes_per_mile,
            R.string.minutes_per_mile_one,
            R.string.minutes_per_mile_other),
    FEET_PER_MINUTE(
            R.string.unit_feet_per_minute,
            R.string.feet_per_minute_one,
            R.string.feet_per_minute_other),
    MILES_PER_MINUTE(
            R.string.unit_miles_per_minute,
            R.string.miles_per_minute_one,
            R.string.miles_per_minute_other),
    /**
     * BEAUFORT passes its plural resource in both slots, so formatPlural gives the same text for 1
     * as for any other value.
     */
    BEAUFORT(
            R.string.unit_beaufort,
            R.string.beaufort_other,
            R.string.beaufort_other);

    /**
     * Resource ids are resolved against the Context given at each call, so the text follows that
     * Context's configuration.
     */
    private final int unitNameRes;
    private final int singularRes;
    private final int pluralRes;

    private DistanceUnit(int unitNameRes, int singularRes, int pluralRes) {
        this.unitNameRes = unitNameRes;
        this.singularRes = singularRes;
        this.pluralRes = pluralRes;
    }

    public String formatValue(Context context, String value) {
        String unitName = context.getString(unitNameRes);
        return fillPlaceholder(unitName, value);
    }

    public String formatPlural(Context context, double value, String formattedValue) {
        // The form is chosen from the raw number while the text inserted is formattedValue, so the
        // two can disagree. 1.04 shown as "1.0" takes the plural form, while -1 takes the
        // singular; only an absolute value of exactly 1 counts as singular.
        int pluralForm = (Math.abs(value) == 1) ? singularRes : pluralRes;
        String pluralName = context.getString(pluralForm);
        return fillPlaceholder(pluralName, formattedValue);
    }

    private String fillPlaceholder(String unitName, String value) {
        // "{0}" is first rewritten to "{value}" so one replace covers both spellings; "{0} units"
        // with "5" becomes "{value} units", then "5 units".
        return unitName.replace("{0}", "{value}").replace("{value}", value);
    }

}
