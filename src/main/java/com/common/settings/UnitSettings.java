package com.common.settings;

import android.content.Context;

import com.common.measure.UnitSystem;
import com.common.util.BasePreferences;

/**
 * The measurement unit chosen in settings, stored by its name; metric until one is chosen.
 */
public class UnitSettings extends BasePreferences {
    public static final String PREFS_NAME = "unit_settings";
    public static final String KEY_UNIT_SYSTEM = "measurement_unit_system";

    public UnitSettings(Context con) {
        super(con, PREFS_NAME);
    }

    public UnitSystem getUnitSystem() {
        return UnitSystem.valueOf(getString(KEY_UNIT_SYSTEM, UnitSystem.METRIC.name()));
    }
}
