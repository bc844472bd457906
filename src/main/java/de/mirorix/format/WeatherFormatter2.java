/*
 * Turns weather values into display strings for the UI. Unit text and number formatting go to
 * MeasureFormatter, wind-direction names to WeatherDescriptor, and fixed texts come from the
 * Context's string resources. Zero or negative measurements and Integer.MIN_VALUE temperatures
 * become placeholders instead of numbers.
 */
package de.mirorix.format;

import android.content.Context;

import com.belretro.display.MeasureFormatter;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.objects.Weather;

import java.util.Locale;

public class WeatherFormatter2 {
    private MeasureFormatter measureFormatter;
    private WeatherDescriptor directionFormatter;
    private Context context;

    WeatherFormatter2(Context context) {
        this.context = context;
        this.measureFormatter = MeasureFormatter.create(context);
        this.directionFormatter = WeatherDescriptor.create(context);
    }

    public static WeatherFormatter2 create(Context context) {
        return new WeatherFormatter2(context);
    }

    public String formatCelsius(int temp) {
        // Integer.MIN_VALUE marks a missing temperature and yields an empty string; 12 gives "12
        // °C".
        return temp != Integer.MIN_VALUE ? String.format(Locale.getDefault(), "%d \u00b0C", temp) : "";
    }

    public String formatRainfall(float value) {
        // Zero or negative rainfall shows "- " followed by the unit from MeasureFormatter instead
        // of a value.
        return value <= 0.0f ? String.format(Locale.getDefault(), "- %s", measureFormatter.formatRainfallUnit()) : measureFormatter.formatRainfall(value);
    }

    public String formatRange(float rainfall, int maxTemp) {
        // The first part appears only for a positive rainfall. Otherwise only the max temperature
        // is printed.
        if (rainfall > 0.0f) {
            return String.format(Locale.getDefault(), "%s / %s", formatRainfall(rainfall), formatCelsius(maxTemp));
        } else {
            return formatCelsius(maxTemp);
        }
    }

    public String formatWindDirection(int degree) {
        // Long and short names for the same degree, the short one in brackets.
        return String.format(Locale.getDefault(), "%s (%s)", directionFormatter.getDescription(degree), directionFormatter.getShortDescription(degree));
    }

    public String formatAltitudeOrNone(float value) {
        // Zero or negative altitude shows the resource text instead of a value.
        if(value <= 0.0F) {
            return context.getString(R.string.k_A_);
        } else {
            return measureFormatter.formatAltitude(value);
        }
    }

    public String formatSnowDepth(float value) {
        if (value <= 0.0F) {
            return String.format(Locale.getDefault(), "- %s", measureFormatter.formatDepthUnit());
        } else {
            return measureFormatter.formatDepth(value);
        }
    }

    public String formatWeather(Weather weather) {
        String weatherString = "";
        if (weather != null) {
            StringBuilder builder = new StringBuilder();
            // The forecast line and its newline are added only when hasForecast is true.
            if (weather.hasForecast()) {
                builder.append(weather.getForecast())
                        .append("\n");
            }

            // Max then min; a missing temperature leaves its side empty, so a missing max with min
            // 3 gives " / 3 °C".
            builder.append(formatCelsius(weather.getMaxTemperature()))
                    .append(" / ")
                    .append(formatCelsius(weather.getMinTemperature()));
            weatherString = builder.toString();
        } else {
            // A null weather object gives the resource message, never an empty string.
            weatherString = context.getString(R.string.Keine_Wetterinformationen_verfuegbar);
        }
        return weatherString;
    }
}
