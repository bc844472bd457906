/*
 * Builds the marker options that place a detail on a map, from its coordinates and title.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * Asks a map to show a detail: a marker at its place (a tour's starting point) with its title.
 */
public class DetailMapRequest {
    private final DetailedTourOrPoi detail;

    public DetailMapRequest(DetailedTourOrPoi detail) {
        this.detail = detail;
    }

    /**
     * Returns a new MarkerOptions on each call; the detail must not be null.
     */
    public MarkerOptions toMarker() {
        return new MarkerOptions().position(new LatLng(detail.getLatitude(), detail.getLongitude()))
                .title(detail.getTitle());
    }
}
