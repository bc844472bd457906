/*
 * Gives subclasses typed get and put calls over one named SharedPreferences file opened in private
 * mode. Each call opens a fresh Preferences wrapper through openPreferences. Each put builds its
 * own editor and commits it at once, so writes are synchronous and cover one key per call.
 */
package com.common.util;

import android.content.Context;

import java.util.Locale;
import java.util.Set;

public abstract class BasePreferences {

    private String prefsName;
    private Context context;

    protected BasePreferences(Context con, String prefsName) {
        this.context = con;
        this.prefsName = prefsName;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Uses a fixed German locale, so a formatted key or value stays the same whatever the device
     * locale; for example "%.1f" of 1.5 gives "1,5".
     */
    protected static String format(String format, Object... args) {
        return String.format(Locale.GERMAN, format, args);
    }

    protected boolean contains(String key) {
        return openPreferences().contains(key);
    }

    protected void remove(String key) {
        // Checking first skips opening an editor and committing when the key is absent.
        if (openPreferences().contains(key)) {
            openPreferences().edit()
                    .remove(key)
                    .commit();
        }
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return openPreferences().getBoolean(key, defaultValue);
    }

    protected void putBoolean(String key, boolean value) {
        openPreferences().edit()
                .putBoolean(key, value)
                .commit();
    }

    protected int getInt(String key, int defaultValue) {
        return openPreferences().getInt(key, defaultValue);
    }

    protected void putInt(String key, int value) {
        openPreferences().edit()
                .putInt(key, value)
                .commit();
    }

    protected void putDouble(String key, double value) {
        // Stored as the raw IEEE bit pattern in a long, so the exact double comes back, including
        // NaN and infinities; read it back only with getDouble.
        putLong(key, Double.doubleToLongBits(value));
    }

    protected double getDouble(String key, double defaultValue) {
        // The default is converted to bits as well, so a missing key returns defaultValue
        // unchanged.
        return Double.longBitsToDouble(getLong(key,
                Double.doubleToLongBits(defaultValue)));
    }

    protected long getLong(String key, long defaultValue) {
        return openPreferences().getLong(key, defaultValue);
    }

    protected void putLong(String key, long value) {
        openPreferences().edit()
                .putLong(key, value)
                .commit();
    }

    protected float getFloat(String key, float defaultValue) {
        return openPreferences().getFloat(key, defaultValue);
    }

    protected void putFloat(String key, float value) {
        openPreferences().edit()
                .putFloat(key, value)
                .commit();
    }

    protected String getString(String key, String defaultValue) {
        return openPreferences().getString(key, defaultValue);
    }

    protected void putString(String key, String value) {
        openPreferences().edit()
                .putString(key, value)
                .commit();
    }

    protected Set<String> getStringSet(String key, Set<String> defaultValue) {
        return openPreferences().getStringSet(key, defaultValue);
    }

    protected void putStringSet(String key, Set<String> value) {
        openPreferences().edit()
                .putStringSet(key, value)
                .commit();
    }

    protected Preferences openPreferences() {
        // Android caches SharedPreferences by name, so repeated calls share one underlying store;
        // only the wrapper is new each time.
        return new Preferences(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }
}
