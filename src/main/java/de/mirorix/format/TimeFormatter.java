package de.mirorix.format;

import android.content.Context;

import com.common.units.UnitConverter;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.util.MathUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats durations in several fixed layouts. Most numbers use Locale.GERMANY, so the output does
 * not change with the device locale.
 */
public class TimeFormatter {
    private Context context;

    private TimeFormatter(Context context) {
        this.context = context;
    }

    public static TimeFormatter create(Context context) {
        return new TimeFormatter(context);
    }

    public String getCurrentDateTime() {
        long currentTime = System.currentTimeMillis();
        // Both the date and the time style follow the default locale.
        final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
        return df.format(new Date(currentTime));
    }

    /**
     * The value is in hours. Formats meant for seconds fall through to the default and give an
     * empty string.
     */
    public String formatDuration(DurationFormat format, double value) {
        switch (format) {
            case HH_MM_h_m:
                return formatHoursMinutesColon(value);

            case HH_h_MM_min:
                return formatHoursMinutesText(value);

            case HH_HOURS_MM_MINUTES:
                return formatHoursMinutesWords(value);

            case HH_MM_h:
                return formatHoursMinutesCompact(value);

            case MM_SS_min:
                return formatHoursMinutesFraction(value);

            default:
                return "";
        }
    }

    /**
     * Only the two seconds-based formats are handled here. Any other format gives an empty string.
     */
    public String formatSeconds(DurationFormat format, int seconds) {
        switch (format) {
            case HH_MM_SS_h_m:
                return formatHoursMinutesSecondsShort(seconds);

            case HH_MM_SS_h_m_s:
                return formatHmsColon(seconds);

            default:
                return "";
        }
    }

    /**
     * Formats durations in seconds to i.e. 10:20:30 h or 12:30 min
     * @param seconds the duration in seconds
     * @return the formatted duration string
     */
    private String formatHoursMinutesSecondsShort(int seconds) {
        // For non-negative input the seconds part is always 0 to 59.
        int s = MathUtils.roundToInt((float)seconds % 60.0f);
        int minutes = MathUtils.getMinutes(UnitConverter.getInstance().secondsToHours(seconds));
        int hours = MathUtils.getHours(UnitConverter.getInstance().secondsToHours(seconds));

        // From one hour up the layout is h:mm:ss h, for example 1:02:05 h. Below one hour it is
        // m:ss min, for example 2:05 min.
        if (hours > 0) {
            return String.format(Locale.GERMANY, "%d:%02d:%02d h", hours, minutes, s);
        } else {
            return String.format(Locale.GERMANY, "%d:%02d min", minutes, s);
        }
    }

    /**
     * Formats durations in seconds to h:m:s
     * @param seconds the duration in seconds
     * @return the formatted duration string
     */
    private String formatHmsColon(int seconds) {
        // Hours are not wrapped at 24. For example, 3725 s gives "1 : 02 : 05 h:m:s" and 90000 s
        // gives "25 : 00 : 00 h:m:s".
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = (seconds / 3600);
        return String.format(Locale.GERMANY, "%d : %02d : %02d h:m:s", h, m, s);
    }

    /**
     * Format duration in hours to h x m y min
     * @param duration the duration in hours
     * @return the formatted duration
     */
    private String formatHoursMinutesText(double duration) {
        // Zero gives "0 min"; 1.5 gives "1 h 30 min" and 0.4 gives "24 min".
        if (duration == 0.0d) {
            return "0 min";
        } else {
            int hours = MathUtils.getHours(duration);
            int minutes = MathUtils.getMinutes(duration);
            if (hours == 0) {
                return Integer.toString(minutes) + " min";
            } else {
                String s = Integer.toString(hours)	+ " h";
                if (minutes != 0) {
                    s = s + " " + Integer.toString(minutes) + " min";
                }
                return s;
            }
        }
    }

    /**
     * Format duration in hours to hh:mm h
     * @param duration the duration in hours
     * @return the formatted duration
     */
    private String formatHoursMinutesCompact(double duration) {
        // Zero gives an empty string here, unlike the text format, which gives "0 min".
        if (duration == 0.0d) {
            return "";
        } else {
            int hours = MathUtils.getHours(duration);
            int minutes = MathUtils.getMinutes(duration);
            if (hours == 0) {
                return Integer.toString(minutes) + " min";
            } else {
                String s = Integer.toString(hours);
                // Minutes are left out when they are zero, so the result is "2 h" rather than
                // "2:00 h".
                if (minutes != 0) {
                    s += String.format(Locale.GERMANY, ":%02d", minutes);
                }
                s += " h";
                return s;
            }
        }
    }

    /**
     * Format duration in hours to hh:mm h:m
     * @param duration the duration in hours
     * @return the formatted duration
     */
    private String formatHoursMinutesColon(double duration) {
        // Zero skips the MathUtils calls and always prints "00:00 h:m".
        int hours = duration == 0.0d ? 0 : MathUtils.getHours(duration);
        int minutes = duration == 0.0d ? 0 : MathUtils.getMinutes(duration);
        return String.format(Locale.GERMANY, "%02d:%02d h:m", hours, minutes);
    }

    /**
     * Format duration in hours to h:mm min
     * @param duration the duration in hours
     * @return the formatted duration
     */
    private String formatHoursMinutesFraction(double duration) {
        // Example: 1.5 h gives 1 hour plus 60 * 0.5 = 30 minutes, printed as "1:30 min".
        int hours = duration == 0.0d ? 0 : MathUtils.floorToInt(duration);
        double f = 60.0d * (duration - hours);
        int minutes = duration == 0.0d ? 0 : MathUtils.roundToInt(f);
        // A minute rounded up to 60 is carried into the hour.
        hours += minutes / 60;
        minutes %= 60;
        return String.format(Locale.GERMANY, "%01d:%02d min", hours, minutes);
    }

    /**
     * Format duration in hours to hours hour + minutes minute
     * @param duration the duration in hours
     * @return the formatted duration
     */
    private String formatHoursMinutesWords(double duration)
    {
        int hours = MathUtils.getHours(duration);
        int minutes = MathUtils.getMinutes(duration);
        String hoursString = "";
        String minutesString = "";
        if (hours == 0) {
            hoursString = "";
        } else if (hours == 1) {
            // The singular resource is used only for exactly one hour, and the same rule applies
            // to minutes.
            hoursString = Integer.toString(hours) + context.getString(R.string._Stunde_);
        } else {
            hoursString = Integer.toString(hours) + context.getString(R.string._Stunden_);
        }

        // Zero minutes are dropped only when hours are shown, so a zero duration still prints the
        // minute part.
        if (minutes == 0 && hours > 0) {
            minutesString = "";
        } else if (minutes == 1) {
            minutesString = Integer.toString(minutes) + context.getString(R.string._Minute);
        } else {
            minutesString = Integer.toString(minutes) + context.getString(R.string._Minuten);
        }

        if (hoursString.equals("") && minutesString.equals("")) {
            return null;
        } else {
            return hoursString + minutesString;
        }
    }

    /**
     * formatDuration handles five of these constants and formatSeconds handles the two HH_MM_SS
     * ones.
     */
    public enum DurationFormat {
        HH_MM_h,
        HH_MM_h_m,
        HH_h_MM_min,
        HH_HOURS_MM_MINUTES,
        HH_MM_SS_h_m,
        HH_MM_SS_h_m_s,
        MM_SS_min
    }
}
