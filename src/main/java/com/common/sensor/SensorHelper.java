/*
 * This object is the single SensorEventListener for both kinds of sensor and passes each event on
 * to a copy of the matching listener list. Adding a listener registers for that sensor at the UI
 * rate straight away. Removing one unregisters everything and registers again only for the kinds
 * that still have listeners, so the sensors are released once both lists are empty.
 */
package com.common.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers with the device's sensors while listeners are attached and hands them the
 * accelerometer's x and y and the orientation sensor's pitch and roll.
 */
public class SensorHelper implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * No duplicates are kept: adding the same listener twice leaves one entry, so a single remove
     * detaches it.
     */
    private final List<SensorAccelerationListener> accelerationListeners = new ArrayList<>();
    private final List<SensorOrientationListener> orientationListeners = new ArrayList<>();

    public SensorHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void addAccelerationListener(SensorAccelerationListener listener) {
        if (!accelerationListeners.contains(listener)) {
            accelerationListeners.add(listener);
        }
        // Runs on every add, even when the listener was already present; on a device without the
        // sensor nothing is registered and the listener simply gets no events.
        register(Sensor.TYPE_ACCELEROMETER);
    }

    public void removeAccelerationListener(SensorAccelerationListener listener) {
        accelerationListeners.remove(listener);
        // The other kind may still have listeners, so registration is rebuilt instead of dropping
        // a single sensor.
        updateRegistration();
    }

    @SuppressWarnings("deprecation")
    public void addOrientationListener(SensorOrientationListener listener) {
        if (!orientationListeners.contains(listener)) {
            orientationListeners.add(listener);
        }
        register(Sensor.TYPE_ORIENTATION);
    }

    public void removeOrientationListener(SensorOrientationListener listener) {
        orientationListeners.remove(listener);
        updateRegistration();
    }

    private void register(int sensorType) {
        // getDefaultSensor returns null when the device has no sensor of this type, hence the
        // check.
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void updateRegistration() {
        // Drops this listener from every sensor before registering again only the ones still
        // needed.
        sensorManager.unregisterListener(this);
        if (!accelerationListeners.isEmpty()) {
            register(Sensor.TYPE_ACCELEROMETER);
        }
        if (!orientationListeners.isEmpty()) {
            register(Sensor.TYPE_ORIENTATION);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // Iterates over a copy, so a listener can remove itself or add another from inside its
            // callback without a ConcurrentModificationException.
            for (SensorAccelerationListener listener : new ArrayList<>(accelerationListeners)) {
                // values[0] and values[1] are the accelerations along the device's x and y axes;
                // the z value is not passed on.
                listener.onAccelerationChanged(event.values[0], event.values[1]);
            }
        } else if (type == Sensor.TYPE_ORIENTATION) {
            for (SensorOrientationListener listener : new ArrayList<>(orientationListeners)) {
                // For the orientation sensor, values[1] is the pitch and values[2] the roll; the
                // azimuth in values[0] is dropped, and the sensor type is passed along with them.
                listener.onOrientationChanged(type, event.values[1], event.values[2]);
            }
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface SensorAccelerationListener {
        void onAccelerationChanged(float x, float y);
    }

    public interface SensorOrientationListener {
        void onOrientationChanged(int sensorType, float pitch, float roll);
    }
}
