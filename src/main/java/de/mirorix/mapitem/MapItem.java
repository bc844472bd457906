/*
 * What an object provides to appear on a map: marker options, a position, extra data, and the info
 * window action MapItemLayer offers on a tap.
 */
package de.mirorix.mapitem;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.BaseActivity;
import de.mirorix.maps.infowindow.InfoWindowOption;

import java.util.Set;

/**
 * Something a map shows as a marker (see MapItemLayer).
 */
public interface MapItem {

    /**
     * MapItemLayer leaves out items whose marker position has a NaN latitude or longitude.
     */
    MarkerOptions toMarkerOptions(Context context);

    GeoPointE6 getLatLngE6();

    Set<AdditionalData> getAdditionalData();

    /**
     * The action offered in the marker's info window, or null for none.
     */
    InfoWindowOption getInfoWindowOption(BaseActivity activity, Marker marker);
}
