/*
 * Holds the latitude and longitude of a tour's start; both default to 0.
 */
package de.mirorix.objects;

/**
 * Where a tour starts, as the API sends it.
 */
public class StartingPoint {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
