/*
 * Decodes a drawable resource into a Bitmap through the application's resources; BitmapFactory
 * returns null when it cannot decode it.
 */
package de.mirorix.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.mirorix.application.MyApplication;

public class IconLoader {

    public static Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId);
    }
}
