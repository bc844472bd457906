/*
 * Holds two lists of tours tied to a hut. Each list starts with id-only entries. The setters let
 * the details screen put fully loaded tours in their place, and the getters return whichever list
 * was set last.
 */
package de.mirorix.objects;

import java.io.Serializable;
import java.util.List;

/**
 * Mountain hut data of a POI: the tours that pass it and the tours that lead to it. The API sends
 * their entries with only an id; the details screen replaces them with full details.
 */
public class MountainHut implements Serializable {
    private List<TourOrPoi> transitTours;
    private List<TourOrPoi> accessTours;

    public List<TourOrPoi> getTransitTours() {
        return transitTours;
    }

    public void setTransitTours(List<TourOrPoi> transitTours) {
        this.transitTours = transitTours;
    }

    public List<TourOrPoi> getAccessTours() {
        return accessTours;
    }

    public void setAccessTours(List<TourOrPoi> accessTours) {
        this.accessTours = accessTours;
    }
}
