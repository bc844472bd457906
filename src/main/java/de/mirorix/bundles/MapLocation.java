/*
 * Holds a map point that cannot change and formats it two ways, both in English number format. For
 * the API it writes longitude first with six decimals; for display it writes latitude first with
 * five decimals.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * A place chosen on the map, with its geometry as the community API takes it ("lon,lat").
 */
public class MapLocation implements Parcelable {
    private final double latitude;
    private final double longitude;

    public MapLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean isSet() {
        // The point 0,0 counts as no place chosen, so a point exactly there reads as unset.
        return latitude != 0 || longitude != 0;
    }

    public String getGeometry() {
        // The English locale keeps the decimal point; for example, latitude 47.5 and longitude
        // 11.25 become "11.250000,47.500000", with no decimal commas.
        return String.format(Locale.ENGLISH, "%.6f,%.6f", longitude, latitude);
    }

    /**
     * The coordinates as the user reads them.
     */
    public String getLabel() {
        return String.format(Locale.ENGLISH, "%.5f, %.5f", latitude, longitude);
    }

    public String getName() {
        return getLabel();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<MapLocation> CREATOR = new Creator<MapLocation>() {
        @Override
        public MapLocation createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first double read is the latitude,
            // which matches the write order.
            return new MapLocation(in.readDouble(), in.readDouble());
        }

        @Override
        public MapLocation[] newArray(int size) {
            return new MapLocation[size];
        }
    };
}
