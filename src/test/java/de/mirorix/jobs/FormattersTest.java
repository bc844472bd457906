/*
 * Pins the exact German texts of the unit, navigation, compass, measure, duration and weather
 * formatters. The default locale is set to Germany before each test and restored afterwards, so
 * the expected strings use a decimal comma and a thousands point.
 */
package de.mirorix.jobs;

import android.content.Context;

import com.belretro.display.CompassFormatter;
import com.belretro.display.MeasureFormatter;
import com.common.units.MeasurementUnitSystem;
import com.google.gson.Gson;
import com.ralsanix.format.DistanceUnit;
import com.ralsanix.format.NavigationText;
import com.ralsanix.format.NumberFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import de.mirorix.application.AppPreferences;
import de.mirorix.format.TimeFormatter;
import de.mirorix.format.TimeFormatter.DurationFormat;
import de.mirorix.format.WeatherFormatter2;
import de.mirorix.objects.Weather;

import static org.junit.Assert.assertEquals;

/** Unit, navigation, compass, measure, duration and weather texts. */
@RunWith(RobolectricTestRunner.class)
public class FormattersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is constructed, before german runs, so restoreLocale can put
     * back the locale other tests expect.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void german() {
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void unitTextsPickSingularOnlyForMagnitudeOne() {
        // The singular is chosen by magnitude, so -1 still gives "Meile"; the number shown is the
        // string passed in, not the double.
        assertEquals("1 Meile", DistanceUnit.MILE.formatPlural(context, -1, "1"));
        assertEquals("0,96 Meilen", DistanceUnit.MILE.formatPlural(context, 0.96, "0,96"));
        assertEquals("1 Beaufort", DistanceUnit.BEAUFORT.formatPlural(context, 1, "1"));
        assertEquals("12 km", DistanceUnit.KILOMETER.formatValue(context, "12"));
        assertEquals("2,5", NumberFormatter.oneDecimalFormatter().format(Locale.GERMAN, 2.5));
        // 1.5 hours becomes "1:30"; 1.999 hours is 119.94 minutes, which rounds to 120 and carries
        // into "2:00".
        assertEquals("1:30", NumberFormatter.timeFormatter().format(Locale.GERMAN, 1.5));
        assertEquals("2:00", NumberFormatter.timeFormatter().format(Locale.GERMAN, 1.999));
    }

    @Test
    public void navigationTextSwitchesTemplateAtThresholds() {
        NavigationText meters = NavigationText.meterText();
        // 100 m still uses the "In ..." template and 101 m switches to "geradeaus, dann"; for feet
        // the switch lies between 328 and 329. The placeholder is left in the text.
        assertEquals("In 100 Metern {next_navigation_step}", meters.formatInstruction(context, 100, "100"));
        assertEquals("101 Meter geradeaus, dann {next_navigation_step}", meters.formatInstruction(context, 101, "101"));
        assertEquals("In 328 Fuß {next_navigation_step}", NavigationText.feetText().formatInstruction(context, 328, "328"));
        assertEquals("329 Fuß geradeaus, dann {next_navigation_step}", NavigationText.feetText().formatInstruction(context, 329, "329"));
        // A distance of exactly one kilometer is written out in words instead of as a number.
        assertEquals("Einen Kilometer geradeaus, dann {next_navigation_step}", NavigationText.kilometerText().formatInstruction(context, 1, "1"));
        assertEquals("1,01 Meilen geradeaus, dann {next_navigation_step}", NavigationText.mileText().formatInstruction(context, 1.01, "1,01"));
        assertEquals("", NavigationText.emptyText().formatInstruction(context, 5, "5"));
    }

    @Test
    public void compassNamesUseLocalizedLetters() {
        CompassFormatter compass = CompassFormatter.create(context);
        // East appears as the German letter O: 100 degrees gives "O", 340 gives "N" and 202 gives
        // "SW".
        assertEquals("O", compass.bearingName(100));
        assertEquals("N", compass.bearingName(340));
        assertEquals("SW", compass.bearingName(202));
        assertEquals("NO", compass.translateLetters("NxE"));
        // A blank input gives an empty name.
        assertEquals("", compass.translateLetters(" "));
        // Latitude 0 counts as north, while a longitude just below 0 is already west.
        assertEquals("N", compass.latitudeName(0));
        assertEquals("W", compass.longitudeName(-0.1));
    }

    @Test
    public void measuresFollowTheUnitSystemChosenInSettings() {
        MeasureFormatter metric = MeasureFormatter.create(context);
        // The metric formatter uses a thousands point, for a single value as well as for both ends
        // of a range.
        assertEquals("1.200 m", metric.formatAltitude(1200));
        assertEquals("1.000 - 2.000 m", metric.formatRange(1000, 2000));
        assertEquals("35 cm", metric.formatDepth(35));
        assertEquals("2,5 mm", metric.formatRainfall(2.5f));

        AppPreferences.units().setMeasurementUnitSystem(MeasurementUnitSystem.IMPERIAL);
        MeasureFormatter imperial = MeasureFormatter.create(context);
        // 1200 m is 1200 / 0.3048 = 3937 ft once imperial units are chosen; 25.4 mm of rain
        // becomes "1 in".
        assertEquals("3.937 ft", imperial.formatAltitude(1200));
        assertEquals("in", imperial.formatDepthUnit());
        assertEquals("1 in", imperial.formatRainfall(25.4f));
    }

    @Test
    public void durationsInEachLayout() {
        TimeFormatter time = TimeFormatter.create(context);
        assertEquals("1:30 h", time.formatDuration(DurationFormat.HH_MM_h, 1.5));
        assertEquals("2 h", time.formatDuration(DurationFormat.HH_MM_h, 2));
        // Below one hour only minutes are shown: 0.7 hours is "42 min", and 0 gives "".
        assertEquals("42 min", time.formatDuration(DurationFormat.HH_MM_h, 0.7));
        assertEquals("", time.formatDuration(DurationFormat.HH_MM_h, 0));
        // This layout pads hours and minutes to two digits: 1.25 hours becomes "01:15".
        assertEquals("01:15 h:m", time.formatDuration(DurationFormat.HH_MM_h_m, 1.25));
        assertEquals("24 min", time.formatDuration(DurationFormat.HH_h_MM_min, 0.4));
        assertEquals("1 h 30 min", time.formatDuration(DurationFormat.HH_h_MM_min, 1.5));
        assertEquals("2 Stunden 5 Minuten", time.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, 2 + 5 / 60.0));
        // MM_SS_min reads the value as minutes and shows seconds after the colon; 1.999 minutes
        // rounds up to "2:00".
        assertEquals("1:30 min", time.formatDuration(DurationFormat.MM_SS_min, 1.5));
        assertEquals("2:00 min", time.formatDuration(DurationFormat.MM_SS_min, 1.999));
        // formatDuration gives "" for this layout, while formatSeconds below fills it.
        assertEquals("", time.formatDuration(DurationFormat.HH_MM_SS_h_m, 1));
        // 3725 s is 1 h 2 min 5 s; 150 s stays below an hour and drops the hours part; 90000 s is
        // 25 hours, so the hours do not wrap at 24.
        assertEquals("1:02:05 h", time.formatSeconds(DurationFormat.HH_MM_SS_h_m, 3725));
        assertEquals("2:30 min", time.formatSeconds(DurationFormat.HH_MM_SS_h_m, 150));
        assertEquals("25 : 00 : 00 h:m:s", time.formatSeconds(DurationFormat.HH_MM_SS_h_m_s, 90000));
        // Unlike HH_MM_h, the written-out layout shows zero as "0 Minuten".
        assertEquals("0 Minuten", time.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, 0));
    }

    @Test
    public void weatherValues() {
        WeatherFormatter2 formatter = WeatherFormatter2.create(context);
        Weather weather = new Gson().fromJson("{\"forecast\":\"sonnig\",\"maxTemperature\":25,\"minTemperature\":-3}", Weather.class);
        // The forecast comes first, then a line with maximum and minimum temperature; an empty
        // Weather leaves only the separator, and null gives a message.
        assertEquals("sonnig\n25 °C / -3 °C", formatter.formatWeather(weather));
        assertEquals(" / ", formatter.formatWeather(new Weather()));
        assertEquals("Keine Wetterinformationen verfügbar", formatter.formatWeather(null));
        assertEquals("Nordosten (NO)", formatter.formatWindDirection(45));
        // Zero rainfall and zero snow depth show a dash before the unit, and altitude -1 shows "k.
        // A.".
        assertEquals("- mm", formatter.formatRainfall(0));
        assertEquals("k. A.", formatter.formatAltitudeOrNone(-1));
        assertEquals("- cm", formatter.formatSnowDepth(0));
    }
}
