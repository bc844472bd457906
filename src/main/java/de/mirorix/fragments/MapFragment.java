package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.map.MapItemLayer;
import de.mirorix.standin.PlainMapView;

/**
 * The map of a screen, drawn by the plain map view that stands in for the map renderer.
 */
public class MapFragment extends TabFragment {

    /**
     * What the hosting activity hears from the map.
     */
    public interface MapCallbacks {
        // weather favorites: the map's content panel (the weather map tab hides it)
        default void onContentVisibilityChanged(boolean visible) {
        }

        default void onContentHidden() {
        }
    }

    protected PlainMapView mapView;
    private MapItemLayer itemLayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new PlainMapView(getContext());
        getItemLayer().setMapView(mapView);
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
}
