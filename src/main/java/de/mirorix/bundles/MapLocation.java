package de.mirorix.bundles;

/**
 * A place chosen on the map, with its geometry as the community API takes it.
 */
public class MapLocation {
    private String geometry;

    public String getGeometry() {
        return geometry;
    }
}
