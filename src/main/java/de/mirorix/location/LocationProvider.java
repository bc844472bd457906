/*
 * One application-wide LocationProvider receives system location updates, passes them to its
 * listeners and remembers the latest fix. The first listener added starts updates from every
 * enabled provider, and removing the last one stops them, so the system is asked only while
 * someone listens. getLastKnownLocation merges the fix received here with the system's cached
 * ones. Listeners hear of a loss only when no provider is enabled any more. All callbacks arrive
 * on the main thread.
 */
package de.mirorix.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import de.mirorix.application.MyApplication;

/**
 * The device's location for the whole app: the last fix, and updates for the listeners added.
 * Updates run only while a listener is added and location access is granted.
 */
public class LocationProvider implements android.location.LocationListener {

    /**
     * Told of each new fix, and when the providers are gone (with the last fix known).
     */
    public interface LocationListener {
        void onLocationUpdated(Location location);

        void onLocationLost(Location lastLocation);
    }

    private static LocationProvider instance;

    /**
     * The application object this instance was made for; getInstance compares it.
     */
    private final MyApplication application = MyApplication.getInstance();
    /**
     * Copy-on-write, so listeners may add or remove themselves from inside a callback while the
     * loop runs.
     */
    private final Set<LocationListener> listeners = new CopyOnWriteArraySet<>();
    private Location lastLocation;

    public static void init() {
        getInstance();
    }

    public static synchronized LocationProvider getInstance() {
        // A new provider is made when the application object has changed, so no instance outlives
        // the application it was built on.
        if (instance == null || instance.application != MyApplication.getInstance()) {
            instance = new LocationProvider();
        }
        return instance;
    }

    public void addListener(LocationListener listener) {
        // Only the step from zero listeners to one requests updates, and later listeners share
        // them. Without the fine location permission nothing is requested.
        if (listeners.add(listener) && listeners.size() == 1 && isGranted()) {
            LocationManager manager = getManager();
            for (String provider : manager.getProviders(true)) {
                // At most one update every 5000 ms and only after 10 m of movement, delivered on
                // the main looper.
                manager.requestLocationUpdates(provider, 5000, 10, this, Looper.getMainLooper());
            }
        }
    }

    public void removeListener(LocationListener listener) {
        // Removing a listener that was never added does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            getManager().removeUpdates(this);
        }
    }

    public boolean hasLastKnownLocation() {
        return getLastKnownLocation() != null;
    }

    /**
     * The newest fix known: the last update received, or the system's last known location.
     */
    public Location getLastKnownLocation() {
        Location best = lastLocation;
        if (isGranted()) {
            LocationManager manager = getManager();
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix by time wins: a received fix at time 1000 and a cached GPS fix at
                // 2000 give the GPS fix. Without permission only the received fix counts, and that
                // may be null.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return best;
    }

    public Location getLastLocation() {
        return getLastKnownLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        for (LocationListener listener : listeners) {
            listener.onLocationUpdated(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // One provider turned off while another is still enabled is not a loss.
        if (getManager().getProviders(true).isEmpty()) {
            for (LocationListener listener : listeners) {
                listener.onLocationLost(lastLocation);
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private static boolean isGranted() {
        return MyApplication.getInstance().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static LocationManager getManager() {
        return (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }
}
