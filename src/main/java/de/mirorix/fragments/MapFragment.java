/*
 * Shows markers for a DetailMapRequest on a PlainMapView. A request can arrive before or after the
 * view exists: showDetail stores it, and onCreateView replays the latest one, so it survives the
 * view being recreated. The item layer is created lazily, kept in a field, and attached to each
 * new map view. After the markers are set, a host that implements MapCallbacks receives onSettled.
 * getMarkers is the hook that subclasses extend to add markers.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.List;

import de.mirorix.map.MapItemLayer;
import de.mirorix.maps.DetailMapRequest;
import de.mirorix.standin.PlainMapView;

/**
 * The map of a screen, drawn by the plain map view that stands in for the map renderer.
 */
public class MapFragment extends TabFragment {

    /**
     * What the hosting activity hears from the map.
     */
    public interface MapCallbacks {
        // the map's content panel and an overlay: the plain map has neither, so these three are
        // never called
        default void onContentVisibilityChanged(boolean visible) {
        }

        default void onContentHidden() {
        }

        default void setOverlayVisible(boolean visible) {
        }

        /** The map shows what it was asked to show. */
        default void onSettled() {
        }
    }

    /**
     * Null until onCreateView runs; showDetail only stores the request until then.
     */
    protected PlainMapView mapView;
    private MapItemLayer itemLayer;
    private DetailMapRequest detailRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new PlainMapView(getContext());
        getItemLayer().setMapView(mapView);
        // Replays the last request so that a new view shows what was asked for before it existed.
        if (detailRequest != null) {
            showDetail(detailRequest);
        }
        return mapView;
    }

    /**
     * The items shown as markers; kept while the fragment's view is made again.
     */
    public MapItemLayer getItemLayer() {
        if (itemLayer == null) {
            itemLayer = new MapItemLayer();
        }
        return itemLayer;
    }

    /**
     * Shows the detail's marker, now or once the map view is made.
     */
    public void showDetail(DetailMapRequest request) {
        detailRequest = request;
        if (mapView != null) {
            mapView.setMarkers(getMarkers(request));
            // Hosts that do not implement MapCallbacks are simply not told.
            if (getActivity() instanceof MapCallbacks) {
                ((MapCallbacks) getActivity()).onSettled();
            }
        }
    }

    /**
     * The markers that show the detail: its own.
     */
    protected List<MarkerOptions> getMarkers(DetailMapRequest request) {
        return Collections.singletonList(request.toMarker());
    }
}
