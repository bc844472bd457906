/*
 * Builds the camera and gallery intents used to get a picture.
 */
package de.mirorix.media;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Asks the device's camera or gallery for a picture.
 */
public class ImageCaptureHelper {

    /**
     * The picture comes back to the fragment's onActivityResult with request code 771, the same
     * as one picked from the gallery.
     */
    public static void takePhoto(Fragment fragment) {
        // Without an output URI extra, the camera app returns only a small thumbnail in the
        // result's extras.
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 771);
    }

    public static Intent createGalleryIntent() {
        // The caller starts this intent itself; any image MIME type is accepted.
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }
}
