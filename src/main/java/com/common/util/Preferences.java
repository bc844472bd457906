/*
 * Wraps SharedPreferences with plain getters and a chained PreferencesEditor for writes. Its
 * getStringSet also moves a set stored in the older comma-separated string under key + "_support"
 * into a real string set on first read.
 */
package com.common.util;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Preferences {

    private SharedPreferences prefs;

    public Preferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public PreferencesEditor edit() {
        return new PreferencesEditor(prefs);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> persisted;
        // There are three cases. If the set key exists it is read directly. If only the legacy key
        // exists, it is parsed and written back as a set, and the legacy key is cleared in the
        // same commit. If neither exists, defaultValue is used. For key "tags" with "tags_support"
        // holding "a,b,a", the result is {a, b}, and later reads take the first branch.
        if (prefs.contains(key)) {
            persisted = prefs.getStringSet(key, defaultValue);
        } else if (prefs.contains(key + "_support")) { // migrate from comma-separated storage into proper set
            persisted = readLegacySet(key, defaultValue);
            edit()
                    .putString(key + "_support", null)
                    .putStringSet(key, persisted)
                    .commit();
        } else {
            persisted = defaultValue;
        }
        // A copy is returned because the set SharedPreferences hands out must not be modified; a
        // null persisted set returns defaultValue itself, uncopied.
        return (persisted != null) ? new HashSet<String>(persisted) : defaultValue;
    }

    private Set<String> readLegacySet(String key, Set<String> defaultValue) {
        String textSet = getString(key + "_support", null);
        Set<String> result = defaultValue;
        if (textSet != null) {
            result = new HashSet<String>();
            // Duplicates collapse in the set, and split drops trailing empty pieces.
            Collections.addAll(result, textSet.split(","));
        }
        return result;
    }

    /**
     * Each editor wraps one SharedPreferences.Editor; calls only queue changes, which take effect
     * together at commit().
     */
    public class PreferencesEditor {

        private SharedPreferences.Editor editor;

        public PreferencesEditor(SharedPreferences prefs) {
            this.editor = prefs.edit();
        }

        public PreferencesEditor remove(String key) {
            editor.remove(key);
            return this;
        }

        public PreferencesEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public PreferencesEditor putStringSet(String key, Set<String> value) {
            editor.putStringSet(key, value);
            return this;
        }

        public PreferencesEditor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public PreferencesEditor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public PreferencesEditor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public PreferencesEditor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return this;
        }

        public void commit() {
            // The write is synchronous, and commit's boolean success result is discarded.
            editor.commit();
        }
    }
}
