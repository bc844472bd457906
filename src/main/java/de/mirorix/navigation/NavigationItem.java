/*
 * Builds a tree of menu entries: items are created first and then linked with addChild, which
 * keeps insertion order.
 */
package de.mirorix.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a SubmenuNavigationActivity: a name, an id, an optional icon and the entries below
 * it.
 */
public class NavigationItem {
    private final String name;
    private final String id;
    private final int iconResId;
    private final List<NavigationItem> children = new ArrayList<NavigationItem>();

    public NavigationItem(String name, String id) {
        // Passes 0, the value that getIconResId reports as no icon.
        this(name, id, 0);
    }

    public NavigationItem(String name, String id, int iconResId) {
        this.name = name;
        this.id = id;
        this.iconResId = iconResId;
    }

    public void addChild(NavigationItem child) {
        children.add(child);
    }

    public List<NavigationItem> getChildren() {
        // Returns the live list, not a copy, so changes made through it alter this item's
        // children.
        return children;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /** 0 for none. */
    public int getIconResId() {
        return iconResId;
    }
}
