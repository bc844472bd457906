/*
 * Reads image content URIs through the application's ContentResolver, either as base64 text or as
 * a Drawable, and gives null on any read failure.
 */
package de.mirorix.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import de.mirorix.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image files.
 */
public class ImageUtils {

    /**
     * The file's bytes in base64, or null if it can't be read.
     */
    public static String encodeBase64(Uri uri) {
        // try-with-resources closes the stream even when reading fails. A missing file throws
        // FileNotFoundException, which is an IOException, so it also gives null.
        try (InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1, holding the whole file in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // NO_WRAP gives a single line without line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The picture of the file, or null if it can't be read.
     */
    public static Drawable loadDrawable(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The URI string names the drawable's source; a file that cannot be decoded gives
            // null.
            return Drawable.createFromStream(in, uri.toString());
        } catch (IOException e) {
            return null;
        }
    }
}
