/*
 * Formats altitude, snow depth and rainfall for display by delegating to one MeasureFactory built
 * with a locale and unit system. Each method starts a builder from the factory and tags it with a
 * MeasureType, optionally setting an OutputStyle. It then ends with format() for text or build()
 * for a FormattedMeasure.
 */
package com.belretro.display;

import android.content.Context;

import com.common.measure.FormattedMeasure;
import com.common.measure.MeasureFactory;
import com.common.measure.MeasureType;
import com.common.measure.OutputStyle;
import com.common.measure.UnitSystem;
import com.common.settings.UnitSettings;

import java.util.Locale;

public class MeasureFormatter {

    private MeasureFactory formatter;

    MeasureFormatter(Context con, Locale locale, UnitSystem unitSystem) {
        formatter = new MeasureFactory(con, locale, unitSystem);
    }

    /**
     * Reads the unit system from UnitSettings and takes the default locale once, at this call, and
     * hands both to the factory.
     */
    public static MeasureFormatter create(Context con) {
        UnitSettings unitSettings = new UnitSettings(con);
        UnitSystem unitSystem = unitSettings.getUnitSystem();
        return new MeasureFormatter(con, Locale.getDefault(), unitSystem);
    }

    public String formatAltitude(double value) {
        return formatAltitude(value, OutputStyle.STANDARD);
    }

    public String formatAltitude(double value, OutputStyle style) {
        return formatter.altitude(value).withType(MeasureType.ALTITUDE).withStyle(style).format();
    }

    public String formatRange(double minAltitude, double maxAltitude) {
        // The minimum is formatted with the VALUE_ONLY style and the maximum with the standard
        // style, joined by " - ".
        return String.format(Locale.getDefault(), "%s - %s",
                formatAltitude(minAltitude, OutputStyle.VALUE_ONLY), formatAltitude(maxAltitude));
    }

    public FormattedMeasure altitudeValue(double altitude) {
        return formatter.altitude(altitude).withType(MeasureType.ALTITUDE).build();
    }

    public String formatDepth(float value) {
        return formatter.snowDepth(value).withType(MeasureType.DEPTH_OF_SNOW).format();
    }

    public String formatDepthUnit() {
        // Built like formatDepth, with value 0, differing only in the UNIT_ONLY style;
        // formatRainfallUnit does the same for rainfall.
        return formatter.snowDepth(0).withType(MeasureType.DEPTH_OF_SNOW).withStyle(OutputStyle.UNIT_ONLY).format();
    }

    public String formatRainfall(float value) {
        return formatter.rainfall(value).withType(MeasureType.DEPTH_OF_RAINFALL).format();
    }

    public String formatRainfallUnit() {
        return formatter.rainfall(0).withType(MeasureType.DEPTH_OF_RAINFALL).withStyle(OutputStyle.UNIT_ONLY).format();
    }

}
