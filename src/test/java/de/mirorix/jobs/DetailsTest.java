/*
 * Opens tours, POIs and ski resorts through view intents with deep-link URIs and checks what
 * DetailsTabActivity loads and shows. The tests cover the title, related objects, tabs and detail
 * texts in the chosen units, the cache update policy, saving offline, error reports and the audio
 * player. open waits until the activity holds its detail, so every test starts from a loaded
 * screen. cache writes an older copy titled "Alt" into GeoGameRepository, so a test can tell a
 * cached object from a freshly fetched one by its title. More-menu actions are driven by opening
 * the menu, tapping an entry and handing its result back to the details.
 */
package de.mirorix.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.units.MeasurementUnitSystem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.activities.SettingsActivity;
import de.mirorix.activities.ShortcomingsDetectiveActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.application.AppPreferences;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.standin.HostServices;
import de.mirorix.views.MediaPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.more;
import static de.mirorix.jobs.Host.texts;
import static de.mirorix.jobs.Host.waitFor;
import static de.mirorix.jobs.Host.withText;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

/** The details of a tour or POI of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * The title the server returns for t100; finding it instead of "Alt" shows that the object was
     * fetched again.
     */
    private static final String TOUR = "Über die Gramaialm zur Lamsenjochhütte";

    @Rule
    public final Host server = new Host();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void bindServices() throws Exception {
        // Runs before each test, so the services are bound to the application before any details
        // screen is built.
        HostServices.bindAll(RuntimeEnvironment.getApplication());
    }

    private static DetailsTabActivity open(Intent intent) {
        DetailsTabActivity activity = Robolectric.buildActivity(DetailsTabActivity.class, intent).setup().get();
        // The detail arrives asynchronously; getDetail stays null until it is loaded.
        waitFor(() -> activity.getDetail() != null);
        return activity;
    }

    private DetailsTabActivity open(String uri) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri), app, DetailsTabActivity.class));
    }

    @Test
    public void tourOpensFromItsLinkWithTabsTitleDetailsAndRelatedObjects() throws Exception {
        // The imperial system makes the tour's length appear in miles on the Details tab.
        AppPreferences.units().setMeasurementUnitSystem(MeasurementUnitSystem.IMPERIAL);
        DetailsTabActivity activity = open("alpregio://tour/t100");

        assertEquals(TOUR, activity.getTitle().toString());
        DetailedTourOrPoi detail = activity.getDetail();
        // Related objects keep the server's order: POI p202 before tour t110.
        assertEquals("[p202, t110]", detail.getRelatedObjects().stream().map(TourOrPoi::getId).collect(toList()).toString());
        assertEquals("c500", detail.getConditionIds().get(0).getId());
        assertEquals("[Naturpark Karwendel]",
                detail.getProtectedAreas().stream().map(RegionDescription::getTitle).collect(toList()).toString());
        LinearLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("[Karte, Details, Profil, Bilder, Offline]", texts(tabs).toString());
        // Child 1 is the "Details" tab, following the tab order asserted just above.
        tabs.getChildAt(1).performClick();
        idle();
        String texts = texts(activity.findViewById(R.id.tab_content)).toString();
        assertTrue(texts, texts.contains("Dauer: 4:30 h") && texts.contains("Gefahrenstufe 2"));
        assertTrue(texts, texts.contains("Länge: 7.7 mi"));
    }

    /** Caches the object as "Alt", fetched age ms ago. */
    private void cache(String id, boolean skiResort, long age) {
        GeoGameRepository repository = GeoGameRepository.getInstance(app);
        // Takes the first object the repository returns for the id, as a tour or as a ski resort.
        DetailedTourOrPoi detail = (skiResort ? repository.getSkiResorts(id) : repository.getTours(id)).iterator().next();
        JsonObject json = new Gson().toJsonTree(detail).getAsJsonObject();
        json.addProperty("title", "Alt");
        // extractionTime is set to now minus age, so age 0 makes a fresh copy and 2 * 60 * 60 *
        // 1000 = 7,200,000 ms makes one two hours old.
        json.addProperty("extractionTime", System.currentTimeMillis() - age);
        repository.store(new Gson().fromJson(json, DetailedTourOrPoi.class));
    }

    @Test
    public void updatePolicyComesFromTheExtraTheSkiResortDefaultAndTheNetwork() throws Exception {
        cache("t100", false, 0);
        // Without an extra, a fresh cached tour is shown as cached.
        assertEquals("Alt", open("alpregio://tour/t100").getTitle().toString());

        cache("t100", false, 0);
        Intent force = new Intent(Intent.ACTION_VIEW, Uri.parse("alpregio://tour/t100"), app, DetailsTabActivity.class)
                .putExtra("updatePolicy", "FORCE");
        // The FORCE update policy fetches again even though the cached copy was just written.
        assertEquals(TOUR, open(force).getTitle().toString());

        cache("s300", true, 2 * 60 * 60 * 1000L);
        // A ski resort cached two hours ago is fetched again under its default policy, so the
        // server's name replaces "Alt".
        assertEquals("Nordkette Innsbruck", open("alpregio://skiresort/s300").getTitle().toString());

        cache("t100", false, 0);
        // With no active network even FORCE falls back to the cached copy.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Alt", open(force).getTitle().toString());
    }

    @Test
    public void savedOfflineFromTheMoreMenuItOpensWithoutTheServer() throws Exception {
        DetailsTabActivity activity = open("alpregio://tour/t100");
        GroupedMenuActivity menu = more(activity);
        ViewGroup content = menu.findViewById(android.R.id.content);
        // The checkbox is found by position: the first child of the first child of the menu's
        // first content child.
        CheckBox saveOffline = (CheckBox) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Offline speichern", saveOffline.getText().toString());
        saveOffline.performClick();
        // Robolectric does not deliver the menu's result by itself, so it is handed to the details
        // by hand.
        shadowOf(activity).receiveResult(menu.getIntent(), Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        waitFor(() -> activity.getDetail().isSavedOffline());
        // the settings screen counts it among the objects saved offline
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitFor(() -> texts(settings.findViewById(R.id.settings_offline_entries_ooi_btn)).contains("1 Eintrag"));

        server.stop();
        // With the server stopped and the cache file deleted, the tour can only open from its
        // offline copy.
        assertTrue(new File(app.getCacheDir(), "details/t100.json").delete());
        assertEquals(TOUR, open("alpregio://tour/t100").getTitle().toString());
    }

    @Test
    public void errorReportFromTheMoreMenuIsAboutTheTour() throws Exception {
        DetailsTabActivity activity = open("alpregio://tour/t100");
        GroupedMenuActivity menu = more(activity);
        withText(menu, "Fehler melden").performClick();
        shadowOf(activity).receiveResult(menu.getIntent(), Activity.RESULT_OK, shadowOf(menu).getResultIntent());

        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShortcomingsDetectiveActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(TOUR, report.getStringExtra("relatedObjectTitle"));
    }

    @Test
    public void audioCommentIsDownloadedThenPlaysAndSkips() throws Exception {
        DetailsTabActivity activity = open("alpregio://poi/p200");
        MediaPlayerView player = activity.findViewById(R.id.detailsMediaPlayer);
        // Opening the POI shows a dialog whose positive button starts the audio download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeekBar progress = (SeekBar) player.getChildAt(3);
        // A maximum of 60000 on the seek bar, 60 seconds in milliseconds, shows that the
        // downloaded audio has been loaded.
        waitFor(() -> progress.getMax() == 60000);
        assertTrue(new File(app.getFilesDir(), "media/p200.wav").exists());
        player.getChildAt(1).performClick();
        player.getChildAt(2).performClick();
        // Advances the main looper by one second of playback time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Pause", ((TextView) player.getChildAt(1)).getText().toString());
        // After one second of playback, a position of at least 15000 ms expects the tap on child 2
        // to have moved playback forward.
        assertTrue(progress.getProgress() >= 15000);
    }
}
