/*
 * Adds a screen's audio station alert to LocalService once the binding is up, and tracks whether
 * the binding holds.
 */
package de.mirorix.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a screen (the context) to the LocalService and adds its audio station alert there.
 */
public class LocalServiceConnection implements ServiceConnection {
    private final AudioStationAlert alert;
    private boolean bound;

    public LocalServiceConnection(Context context, AudioStationAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ((LocalService.LocalBinder) binder).getService().addAlert(alert);
        // Every connect, including a reconnect after the service was lost, adds the alert again;
        // the service's set keeps only one.
        bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    public boolean isBound() {
        return bound;
    }
}
