/*
 * Stores one switch in the "picture_settings" preferences file saying whether taken pictures are
 * also saved to the gallery; it reads false until setSaveToGallery(true) is called.
 */
package de.mirorix.application;

import android.content.Context;

import com.common.util.BasePreferences;

/**
 * Whether taken pictures are also saved to the gallery; off until switched on.
 */
public class PictureSettings extends BasePreferences {
    private static final String PREFS_NAME = "picture_settings";
    private static final String KEY_SAVE_TO_GALLERY = "save_to_gallery";

    public PictureSettings(Context con) {
        super(con, PREFS_NAME);
    }

    public boolean isSaveToGallery() {
        return getBoolean(KEY_SAVE_TO_GALLERY, false);
    }

    public void setSaveToGallery(boolean saveToGallery) {
        putBoolean(KEY_SAVE_TO_GALLERY, saveToGallery);
    }
}
