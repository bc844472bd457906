package de.mirorix.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.activities.ShortcomingsDetectiveActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.application.ServerConfig;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.standin.ContentServer;
import de.mirorix.standin.HostServices;
import de.mirorix.views.MediaPlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

/** J14: the details of a tour or POI of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private static final String TOUR = "Über die Gramaialm zur Lamsenjochhütte";

    private ContentServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start();
        ServerConfig.setServerUrl(server.getUrl());
        app = RuntimeEnvironment.getApplication();
        HostServices.bindAll(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static DetailsTabActivity open(Intent intent) throws InterruptedException {
        DetailsTabActivity activity = Robolectric.buildActivity(DetailsTabActivity.class, intent).setup().get();
        waitFor(() -> activity.getDetail() != null);
        return activity;
    }

    private DetailsTabActivity open(String uri) throws InterruptedException {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri), app, DetailsTabActivity.class));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tourOpensFromItsLinkWithTabsTitleAndDetails() throws Exception {
        DetailsTabActivity activity = open("alpregio://tour/t100");

        assertEquals(TOUR, activity.getTitle().toString());
        LinearLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Karte\nDetails\nProfil\nBilder\nOffline\n", texts(tabs));
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String texts = texts(activity.findViewById(R.id.tab_content));
        assertTrue(texts, texts.contains("Dauer: 4:30 h") && texts.contains("Gefahrenstufe 2"));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Caches the object as "Alt", fetched age ms ago. */
    private void cache(String id, boolean skiResort, long age) {
        GeoGameRepository repository = GeoGameRepository.getInstance(app);
        DetailedTourOrPoi detail = (skiResort ? repository.getSkiResorts(id) : repository.getTours(id)).iterator().next();
        JsonObject json = new Gson().toJsonTree(detail).getAsJsonObject();
        json.addProperty("title", "Alt");
        json.addProperty("extractionTime", System.currentTimeMillis() - age);
        repository.store(new Gson().fromJson(json, DetailedTourOrPoi.class));
    }

    @Test
    public void updatePolicyComesFromTheExtraTheSkiResortDefaultAndTheNetwork() throws Exception {
        cache("t100", false, 0);
        assertEquals("Alt", open("alpregio://tour/t100").getTitle().toString());

        cache("t100", false, 0);
        Intent force = new Intent(Intent.ACTION_VIEW, Uri.parse("alpregio://tour/t100"), app, DetailsTabActivity.class)
                .putExtra("updatePolicy", "FORCE");
        assertEquals(TOUR, open(force).getTitle().toString());

        cache("s300", true, 2 * 60 * 60 * 1000L);
        assertEquals("Nordkette Innsbruck", open("alpregio://skiresort/s300").getTitle().toString());

        cache("t100", false, 0);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Alt", open(force).getTitle().toString());
    }

    @Test
    public void relatedObjectsKeepTheirOrderAndOnlyProtectedAreasStay() throws Exception {
        DetailedTourOrPoi detail = open("alpregio://tour/t100").getDetail();

        assertEquals("[p202, t110]", detail.getRelatedObjects().stream().map(TourOrPoi::getId).collect(toList()).toString());
        assertEquals("c500", detail.getConditionIds().get(0).getId());
        assertEquals("[Naturpark Karwendel]",
                detail.getProtectedAreas().stream().map(RegionDescription::getTitle).collect(toList()).toString());
    }

    @Test
    public void savedOfflineFromTheMoreMenuItOpensWithoutTheServer() throws Exception {
        DetailsTabActivity activity = open("alpregio://tour/t100");
        waitFor(() -> shadowOf(activity).getOptionsMenu() != null
                && shadowOf(activity).getOptionsMenu().findItem(R.id.more_menu_item).isVisible());
        shadowOf(activity).clickMenuItem(R.id.more_menu_item);
        Intent menuIntent = shadowOf(activity).getNextStartedActivity();
        GroupedMenuActivity menu = Robolectric.buildActivity(GroupedMenuActivity.class, menuIntent).setup().get();
        ViewGroup content = menu.findViewById(android.R.id.content);
        CheckBox saveOffline = (CheckBox) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Offline speichern", saveOffline.getText().toString());
        saveOffline.performClick();
        shadowOf(activity).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        waitFor(() -> activity.getDetail().isSavedOffline());
        assertTrue(activity.getDetail().isSavedOffline());

        server.stop();
        // the repository keeps the cache directory of the app it was first made for
        Field cacheDir = GeoGameRepository.class.getDeclaredField("cacheDir");
        cacheDir.setAccessible(true);
        assertTrue(new File((File) cacheDir.get(GeoGameRepository.getInstance(app)), "t100.json").delete());
        assertEquals(TOUR, open("alpregio://tour/t100").getTitle().toString());
    }

    @Test
    public void errorReportFromTheMoreMenuIsAboutTheTour() throws Exception {
        DetailsTabActivity activity = open("alpregio://tour/t100");
        waitFor(() -> shadowOf(activity).getOptionsMenu() != null
                && shadowOf(activity).getOptionsMenu().findItem(R.id.more_menu_item).isVisible());
        shadowOf(activity).clickMenuItem(R.id.more_menu_item);
        Intent menuIntent = shadowOf(activity).getNextStartedActivity();
        GroupedMenuActivity menu = Robolectric.buildActivity(GroupedMenuActivity.class, menuIntent).setup().get();
        entry(menu.findViewById(android.R.id.content), "Fehler melden").performClick();
        shadowOf(activity).receiveResult(menuIntent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());

        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShortcomingsDetectiveActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(TOUR, report.getStringExtra("relatedObjectTitle"));
    }

    private static CheckBox entry(View view, String title) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(title)) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = entry(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void audioCommentIsDownloadedThenPlaysAndSkips() throws Exception {
        DetailsTabActivity activity = open("alpregio://poi/p200");
        MediaPlayerView player = activity.findViewById(R.id.detailsMediaPlayer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SeekBar progress = (SeekBar) player.getChildAt(3);
        waitFor(() -> progress.getMax() == 60000);
        assertTrue(new File(app.getFilesDir(), "media/p200.wav").exists());
        player.getChildAt(1).performClick();
        player.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Pause", ((TextView) player.getChildAt(1)).getText().toString());
        assertTrue(progress.getProgress() >= 15000);
    }
}
