/*
 * Stores where offline content goes in the "offline_storage_settings" preferences file: an
 * internal-or-external flag, whether a storage was selected, the storage root and a directory
 * path. The flag is written as internal but read as usesExternalStorage, so
 * setInternalStorage(false) makes usesExternalStorage() true. Root and path are plain strings that
 * read as null until they are set.
 */
package de.mirorix.application;

import android.content.Context;

import com.common.util.BasePreferences;

/**
 * Where offline content is kept. Internal storage until set otherwise; external storage keeps a
 * chosen directory path besides the storage root.
 */
public class OfflineStorageSettings extends BasePreferences {
    private static final String PREFS_NAME = "offline_storage_settings";
    private static final String KEY_INTERNAL_STORAGE = "internal_storage";
    private static final String KEY_STORAGE_SELECTED = "storage_selected";
    private static final String KEY_STORAGE_ROOT = "storage_root";
    private static final String KEY_DIRECTORY_PATH = "directory_path";

    public OfflineStorageSettings(Context con) {
        super(con, PREFS_NAME);
    }

    public boolean usesExternalStorage() {
        // Defaults to internal, so a fresh install reads as not using external storage.
        return !getBoolean(KEY_INTERNAL_STORAGE, true);
    }

    public void setInternalStorage(boolean internal) {
        putBoolean(KEY_INTERNAL_STORAGE, internal);
    }

    public void setStorageSelected(boolean selected) {
        putBoolean(KEY_STORAGE_SELECTED, selected);
    }

    /**
     * Null removes the stored root, as SharedPreferences does with a null string.
     */
    public void setStorageRoot(String path) {
        putString(KEY_STORAGE_ROOT, path);
    }

    public String getStorageRoot() {
        return getString(KEY_STORAGE_ROOT, null);
    }

    /**
     * True once any path was stored; an empty string counts as a path.
     */
    public boolean hasDirectoryPath() {
        return getDirectoryPath() != null;
    }

    public String getDirectoryPath() {
        return getString(KEY_DIRECTORY_PATH, null);
    }

    /**
     * Null removes the stored path.
     */
    public void setDirectoryPath(String path) {
        putString(KEY_DIRECTORY_PATH, path);
    }
}
