/*
 * Keeps three map display switches in the "map_settings" preferences file. Each getter defaults to
 * true, so a fresh install shows online maps, additional content and my map until the user turns
 * one off.
 */
package de.mirorix.application;

import android.content.Context;

import com.common.util.BasePreferences;

/**
 * What the maps show: online maps or only offline ones, additional content, my map. All on until
 * switched off.
 */
public class MapSettings extends BasePreferences {
    private static final String PREFS_NAME = "map_settings";
    private static final String KEY_ONLINE_MODE = "online_mode";
    private static final String KEY_SHOW_ADDITIONAL_CONTENT = "show_additional_content";
    private static final String KEY_SHOW_MY_MAP = "show_my_map";

    public MapSettings(Context con) {
        super(con, PREFS_NAME);
    }

    public boolean isOnlineMode() {
        // True lets the map use online maps; false limits it to offline ones.
        return getBoolean(KEY_ONLINE_MODE, true);
    }

    public void setOnlineMode(boolean onlineMode) {
        putBoolean(KEY_ONLINE_MODE, onlineMode);
    }

    public boolean isShowAdditionalContent() {
        return getBoolean(KEY_SHOW_ADDITIONAL_CONTENT, true);
    }

    public void setShowAdditionalContent(boolean show) {
        putBoolean(KEY_SHOW_ADDITIONAL_CONTENT, show);
    }

    public boolean isShowMyMap() {
        return getBoolean(KEY_SHOW_MY_MAP, true);
    }

    public void setShowMyMap(boolean show) {
        putBoolean(KEY_SHOW_MY_MAP, show);
    }
}
