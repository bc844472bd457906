/*
 * Wraps the list of found ids with their distances.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The API's answer to a nearby search: the objects found, nearest first.
 */
@OAModel
public class NearByResult {
    private List<NearByItem> items;

    public List<NearByItem> getItems() {
        // A missing list gives a new empty list on each call, so callers can loop without a null
        // check. Adding to that returned list changes nothing here.
        return items != null ? items : new ArrayList<NearByItem>();
    }

    /**
     * An object found, with its distance in metres from the place searched.
     */
    @OAModel
    public static class NearByItem {
        private String id;
        private int distance;

        public String getId() {
            return id;
        }

        public int getDistance() {
            return distance;
        }
    }
}
