/*
 * Holds one int, the tour's duration in minutes, read by getMin.
 */
package de.mirorix.objects;

/**
 * Duration of a tour in minutes, as the API sends it.
 */
public class Time {
    private int min;

    public int getMin() {
        return min;
    }
}
