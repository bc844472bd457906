package de.mirorix.tools;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * Interface definition for a callback to be invoked when a POI of the app is selected.
 *
 */
public interface PoiSelectionListener {

	/**
	 * Callback method to be invoked when a POI is selected
	 *
	 * @param selected the selected POI
	 */
	void onPoiSelected(TourOrPoi selected);

	/**
	 * Callback method to be invoked when POIs on a map changed
	 *
	 * @param poisOnMap the POIs on the map
	 */
	void onPoisChanged(Set<TourOrPoi> poisOnMap);

	/**
	 * Callback method to reload POIs
	 */
	void onRefresh();

	/**
	 * Callback method to clear POI selection
	 */
	void onClear();

}
