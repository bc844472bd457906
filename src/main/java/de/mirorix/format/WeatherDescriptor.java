/*
 * Turns a bearing in degrees into compass text. The long form comes from a string array in the app
 * resources, and the short form comes from CompassFormatter. The class holds only the context that
 * both need.
 */
package de.mirorix.format;

import android.content.Context;

import com.belretro.display.CompassFormatter;

import de.mirorix.alpregio.Angebote.R;

/**
 * Describes a wind direction given in degrees, as a long name ("Nordosten") and as letters ("NO").
 */
public class WeatherDescriptor {
    private final Context context;

    private WeatherDescriptor(Context context) {
        this.context = context;
    }

    public static WeatherDescriptor create(Context context) {
        return new WeatherDescriptor(context);
    }

    public String getDescription(int degree) {
        // Eight sectors of 45 degrees, the first centred on north.
        int sector = (int) Math.round(((degree % 360 + 360) % 360) / 45.0) % 8;
        // The array needs at least eight entries. Example: -30 normalises to 330, and 330 / 45 =
        // 7.33 rounds to 7. A bearing of 350 gives 7.78, which rounds to 8 and wraps to 0.
        return context.getResources().getStringArray(R.array.Himmelsrichtungen)[sector];
    }

    public String getShortDescription(int degree) {
        return CompassFormatter.create(context).bearingName(degree);
    }
}
