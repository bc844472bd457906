/*
 * Fixes the regions the user can choose from, each with its API id, display name and icon, in
 * declaration order.
 */
package de.mirorix.objects;

import de.mirorix.alpregio.Angebote.R;

import java.util.Arrays;
import java.util.List;

/**
 * The regions the app offers for choice, with the ids the API gives objects' regions and an icon.
 */
public enum RegionType {
    INNSBRUCK("r-innsbruck", "Innsbruck", R.drawable.region_innsbruck),
    ACHENSEE("r-achensee", "Achensee", R.drawable.region_achensee),
    STUBAI("r-stubai", "Stubaital", R.drawable.region_stubai),
    SEEFELD("r-seefeld", "Seefeld", R.drawable.region_seefeld);

    private final String id;
    private final String name;
    private final int iconResId;

    RegionType(String id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

    /** The regions with ski resorts: all of them. */
    public static List<RegionType> getSkiRegions() {
        // values() returns a fresh array on each call, and Arrays.asList wraps it in a fixed-size
        // list. set works on that copy, while add and remove throw.
        return Arrays.asList(values());
    }

    public String getId() {
        return id;
    }

    /**
     * Display text such as "Stubaital"; name() still gives "STUBAI".
     */
    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
