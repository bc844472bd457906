/*
 * Tags for the kinds of measure; Builder.withType accepts them without changing the output.
 */
package com.common.measure;

public enum MeasureType {
    ALTITUDE,
    DEPTH_OF_SNOW,
    DEPTH_OF_RAINFALL
}
