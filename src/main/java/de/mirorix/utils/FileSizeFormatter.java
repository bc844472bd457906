/*
 * Formats a byte count with the system Formatter, using the application instance as the context
 * for locale and units.
 */
package de.mirorix.utils;

import android.text.format.Formatter;

import de.mirorix.application.MyApplication;

/**
 * File sizes as the system shows them, e.g. "600 kB" (units of 1000 bytes).
 */
public class FileSizeFormatter {

    public static String format(long size) {
        return Formatter.formatFileSize(MyApplication.getInstance(), size);
    }
}
