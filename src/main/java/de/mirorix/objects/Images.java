/*
 * Adapts photos the user attached into the form the community API takes, keeping only each photo's
 * local Uri.
 */
package de.mirorix.objects;

import android.net.Uri;

/**
 * Images as the community API takes them.
 */
public class Images {

    /**
     * One image, made from a photo the user attached.
     */
    public static class Image {
        private final Uri uri;

        public Image(de.mirorix.bundles.Image image) {
            uri = image.getLocalUri();
        }

        public Uri getUri() {
            return uri;
        }
    }
}
