/*
 * Flattens a category subtree into a comma-separated list of its leaf ids.
 */
package de.mirorix.objects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the API's category tree with the categories below it.
 */
public class CategoryItem {
    private String id;
    private ArrayList<CategoryItem> children;

    /**
     * Objects belong to the leaves of the tree: a leaf gives its id, a category with children the
     * leaf ids below it, comma-separated.
     */
    public String getIdOrChildIds() {
        // An empty child list counts as a leaf too. The walk is depth-first: A with leaf b and
        // child C holding leaves d and e gives "b,d,e".
        if (children == null || children.isEmpty()) {
            return id;
        }
        List<String> ids = new ArrayList<String>();
        for (CategoryItem child : children) {
            ids.add(child.getIdOrChildIds());
        }
        return TextUtils.join(",", ids);
    }
}
