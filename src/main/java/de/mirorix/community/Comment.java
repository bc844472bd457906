package de.mirorix.community;

import de.mirorix.bundles.Image;
import de.mirorix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment the user writes on a tour: text, the tour it relates to, rating and photos.
 */
public class Comment {

    private String description;
    private String relatedData;
    private int assessment;
    private final List<Image> images = new ArrayList<>();

    public boolean hasDescription() {
        return StringUtils.isNotEmpty(description);
    }

    public String getDescription() {
        return description;
    }

    public boolean hasRelatedData() {
        return StringUtils.isNotEmpty(relatedData);
    }

    public String getRelatedData() {
        return relatedData;
    }

    public boolean hasAssessment() {
        return assessment > 0;
    }

    public int getAssessment() {
        return assessment;
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    public int getImageCount() {
        return images.size();
    }

    public Image getImage(final int index) {
        return images.get(index);
    }
}
