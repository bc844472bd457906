/*
 * Holds one tab's title, key and fragment class, with arguments that may be null. BaseTabActivity
 * reads these package-private final fields to build the strip, create the fragment and save the
 * tab in the instance state.
 */
package de.mirorix.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab of a {@link BaseTabActivity}: the title shown in the tab strip, the key that is also the
 * tag of its fragment, and the fragment class created with the given arguments.
 */
public class TabSpec {
    final String title;
    final String key;
    final Class<? extends Fragment> fragmentClass;
    final Bundle args;

    public TabSpec(String title, String key, Class<? extends Fragment> fragmentClass) {
        this(title, key, fragmentClass, null);
    }

    public TabSpec(String title, String key, Class<? extends Fragment> fragmentClass, Bundle args) {
        this.title = title;
        this.key = key;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }
}
