/*
 * Chooses what Builder.build puts in the text: the number and unit, the number alone, or the unit
 * alone.
 */
package com.common.measure;

public enum OutputStyle {
    /** Value and unit, e.g. "1.200 m". */
    STANDARD,
    VALUE_ONLY,
    UNIT_ONLY
}
