/*
 * Base for the details screen's tabs. Each tab keeps the latest detail, which is set from the main
 * thread through setDetail and from the loading thread through onDetailedDataLoaded; the field is
 * volatile so both threads see the same value. TabType maps the string keys that name the tabs
 * onto enum values.
 */
package de.mirorix.fragments;

import android.support.v4.app.Fragment;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * A fragment shown in a tab of the details screen. It keeps the detail the screen hands it.
 */
public abstract class TabFragment extends Fragment {

    /**
     * The tabs of the details screen. A key is how the tab is named in the tab order arrays and in
     * the "startTabKey" extra; the enum name is the tab's tag.
     */
    public enum TabType {
        MAP("map"),
        DETAILS("details"),
        ELEVATIONPROFILE("elevationprofile"),
        OFFLINE("offline"),
        LIFTS("lifts"),
        IMAGES("images");

        private final String key;

        TabType(String key) {
            this.key = key;
        }

        /**
         * The type with this key, or null for an unknown key.
         */
        public static TabType fromKey(String key) {
            // Linear search over the six values. equals is called on the type's own key, so a null
            // key matches nothing and also gives null.
            for (TabType type : values()) {
                if (type.key.equals(key)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** The detail shown, null until the screen has loaded it. */
    protected volatile DetailedTourOrPoi detail;

    /**
     * Hands the fragment the screen's current detail (on the main thread).
     */
    public void setDetail(DetailedTourOrPoi detail) {
        this.detail = detail;
    }

    /**
     * Called on the loading thread after each load; null when it failed, which keeps the detail
     * held so far.
     */
    public void onDetailedDataLoaded(DetailedTourOrPoi detail) {
        if (detail != null) {
            this.detail = detail;
        }
    }
}
