/*
 * Read-only holder of a category's id, name and icon name. It is Serializable, so it can travel
 * inside serialized objects such as TourOrPoi's sub-categories.
 */
package de.mirorix.objects;

import java.io.Serializable;

/**
 * Category of an object as the API sends it.
 */
public class Category implements Serializable {
    private String id;
    private String name;
    private String iconName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }
}
