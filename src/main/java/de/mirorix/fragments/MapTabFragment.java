/*
 * Adds the current station of a running game as a second marker next to the detail's own.
 * setDetail redraws only when a game_id argument is present. getMarkers reads that game's state
 * again on every draw, so the marker moves as the game advances. It adds a marker only while the
 * game is active and its station index is inside the station list.
 */
package de.mirorix.fragments;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import de.mirorix.application.AppPreferences;
import de.mirorix.application.GameState;
import de.mirorix.maps.DetailMapRequest;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;

/**
 * The map shown as a tab of a screen. While the game of its "game_id" argument runs, it also marks
 * the game's next station.
 */
public class MapTabFragment extends MapFragment {

    @Override
    public void setDetail(DetailedTourOrPoi detail) {
        super.setDetail(detail);
        // handed again when the game starts or moves on: the map follows its next station
        if (detail != null && getArguments().getString("game_id") != null) {
            showDetail(new DetailMapRequest(detail));
        }
    }

    @Override
    protected List<MarkerOptions> getMarkers(DetailMapRequest request) {
        // Copied because the parent returns an immutable single-element list.
        List<MarkerOptions> markers = new ArrayList<>(super.getMarkers(request));
        String gameId = getArguments().getString("game_id");
        if (detail != null && detail.getGeoGame() != null) {
            GameState state = AppPreferences.getGameState(gameId);
            List<GeoGame.Station> stations = detail.getGeoGame().getStations();
            // Example: with 3 stations, a station value of 1 marks the second station, while 3
            // lies past the last one and adds no marker.
            if (state.isActive() && state.getStation() < stations.size()) {
                GeoGame.Station station = stations.get(state.getStation());
                markers.add(new MarkerOptions().position(new LatLng(station.getLatitude(), station.getLongitude()))
                        .title(station.getTitle()));
            }
        }
        return markers;
    }
}
