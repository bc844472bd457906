/*
 * Posts to the main looper, so the orientation is reset on the UI thread whatever thread calls;
 * the Runnable holds the activity until the delay ends.
 */
package de.mirorix.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Screen orientation helpers.
 */
public class OrientationUtils {

    /**
     * After the delay (ms) the activity follows the device's orientation again.
     */
    public static void restoreAfterDelay(final Activity activity, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // UNSPECIFIED hands the choice back to the system, undoing an orientation
                // requested earlier.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }, delay);
    }
}
