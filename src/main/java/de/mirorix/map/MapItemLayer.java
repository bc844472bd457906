/*
 * Holds the items of one map and turns them into markers on a PlainMapView. The item list is kept
 * apart from the view, stays when a new view is set, and reaches the view only through refresh.
 * refresh rebuilds shownItems and markers together, so a tapped marker's index finds both its item
 * and its options. Info windows are AlertDialogs on the map view's context, with the item's
 * InfoWindowOption as the positive button.
 */
package de.mirorix.map;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.activities.BaseActivity;
import de.mirorix.mapitem.MapItem;
import de.mirorix.maps.infowindow.InfoWindowOption;
import de.mirorix.standin.PlainMapView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The items a map shows as markers. Changes show on the map view with refresh. A tapped marker
 * opens its info window: title, snippet and the item's InfoWindowOption as a button.
 */
public class MapItemLayer {
    /**
     * Every item added, with or without a position.
     */
    private final List<MapItem> items = new ArrayList<MapItem>();
    /**
     * Parallel to markers: entry i is the item whose marker sits at index i on the view.
     */
    private final List<MapItem> shownItems = new ArrayList<MapItem>();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private PlainMapView mapView;

    /**
     * The view the markers are drawn on (a new one each time the map fragment makes its view).
     */
    public void setMapView(PlainMapView mapView) {
        this.mapView = mapView;
        // The listener reads the lists when the tap happens, so it always uses the indexes of the
        // last refresh.
        mapView.setOnMarkerClickListener(new PlainMapView.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(int index) {
                showInfoWindow(shownItems.get(index), markers.get(index));
            }
        });
        // Shows the items held so far on the new view at once.
        refresh(true);
    }

    public void addItem(MapItem item) {
        // Changes to the item list appear only on the next refresh.
        items.add(item);
    }

    public void addItems(Collection<? extends MapItem> items) {
        this.items.addAll(items);
    }

    public void removeItems(Collection<? extends MapItem> items) {
        this.items.removeAll(items);
    }

    public boolean contains(MapItem item) {
        return items.contains(item);
    }

    /**
     * Hands the markers of the items that have a position to the map view. The map renderer's
     * stand-in redraws all markers each time, so clearAll is always met.
     */
    public void refresh(boolean clearAll) {
        // Before a view is set there is nothing to draw; setMapView refreshes once one arrives.
        if (mapView == null) {
            return;
        }
        // The whole marker list is rebuilt each time, whatever clearAll says.
        shownItems.clear();
        markers.clear();
        for (MapItem item : items) {
            MarkerOptions marker = item.toMarkerOptions(mapView.getContext());
            // Items whose marker has a NaN latitude or longitude are left out. With items A (NaN)
            // and B, B becomes index 0 on the view.
            if (!Double.isNaN(marker.getPosition().latitude) && !Double.isNaN(marker.getPosition().longitude)) {
                shownItems.add(item);
                markers.add(marker);
            }
        }
        mapView.setMarkers(markers);
    }

    /**
     * Shows all items: nothing to do, as the map renderer's stand-in always fits all markers into
     * the view.
     */
    public void zoomToItems() {
    }

    private void showInfoWindow(MapItem item, MarkerOptions marker) {
        // The view's context must be a BaseActivity, or this cast throws.
        BaseActivity activity = (BaseActivity) mapView.getContext();
        // the stand-in map has no Marker objects
        final InfoWindowOption option = item.getInfoWindowOption(activity, null);
        AlertDialog.Builder infoWindow = new AlertDialog.Builder(activity).setTitle(marker.getTitle())
                .setMessage(marker.getSnippet());
        // Without an option, the window shows only the title and snippet.
        if (option != null) {
            infoWindow.setPositiveButton(option.getTitle(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    option.run();
                }
            });
        }
        infoWindow.show();
    }
}
