/*
 * Feeds accelerometer and orientation events to the tracker through Robolectric's sensor manager
 * and checks what the tracker reports to this test, which registers itself as the compass
 * listener. Heading changes land in heading and alignment changes are logged in events in arrival
 * order. The later steps check that sensor events keep reaching the tracker until its last
 * listener leaves.
 */
package de.mirorix.jobs;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

import de.mirorix.tools.CompassListener;
import de.mirorix.tools.OrientationTracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The compass heading from sensor events. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTrackerTest implements CompassListener {
    private final List<String> events = new ArrayList<>();
    private float heading;

    public void onNotAligned() { events.add("not aligned"); }
    public void onAligned() { events.add("aligned"); }
    public void onHeadingChanged(float azimuth) { heading = azimuth; }

    /**
     * TYPE_ORIENTATION is deprecated in Android, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void reportsHeadingAndAlignment() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(accelerometer);
        sensors.addSensor(orientation);

        OrientationTracker tracker = new OrientationTracker(context);
        tracker.addListener(this);
        // A single accelerometer event is enough to produce a heading, which is expected to be 135
        // degrees for these values.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{-1, 1, 0}).build());
        assertEquals(135f, heading, 0.01f);
        // The two orientation events differ only in their third value; the first is reported as
        // aligned and the second as not aligned.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{0, 10, 90}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{0, 10, 120}).build());
        assertEquals("[aligned, not aligned]", events.toString());

        // another listener leaving keeps the sensors for this one
        OrientationTrackerTest other = new OrientationTrackerTest();
        tracker.addListener(other);
        tracker.removeListener(other);
        // After the other listener has come and gone, this one still receives headings, now
        // expected at 75.96 for the new values.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{1, 0, 0}).build());
        assertEquals(75.96f, heading, 0.01f);

        // Once the last listener is removed, the same event changes nothing, so heading keeps its
        // previous value.
        tracker.removeListener(this);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{1, 0, 0}).build());
        assertEquals(75.96f, heading, 0.01f);
    }
}
