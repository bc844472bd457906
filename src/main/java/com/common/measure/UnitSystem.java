/*
 * The unit system a MeasureFactory shows its measures in; IMPERIAL switches to feet and inches.
 */
package com.common.measure;

public enum UnitSystem {
    METRIC,
    IMPERIAL
}
