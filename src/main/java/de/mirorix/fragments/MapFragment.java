package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.standin.PlainMapView;

/**
 * The map of a screen, drawn by the plain map view that stands in for the map renderer.
 */
public class MapFragment extends TabFragment {

    /**
     * What the hosting activity hears from the map.
     */
    public interface MapCallbacks {
    }

    protected PlainMapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new PlainMapView(getContext());
        return mapView;
    }
}
