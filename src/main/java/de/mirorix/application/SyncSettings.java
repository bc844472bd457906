/*
 * Stores one switch in the "sync_settings" preferences file saying whether syncing may use the
 * mobile network; it reads false until set, so a fresh install does not allow it.
 */
package de.mirorix.application;

import android.content.Context;

import com.common.util.BasePreferences;

/**
 * Whether syncing may use the mobile network; off until switched on.
 */
public class SyncSettings extends BasePreferences {
    private static final String PREFS_NAME = "sync_settings";
    private static final String KEY_SYNC_ON_MOBILE_NETWORK = "sync_on_mobile_network";

    public SyncSettings(Context con) {
        super(con, PREFS_NAME);
    }

    public boolean isSyncOnMobileNetwork() {
        return getBoolean(KEY_SYNC_ON_MOBILE_NETWORK, false);
    }

    public void setSyncOnMobileNetwork(boolean syncOnMobileNetwork) {
        putBoolean(KEY_SYNC_ON_MOBILE_NETWORK, syncOnMobileNetwork);
    }
}
