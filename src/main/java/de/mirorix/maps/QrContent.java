/*
 * Wraps a scanned QR string and tells whether it links to a map section.
 */
package de.mirorix.maps;

import android.net.Uri;

/**
 * The content of a scanned QR code: a link to an object (host = type, first path segment = id),
 * or to a map section (host "map").
 */
public class QrContent {
    private final String content;

    public QrContent(String content) {
        this.content = content;
    }

    public boolean matchesMap() {
        return content != null && "map".equals(Uri.parse(content).getHost());
    }
}
