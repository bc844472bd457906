/*
 * Holds one raw media URL and derives from it both the address to download and the path of the
 * local copy.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.net.Uri;

import de.mirorix.application.ServerConfig;

import java.io.File;

/**
 * An audio or video file of an object: its URL (full, or relative to the server) and the place
 * of its copy on the device, files/media/{file name}.
 */
public class MediaFile {
    private final String url;

    public MediaFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        // Anything starting with "http", including "https", counts as absolute. For example,
        // "/m/a.mp3" becomes the server URL followed by "/m/a.mp3".
        return url.startsWith("http") ? url : ServerConfig.getServerUrl() + url;
    }

    /** Where the copy on the device is (whether it exists or not). */
    public File resolveFile(Context context) {
        // Only the last path segment names the file, so two URLs ending in the same name share one
        // local copy.
        return new File(new File(context.getFilesDir(), "media"), Uri.parse(url).getLastPathSegment());
    }
}
