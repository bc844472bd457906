package de.mirorix.objects;

import java.io.Serializable;
import java.util.List;

/**
 * A community comment on an object, as the API sends it with the object's details.
 */
public class Comment implements Serializable {
    private List<GalleryImage> images;

    public List<GalleryImage> getGalleryImages() {
        return images;
    }
}
