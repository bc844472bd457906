package de.mirorix.objects;

import java.io.Serializable;
import java.util.List;

/**
 * A community comment on an object, as the API sends it with the object's details.
 */
public class Comment implements Serializable {
    private String title;
    private String text;
    private List<GalleryImage> images;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public List<GalleryImage> getGalleryImages() {
        return images;
    }
}
