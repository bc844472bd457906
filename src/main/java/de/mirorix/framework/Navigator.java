/*
 * Helpers that open the start screen and read the result codes and data that screens return. Each
 * result check builds on the one before, from a plain RESULT_OK up to a refresh request.
 */
package de.mirorix.framework;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.StartActivity;
import de.mirorix.application.MyApplication;

/**
 * Opens the app's screens.
 */
public class Navigator {

    /**
     * Built on the application object, so it can be created without an activity at hand.
     */
    public static Intent createStartIntent() {
        return new Intent(MyApplication.getInstance(), StartActivity.class);
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /** A screen's result asks its opener to reload when it carries this extra set to true. */
    public static final String EXTRA_REFRESH = "refresh";

    public static boolean isSuccess(int resultCode) {
        return resultCode == Activity.RESULT_OK;
    }

    public static boolean isSuccessWithData(int resultCode, Intent data) {
        return isSuccess(resultCode) && data != null;
    }

    /**
     * Needs RESULT_OK, a non-null intent and the extra set to true. RESULT_OK with data but
     * without the extra gives false.
     */
    public static boolean isRefreshRequested(int resultCode, Intent data) {
        return isSuccessWithData(resultCode, data) && data.getBooleanExtra(EXTRA_REFRESH, false);
    }

    /**
     * A screen that answered RESULT_OK with data.
     */
    public static boolean isResultOk(int resultCode, Intent data) {
        return isSuccessWithData(resultCode, data);
    }
}
