/*
 * Exercises the weather favorites screen with its AsyncTasks running for real on the thread pool
 * rather than paused, so the tests wait with settle instead of stepping tasks by hand. The running
 * counter links the executor installed in start with settle: each submitted task adds one and
 * subtracts one when it ends, and settle loops until it is zero and the main looper is idle. add
 * goes through the menu item and the input dialog as a user would. Most checks then read the
 * list's texts or the favorites CategoryStore has saved. The last test calls
 * WeatherFavorite.hasValidObjectId directly, with last known locations placed by latitude offsets.
 */
package de.mirorix.jobs;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.activities.WeatherDetailsPagerActivity;
import de.mirorix.activities.WeatherFavoritesActivity;
import de.mirorix.api.CategoryStore;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.WeatherFavorite;
import de.mirorix.standin.PlainMapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.texts;
import static de.mirorix.jobs.Host.withText;
import static org.robolectric.Shadows.shadowOf;

/** Weather favorites, on the stand-in server and the geocoder stand-in's places. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFavoritesTest {
    @Rule
    public final Host server = new Host();

    /**
     * Tasks handed to the pool and not yet finished; atomic because pool threads change it while
     * the test thread reads it.
     */
    private final AtomicInteger running = new AtomicInteger();
    private WeatherFavoritesActivity activity;

    @Before
    public void start() throws Exception {
        // the tasks run on the pool's threads as ever, counted so that settle knows when they are done
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Counted before the task is queued on the pool, so settle can never see zero in the
            // gap between submitting a task and its start.
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                task.run();
                running.decrementAndGet();
            });
        });
        // Settled once after setup, so every test starts with the screen's first load finished.
        activity = Robolectric.buildActivity(WeatherFavoritesActivity.class).setup().get();
        settle();
    }

    @Test
    public void addedPlaceShowsWithItsWeatherAndOpensItsDetailsFromTheMap() throws Exception {
        add("Innsbruck");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // of two
        settle();
        // nearest tour t111 (Scharnitz), with the Scharnitz station's weather
        assertEquals("[Lokales Wetter, Keine Wetterinformationen verfügbar, Innsbruck, Bewölkt\n14 °C / 4 °C]",
                texts(activity.findViewById(R.id.list)).toString());

        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        settle();
        PlainMapView map = (PlainMapView) activity.findFragment("map").getView();
        assertEquals(1, map.getMarkers().size()); // the local weather has no location
        // One down and one up at the view's centre. With a single marker PlainMapView uses
        // fraction 0.5 on both axes, drawing it at 60 + 0.5 × (width − 120) = width / 2, and
        // likewise for height, so the up event lands within its 40-pixel tap radius.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherDetailsPagerActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("t111", details.getStringExtra("OBJECT_ID"));
    }

    @Test
    public void nearbyFallsBackToPoiWhenTheNearestTourIsFartherAndTheSameAddressAgainIsNotAdded() throws Exception {
        add("Hinterriß"); // tour t110 about 15 km away, beyond 10 km; POI p202 about 8 km
        // Index 1 is the place just added; index 0 is the local weather entry that also heads the
        // list in the other tests.
        WeatherFavorite added = CategoryStore.getInstance(activity).loadFavorites().get(1);
        assertEquals("p202", added.getObjectId());
        assertEquals("Schneefall", added.getWeather().getForecast());

        // The same name a second time is refused with a toast, so the store still holds two
        // favorites, the local one and the first Hinterriß.
        add("Hinterriß");
        assertEquals(activity.getString(R.string.Diese_Adresse_wurde_bereits_hinzugefügt_), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CategoryStore.getInstance(activity).loadFavorites().size());
    }

    @Test
    public void placeWithoutObjectsNearbyIsDroppedWithAMessage() throws Exception {
        // With no tour or POI near Wien the place is not kept: a toast says no weather data was
        // found, and only the local entry stays stored.
        add("Wien");
        assertEquals(activity.getString(R.string.Fuer_die_Adresse_konnten_keine_Wetterdaten_gefunden_werden),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, CategoryStore.getInstance(activity).loadFavorites().size());
    }

    @Test
    public void removedFavoritesLeaveListAndStore() throws Exception {
        add("Hinterriß");
        ViewGroup list = activity.findViewById(R.id.list);
        // Row 1 is the added place; row 0, the local weather, is all that remains afterwards.
        list.getChildAt(1).performLongClick();
        settle();
        withText(activity, "Löschen").performClick();
        settle();
        assertEquals("[Lokales Wetter, Keine Wetterinformationen verfügbar]", texts(list).toString());
        assertEquals(1, CategoryStore.getInstance(activity).loadFavorites().size());
    }

    @Test
    public void localFavoriteIsValidOnlyWithin250Metres() {
        // The check reads the device's last known GPS location, so the permission is granted
        // first.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WeatherFavorite local = WeatherFavorite.createLocal();
        local.setObjectId("t111");
        // The favorite's saved position; every Location built by at shares longitude 11.2642, so
        // only latitude differs.
        local.setLocation(at(47.3887, 1));
        LocationManager manager = (LocationManager) activity.getSystemService(MyApplication.LOCATION_SERVICE);
        // One degree of latitude is about 111,195 m, so 0.0018° ≈ 200 m lies inside the 250 m
        // limit and the 0.0027° ≈ 300 m below lies outside it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(47.3887 + 0.0018, 2)); // 200 m
        assertTrue(local.hasValidObjectId());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(47.3887 + 0.0027, 3)); // 300 m
        assertFalse(local.hasValidObjectId());
    }

    /** The user adds a place through the add item's dialog. */
    private void add(String place) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.add_menu_item);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) input.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(place);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Waits until the background tasks are done and the main thread has nothing left to do. */
    private void settle() throws InterruptedException {
        // Each pass lets the main looper run and then sleeps 20 ms to give pool threads time. It
        // loops while a task is still counted or the main looper has messages, so a task started
        // by another task's result is waited for too.
        do {
            idle();
            Thread.sleep(20);
        } while (running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static Location at(double latitude, long time) {
        // A GPS fix at the given latitude and longitude 11.2642, with its time set as given, in
        // milliseconds.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(11.2642);
        location.setTime(time);
        return location;
    }
}
