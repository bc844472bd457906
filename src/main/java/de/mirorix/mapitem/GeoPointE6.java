/*
 * Holds a map coordinate as two integers in millionths of a degree.
 */
package de.mirorix.mapitem;

/**
 * A point on the map in millionths of a degree.
 */
public class GeoPointE6 {
    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPointE6(double latitude, double longitude) {
        // Rounded, so 47.1234567 becomes 47123457. Values up to ±180° fit in an int.
        this.latitudeE6 = (int) Math.round(latitude * 1E6);
        this.longitudeE6 = (int) Math.round(longitude * 1E6);
    }
}
