/*
 * Serves both as the wrapper and as each entry. The outer Region's region list holds the entries,
 * and each entry carries its id and protected-area flag.
 */
package de.mirorix.objects;

import java.util.ArrayList;

/**
 * A region as the API sends it. The regions of an object come as one Region whose region list
 * holds the entries.
 */
public class Region {
    private String id;
    private boolean protectedArea;
    private ArrayList<Region> region;

    public String getId() {
        return id;
    }

    public boolean isProtectedArea() {
        return protectedArea;
    }

    public ArrayList<Region> getRegion() {
        return region;
    }
}
