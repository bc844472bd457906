/*
 * Read-only holder for a tour's ascent, descent, lowest and highest altitude. Any field missing
 * from the data stays 0.
 */
package de.mirorix.objects;

/**
 * Heights of a tour in metres, as the API sends them.
 */
public class Elevation {
    private double ascent;
    private double descent;
    private double minAltitude;
    private double maxAltitude;

    public double getAscent() {
        return ascent;
    }

    public double getDescent() {
        return descent;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }
}
