/*
 * Thin wrappers over android.util.Log, one per level from verbose to error, that turn the given
 * class into the log tag through getSimpleName, so callers pass a class instead of a tag string.
 */
package de.mirorix.util;

import android.util.Log;

/**
 * Logs under the calling class's simple name.
 */
public class AppLog {

    public static void trace(Class<?> source, String message) {
        Log.v(source.getSimpleName(), message);
    }

    public static void debug(Class<?> source, String message) {
        Log.d(source.getSimpleName(), message);
    }

    public static void info(Class<?> source, String message) {
        Log.i(source.getSimpleName(), message);
    }

    public static void warn(Class<?> source, String message) {
        Log.w(source.getSimpleName(), message);
    }

    public static void error(Class<?> source, String message) {
        Log.e(source.getSimpleName(), message);
    }
}
