/*
 * Stores two navigation output switches, spoken instructions and watch vibration, in the
 * "navigation_settings" preferences file. Both getters default to true, so a setting that was
 * never written reads as on.
 */
package de.mirorix.application;

import android.content.Context;

import com.common.util.BasePreferences;

/**
 * How navigation speaks to the user: spoken instructions and vibration on the watch. Both on
 * until switched off.
 */
public class NavigationSettings extends BasePreferences {
    private static final String PREFS_NAME = "navigation_settings";
    private static final String KEY_TTS_ENABLED = "tts_enabled";
    private static final String KEY_VIBRATE_WEAR_ENABLED = "vibrate_wear_enabled";

    public NavigationSettings(Context con) {
        super(con, PREFS_NAME);
    }

    public boolean isTtsEnabled() {
        // The user's choice only; it is separate from the build switch AppConfig.isTtsAvailable.
        return getBoolean(KEY_TTS_ENABLED, true);
    }

    public void setTtsEnabled(boolean enabled) {
        putBoolean(KEY_TTS_ENABLED, enabled);
    }

    public boolean isVibrateWearEnabled() {
        return getBoolean(KEY_VIBRATE_WEAR_ENABLED, true);
    }

    public void setVibrateWearEnabled(boolean enabled) {
        putBoolean(KEY_VIBRATE_WEAR_ENABLED, enabled);
    }
}
