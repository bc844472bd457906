/*
 * Null-safe emptiness checks, plus joining and truncating text.
 */
package de.mirorix.util;

import java.util.List;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Each entry gets the prefix, and the entries are joined with the separator.
     */
    public static String join(List<String> entries, String separator, String prefix) {
        StringBuilder builder = new StringBuilder();
        for (String entry : entries) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            // A separator is added once the builder holds text: ["a","b"] with ", " and "#" gives
            // "#a, #b", and an empty list gives an empty string.
            builder.append(prefix).append(entry);
        }
        return builder.toString();
    }

    /**
     * Cuts a text longer than maxLength at the last delimiter before it and appends "…".
     */
    public static String truncate(String text, int maxLength, String delimiter) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Searches backward from maxLength: "Alpine lake walk" with 10 and " " cuts at index 6 and
        // gives "Alpine…". With no delimiter found, or one at index 0, the cut is at maxLength.
        int cut = text.lastIndexOf(delimiter, maxLength);
        // The ellipsis is appended after the cut, so a result cut at maxLength has maxLength + 1
        // characters.
        return text.substring(0, cut > 0 ? cut : maxLength) + "\u2026";
    }
}
