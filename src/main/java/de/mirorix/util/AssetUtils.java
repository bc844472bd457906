package de.mirorix.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the app's assets.
 */
public class AssetUtils {

    /**
     * The URL a web view loads the HTML asset with this name from, or null if there is no such
     * asset.
     */
    public static String getHtmlAssetPath(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            in.close();
            return "file:///android_asset/" + name;
        } catch (IOException e) {
            AppLog.info(AssetUtils.class, "no asset " + name);
            return null;
        }
    }
}
