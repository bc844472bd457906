/*
 * Checks each location against a fixed set of stations and posts a notification the first time a
 * station is within the radius. The reached set lasts across calls, so a station already notified
 * stays silent for this alert's lifetime, even if the user leaves and comes back.
 */
package de.mirorix.location;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.framework.NotificationFactory;
import de.mirorix.objects.TourOrPoi;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells the user with a notification when a location comes within 100 m of one of the POIs with
 * an audio or video comment (an audio station); each station once.
 */
public class AudioStationAlert {
    private static final float RADIUS_M = 100;

    private final Set<TourOrPoi> stations;
    private final Set<String> reached = new HashSet<String>();
    private int icon = R.drawable.icon_notification;

    public AudioStationAlert(Set<TourOrPoi> stations) {
        this.stations = stations;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void onLocationUpdated(Context context, Location location) {
        for (TourOrPoi station : stations) {
            // distanceBetween writes the distance in metres into element 0.
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), station.getLatitude(),
                    station.getLongitude(), distance);
            // add returns false for an id seen before. So with fixes at 80 m and then 50 m from
            // one station, only the first notifies. Ids decide this, not the objects, and the id's
            // hash code is also the notification id.
            if (distance[0] <= RADIUS_M && reached.add(station.getId())) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                        station.getId().hashCode(), NotificationFactory.createNotification(context, icon)
                                .setContentTitle(context.getString(R.string.Audiostation_erreicht))
                                .setContentText(station.getTitle()).build());
            }
        }
    }
}
