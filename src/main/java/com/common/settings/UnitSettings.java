/*
 * Persists the choice in its own preferences file through BasePreferences and maps it to the
 * UnitSystem the measure formatters use.
 */
package com.common.settings;

import android.content.Context;

import com.common.measure.UnitSystem;
import com.common.units.MeasurementUnitSystem;
import com.common.util.BasePreferences;

/**
 * The measurement unit chosen in settings, stored by its name; metric until one is chosen.
 */
public class UnitSettings extends BasePreferences {
    private static final String PREFS_NAME = "unit_settings";
    private static final String KEY_UNIT_SYSTEM = "measurement_unit_system";

    public UnitSettings(Context con) {
        super(con, PREFS_NAME);
    }

    public MeasurementUnitSystem getMeasurementUnitSystem() {
        // The stored name is turned back into a constant with valueOf, so a stored name that
        // matches no constant throws IllegalArgumentException; when nothing is stored, the result
        // is METRIC.
        return MeasurementUnitSystem.valueOf(getString(KEY_UNIT_SYSTEM, MeasurementUnitSystem.METRIC.name()));
    }

    public void setMeasurementUnitSystem(MeasurementUnitSystem unit) {
        putString(KEY_UNIT_SYSTEM, unit.name());
    }

    public UnitSystem getUnitSystem() {
        return getMeasurementUnitSystem().getUnitSystem();
    }
}
