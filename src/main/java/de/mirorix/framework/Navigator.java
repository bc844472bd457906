package de.mirorix.framework;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.StartActivity;
import de.mirorix.application.MyApplication;

/**
 * Opens the app's screens.
 */
public class Navigator {

    public static Intent createStartIntent() {
        return new Intent(MyApplication.getInstance(), StartActivity.class);
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * A screen that answered RESULT_OK with data.
     */
    public static boolean isResultOk(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && data != null;
    }
}
