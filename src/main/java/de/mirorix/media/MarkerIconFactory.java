/*
 * Makes a Maps marker icon from a drawable resource by wrapping its decoded bitmap.
 */
package de.mirorix.media;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;

public class MarkerIconFactory {

    /**
     * A marker icon of the drawable. Made from the bitmap itself, as BitmapDescriptorFactory
     * needs the Play services app.
     */
    public static BitmapDescriptor createIcon(int drawableResId) {
        // IconLoader decodes the resource again on every call.
        return new BitmapDescriptor(ObjectWrapper.wrap(IconLoader.loadBitmap(drawableResId)));
    }
}
