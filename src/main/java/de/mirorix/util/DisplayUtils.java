/*
 * Converts dp to pixels by the screen density, rounded, e.g. 12 dp at density 1.5 gives 18 px.
 */
package de.mirorix.util;

import android.content.Context;

/**
 * Sizes on the screen.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
