/*
 * Holds only the id of a source's icon; Source refers to it.
 */
package de.mirorix.objects;

/**
 * Icon of a source, as the API sends it.
 */
public class Favicon {
    private String id;

    public String getId() {
        return id;
    }
}
