/*
 * Read-only id and caption of one gallery image. It is Serializable, so it can be kept inside
 * serialized objects.
 */
package de.mirorix.objects;

import java.io.Serializable;

/**
 * An image of an object's or a comment's gallery, as the API sends it.
 */
public class GalleryImage implements Serializable {
    private String id;
    private String description;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
