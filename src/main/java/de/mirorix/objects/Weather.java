package de.mirorix.objects;

/**
 * Weather of a place as the API sends it. A missing temperature is Integer.MIN_VALUE.
 */
public class Weather {
    private String forecast;
    private int maxTemperature = Integer.MIN_VALUE;
    private int minTemperature = Integer.MIN_VALUE;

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
}
