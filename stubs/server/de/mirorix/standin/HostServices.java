/*
 * The host's part of bound services: Android creates a service when a screen binds to it, but
 * Robolectric hands a bound screen no service. This creates each service of the app's manifest
 * and lets binding to it connect to that instance, as on a device. Robolectric's media player
 * plays any file for 60 s.
 */
package de.mirorix.standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

public class HostServices {

    public static void bindAll(Application app) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Service service = Robolectric.setupService(type);
            Intent intent = new Intent(app, type);
            // onBind runs once here, before any screen binds, and with this intent rather than the
            // one the screen binds with.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                    service.onBind(intent));
        }
    }
}
