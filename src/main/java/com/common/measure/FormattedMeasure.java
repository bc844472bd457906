/*
 * Holds the finished text of a measure; only code in the measure package can create one, and
 * toString returns the text unchanged.
 */
package com.common.measure;

/**
 * A measure converted to the unit system, as its text.
 */
public class FormattedMeasure {
    private final String text;

    FormattedMeasure(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
