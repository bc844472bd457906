/*
 * Turns coordinates and bearings into localized compass abbreviations. longitudeName and
 * latitudeName pick one Cardinal from the sign of the value, and bearingName maps degrees to a
 * one- or two-letter code such as "NE". translateLetters then swaps each letter for its string
 * resource. Every lookup ends in translateDirection, which reads strings through the Context held
 * since construction.
 */
package com.belretro.display;

import android.content.Context;

import com.common.geo.R;

public class CompassFormatter {

    private Context context;

    CompassFormatter(Context con) {
        this.context = con;
    }

    public static CompassFormatter create(Context con) {
        return new CompassFormatter(con);
    }

    /**
     * Zero and positive values give EAST; only values below zero give WEST, and latitudeName
     * splits NORTH and SOUTH the same way.
     */
    public String longitudeName(double value) {
        return translateDirection((value < 0) ? Cardinal.WEST : Cardinal.EAST);
    }

    public String latitudeName(double value) {
        return translateDirection((value < 0) ? Cardinal.SOUTH : Cardinal.NORTH);
    }

    public String bearingName(int degree) {
        return translateLetters(bearingToCardinal(degree));
    }

    /**
     * Null or blank input yields an empty string, and letters other than N, S, E and W are
     * dropped. For "NE" the result is the NORTH resource text followed directly by the EAST text,
     * with no separator.
     */
    public String translateLetters(String source) {
        String translatedText = "";
        if (source != null && !source.trim().equals("")) {
            for (int i = 0; i < source.length(); i++) {
                Cardinal result = Cardinal.fromLetter(source.charAt(i));
                if (result != null) {
                    translatedText += translateDirection(result);
                }
            }
        }
        return translatedText;
    }

    private String translateDirection(Cardinal direction) {
        String translatedName = null;
        switch (direction) {
            case NORTH:
                translatedName = context.getString(R.string.Himmelsrichtung_Norden_Kurzform);
                break;
            case SOUTH:
                translatedName = context.getString(R.string.Himmelsrichtung_Sueden_Kurzform);
                break;
            case EAST:
                translatedName = context.getString(R.string.Himmelsrichtung_Osten_Kurzform);
                break;
            case WEST:
                translatedName = context.getString(R.string.Himmelsrichtung_Westen_Kurzform);
                break;
        }
        return translatedName;
    }

    /**
     * Formats bearing (0-360) to text.
     */
    private static String bearingToCardinal(int degree) {
        // Each sector spans about 45 degrees centred on its direction, so 22 gives "N", 23 gives
        // "NE" and 200 gives "S". Negative input falls into this first branch, and 337 or more
        // wraps back to "N".
        if (degree < 23) {
            return "N";
        }
        if (degree < 68) {
            return "NE";
        }
        if (degree < 112) {
            return "E";
        }
        if (degree < 157) {
            return "SE";
        }
        if (degree < 202) {
            return "S";
        }
        if (degree < 247) {
            return "SW";
        }
        if (degree < 292) {
            return "W";
        }
        if (degree < 337) {
            return "NW";
        }
        return "N";
    }


    enum Cardinal {
        NORTH('N'),
        SOUTH('S'),
        EAST('E'),
        WEST('W');
        private char letter;

        Cardinal(char letter) {
            this.letter = letter;
        }

        /**
         * Linear search over the four constants; any other char returns null, which
         * translateLetters skips.
         */
        static Cardinal fromLetter(char letter) {
            for (Cardinal cardinal : values()) {
                if (cardinal.letter == letter) {
                    return cardinal;
                }
            }
            return null;
        }
    }
}
