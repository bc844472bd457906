/*
 * Holds one place's forecast as read-only values: forecast text, temperature range, icon name and
 * the end of its validity. The picture is not stored. It is looked up by icon name among the app's
 * drawable resources on every call.
 */
package de.mirorix.objects;

import android.content.Context;

import de.mirorix.application.MyApplication;

/**
 * Weather of a place as the API sends it. A missing temperature is Integer.MIN_VALUE.
 */
public class Weather {
    private String forecast;
    private int maxTemperature = Integer.MIN_VALUE;
    private int minTemperature = Integer.MIN_VALUE;
    // weather favorites: the picture (drawable weather_<icon>) and until when the forecast holds
    private String icon;
    /**
     * When the API sends no end time, this stays 0, so isValid is then always false.
     */
    private long validUntil;

    public boolean hasForecast() {
        return forecast != null && !forecast.isEmpty();
    }

    public String getForecast() {
        return forecast;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    /**
     * Whether the forecast still holds: the API says until when (milliseconds since 1970).
     */
    public boolean isValid() {
        return System.currentTimeMillis() < validUntil;
    }

    public boolean hasImage() {
        return getImageId() != 0;
    }

    /**
     * The drawable of the weather's picture, 0 without one.
     */
    public int getImageId() {
        Context context = MyApplication.getInstance();
        // getIdentifier returns 0 when no drawable with that name exists, so an unknown icon is
        // treated the same as a missing one.
        return icon == null ? 0
                : context.getResources().getIdentifier("weather_" + icon, "drawable", context.getPackageName());
    }
}
