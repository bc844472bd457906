package de.mirorix.tools;

import android.content.Context;

import com.common.sensor.SensorHelper;

import java.util.ArrayList;

/**
 * Tracks the device orientation to provide a compass heading for user orientation
 *
 */
public class OrientationTracker implements SensorHelper.SensorAccelerationListener, SensorHelper.SensorOrientationListener {

	private float sensorX;
	private float sensorY;
	private float azimuth = 0;

	private ArrayList<CompassListener> listeners = new ArrayList<>();
	private SensorHelper sensorHelper;

	/**
	 * Creates a new OrientationTracker
	 *
	 * @param context the context
	 */
	public OrientationTracker(Context context) {
		sensorHelper = new SensorHelper(context);
	}

	/**
	 * Add a {@link de.mirorix.tools.CompassListener} for orientation events
	 *
	 * @param listener the listener
	 */
	public void addListener(CompassListener listener) {
		// Duplicate listeners are ignored, but the sensors are registered again on every call.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		registerSensors();
	}

	/**
	 * Remove a {@link de.mirorix.tools.CompassListener} for orientation events
	 *
	 * @param listener the listener
	 */
	public void removeListener(CompassListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
		// The sensors stay registered while other listeners remain.
		if (listeners.isEmpty()) {
			unregisterSensors();
		}
	}

	@Override
	public void onAccelerationChanged(float x, float y) {
		// low-pass filter of the sensor values
		sensorX = (0.8f * sensorX) + ((1 - 0.8f) * x);
		sensorY = (0.8f * sensorY) + ((1 - 0.8f) * y);

		computeAzimuth();
	}

	@Override
	public void onOrientationChanged(int sensorType, float pitch, float roll) {
		// Aligned means a pitch magnitude under 30 degrees and a roll magnitude strictly between
		// 60 and 120 degrees.
		if (Math.abs(pitch) < 30.0f && Math.abs(roll) > 60 && Math.abs(roll) < 120) {
			notifyAligned();
		} else {
			notifyNotAligned();
		}
	}

	private void notifyAligned() {
		for (CompassListener listener : listeners) {
			listener.onAligned();
		}
	}

	private void notifyNotAligned() {
		for (CompassListener listener : listeners) {
			listener.onNotAligned();
		}
	}

	private void notifyHeadingChanged() {
		for (CompassListener listener : listeners) {
			listener.onHeadingChanged(azimuth);
		}
	}

	/**
	 * atan covers only half a circle, so for non-positive x the result is shifted by ±π. The
	 * output lies in -180..180 degrees. Example: x=-1 and y=1 give atan(-1) = -45°, plus 180 =
	 * 135°.
	 */
	private void computeAzimuth() {
		double azimuth = 0d;

		// Guards the division by sensorX. If both values are 0, the azimuth is 0.
		if (sensorX != 0) {
			azimuth = Math.atan(sensorY / sensorX);

			if (!(sensorX > 0)) {
				if (sensorY >= 0) {
					azimuth += Math.PI;
				} else {
					azimuth -= Math.PI;
				}
			}
		} else if (sensorY != 0) {
			azimuth = (sensorY > 0) ? Math.PI / 2 : -Math.PI / 2;
		}

		azimuth = Math.toDegrees(azimuth);
		this.azimuth = (float) azimuth;

		// Listeners are notified on every acceleration sample, even when the heading is unchanged.
		notifyHeadingChanged();
	}

	private void registerSensors() {
		sensorHelper.addAccelerationListener(this);
		sensorHelper.addOrientationListener(this);
	}

	private void unregisterSensors() {
		sensorHelper.removeOrientationListener(this);
		sensorHelper.removeAccelerationListener(this);
	}

}
