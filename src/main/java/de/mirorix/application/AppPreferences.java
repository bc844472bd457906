package de.mirorix.application;

import com.common.settings.UnitSettings;

/**
 * The app's stored settings, by part.
 */
public class AppPreferences {

    public static UnitSettings units() {
        return new UnitSettings(MyApplication.getInstance());
    }
}
