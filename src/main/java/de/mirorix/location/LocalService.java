/*
 * A bound service that listens to LocationProvider from its first bind until it is destroyed, and
 * passes every fix to each AudioStationAlert added. The service itself is the Context the alerts
 * use to post their notifications.
 */
package de.mirorix.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the device's location (LocationProvider) while bound and hands each fix to the audio
 * station alerts added.
 */
public class LocalService extends Service implements LocationProvider.LocationListener {

    /**
     * Gives in-process clients the service object itself.
     */
    public class LocalBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * The set ignores an alert added twice. Being copy-on-write, it lets alerts be added from the
     * binding side while a fix is being passed on.
     */
    private final Set<AudioStationAlert> alerts = new CopyOnWriteArraySet<AudioStationAlert>();

    @Override
    public IBinder onBind(Intent intent) {
        // Registering again is harmless, since the provider keeps its listeners in a set.
        LocationProvider.getInstance().addListener(this);
        return binder;
    }

    public void addAlert(AudioStationAlert alert) {
        alerts.add(alert);
    }

    @Override
    public void onLocationUpdated(Location location) {
        for (AudioStationAlert alert : alerts) {
            alert.onLocationUpdated(this, location);
        }
    }

    @Override
    public void onLocationLost(Location lastLocation) {
    }

    @Override
    public void onDestroy() {
        // Stops the provider's updates when this was its last listener.
        LocationProvider.getInstance().removeListener(this);
        super.onDestroy();
    }
}
