/*
 * Formats a location as the "latitude,longitude" string the API takes.
 */
package de.mirorix.location;

import android.location.Location;

import java.util.Locale;

public class LocationUtils {

    /**
     * The location as "latitude,longitude" for the API, or null without a location.
     */
    public static String toCoordinates(Location location) {
        // Locale.US keeps the decimal point even where a comma is the decimal mark. %f gives six
        // decimals, so 47.5 and 11.25 become "47.500000,11.250000".
        return location == null ? null
                : String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
    }
}
