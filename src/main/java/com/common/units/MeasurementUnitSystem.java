/*
 * Each constant pairs a string resource for its display name with the UnitSystem it maps to.
 * getAll lists the constants in declaration order for a settings choice, and UnitSettings stores
 * the chosen constant by its name.
 */
package com.common.units;

import com.common.measure.UnitSystem;

import java.util.Arrays;
import java.util.List;

/**
 * The measurement units a user can choose in settings, each with its name and the unit system
 * the measures are shown in.
 */
public enum MeasurementUnitSystem {
    METRIC(R.string.Metrisch, UnitSystem.METRIC),
    IMPERIAL(R.string.Imperial, UnitSystem.IMPERIAL);

    private final int nameResId;
    private final UnitSystem unitSystem;

    MeasurementUnitSystem(int nameResId, UnitSystem unitSystem) {
        this.nameResId = nameResId;
        this.unitSystem = unitSystem;
    }

    public static List<MeasurementUnitSystem> getAll() {
        // Returns a fixed-size list backed by a new values() array, in declaration order.
        return Arrays.asList(values());
    }

    public int getNameResId() {
        return nameResId;
    }

    public UnitSystem getUnitSystem() {
        return unitSystem;
    }
}
