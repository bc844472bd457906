/*
 * Checks for and reads files in the app's assets through the context's AssetManager; a missing or
 * unreadable file yields null instead of an exception.
 */
package de.mirorix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Files shipped in the app's assets.
 */
public class AssetUtils {

    /**
     * The path of an image in the assets' "images" folder, or null when the app has none by this name.
     */
    public static String getImageAssetPath(Context context, String name) {
        String path = "images/" + name;
        try {
            // Opened and closed at once only to test that the asset exists; the returned path is
            // the one loadDrawable takes.
            context.getAssets().open(path).close();
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The image at this asset path, or null when it can't be read.
     */
    public static Drawable loadDrawable(Context context, String path) {
        // try-with-resources closes the stream whether decoding succeeds or not.
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The URL a web view loads the HTML asset with this name from, or null if there is no such
     * asset.
     */
    public static String getHtmlAssetPath(Context context, String name) {
        try {
            context.getAssets().open(name).close();
            return "file:///android_asset/" + name;
        } catch (IOException e) {
            AppLog.info(AssetUtils.class, "no asset " + name);
            return null;
        }
    }
}
