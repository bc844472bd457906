/*
 * Stores a screen's title in its Intent under one of two extra keys and reads it back in the
 * opened Activity, falling back to a default the caller passes in.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * The title a screen is opened with, carried in its Intent: as text, or as a string resource id
 * resolved by the opened screen. attachTitle and resolveTitle are other names of putTitle and
 * getTitle.
 */
public class NavigationHelper {
    private static final String EXTRA_TITLE = "navigation_title";
    private static final String EXTRA_TITLE_RES = "navigation_title_res";

    public static void putTitle(Intent intent, String title) {
        intent.putExtra(EXTRA_TITLE, title);
    }

    public static void attachTitle(Intent intent, String title) {
        putTitle(intent, title);
    }

    public static void putTitleRes(Intent intent, int titleResId) {
        intent.putExtra(EXTRA_TITLE_RES, titleResId);
    }

    /**
     * The text title wins over a resource id; null when the Intent carries neither.
     */
    public static String getTitle(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title == null && intent.hasExtra(EXTRA_TITLE_RES)) {
            // hasExtra guards this call, so an Intent without the key never reaches getString with
            // the default 0.
            title = activity.getString(intent.getIntExtra(EXTRA_TITLE_RES, 0));
        }
        return title;
    }

    public static String resolveTitle(Activity activity) {
        return getTitle(activity);
    }

    public static CharSequence getTitleOrDefault(Activity activity, int defaultResId) {
        String title = getTitle(activity);
        // Uses getText rather than getString, so the fallback keeps any styling in the resource,
        // while a text title comes back as a plain String.
        return title != null ? title : activity.getText(defaultResId);
    }
}
