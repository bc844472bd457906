package de.mirorix.bundles;

import android.net.Uri;

/**
 * A photo the user attaches: the local file, its caption and whether it changed since loaded.
 */
public class Image {
    private Uri localUri;
    private String caption;
    private boolean changed;

    public boolean isChanged() {
        return changed;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public String getCaption() {
        return caption;
    }
}
