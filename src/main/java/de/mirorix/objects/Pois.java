/*
 * Wraps the ids of a tour's POIs. getPoiIds returns the list itself, or null when the data has
 * none.
 */
package de.mirorix.objects;

import java.io.Serializable;
import java.util.List;

/**
 * The POIs along a tour, by id, as the API sends them.
 */
public class Pois implements Serializable {
    private List<String> ids;

    public List<String> getPoiIds() {
        return ids;
    }
}
