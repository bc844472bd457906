/*
 * Replaces the details text with one tinted row per gallery image description. DetailsFragment's
 * render still clears the column and calls this method, and nothing is shown when the detail has
 * no gallery images.
 */
package de.mirorix.fragments;

import android.graphics.Color;

import de.mirorix.objects.GalleryImage;

/**
 * The images tab of the details screen: a tile per gallery image with its description.
 */
public class ImagesFragment extends DetailsFragment {

    @Override
    protected void addContent() {
        if (detail.hasGalleryImages()) {
            for (GalleryImage image : detail.getGalleryImages()) {
                addText(image.getDescription()).setBackgroundColor(Color.rgb(0xBB, 0xCC, 0xDD));
            }
        }
    }
}
