/*
 * Holds only the id of an object's main image.
 */
package de.mirorix.objects;

/**
 * The main image of an object as the API sends it.
 */
public class PrimaryImage {
    private String id;

    public String getId() {
        return id;
    }
}
