package de.mirorix.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.application.MyApplication;
import de.mirorix.application.ServerConfig;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.RegionType;
import de.mirorix.standin.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J17: the ski regions, their resorts, the daily update and the search, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SkiresortsTest {
    /** The leaf ids of the stand-in's ski resort category tree. */
    private static final String CATEGORY_IDS = "c-ski-alpin,c-ski-langlauf";

    private ContentServer server;
    private final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start();
        ServerConfig.setServerUrl(server.getUrl());
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void regionListsItsResorts() {
        SkiresortActivity skiresorts = open().get();
        tapRegion(skiresorts, RegionType.STUBAI);

        Intent results = shadowOf(skiresorts).getNextStartedActivity();
        DetailListTabActivity resorts = Robolectric.buildActivity(DetailListTabActivity.class, results).setup().get();
        runTasks();
        ListView list = list(resorts);
        assertEquals(2, list.getCount());
        assertEquals("Stubaier Gletscher", list.getItemAtPosition(0));
        assertEquals("Schlick 2000", list.getItemAtPosition(1));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent details = shadowOf(resorts).getNextStartedActivity();
        assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("s303", ((Ooi) details.getSerializableExtra("ooi")).getId());
    }

    @Test
    public void updatesOncePerCalendarDay() {
        String yesterday = String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        MyApplication.getInstance().getSharedPreferences("category_updates", Context.MODE_PRIVATE).edit()
                .putString(CATEGORY_IDS, yesterday).commit();
        GeoGameRepository repository = GeoGameRepository.getInstance(MyApplication.getInstance());

        open();
        String today = repository.getLastUpdate(CATEGORY_IDS);
        assertNotEquals(yesterday, today);
        assertNotNull(repository.getCached("s305"));

        open();
        assertEquals(today, repository.getLastUpdate(CATEGORY_IDS));
    }

    @Test
    public void searchOpensMatchesOrSaysKeinErgebnis() {
        ActivityController<SkiresortActivity> controller = open();

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " Stubai "));
        runTasks();
        assertArrayEquals(new String[] { "s302", "s303" },
                shadowOf(controller.get()).getNextStartedActivity().getStringArrayExtra("objectIds"));

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zugspitze"));
        runTasks();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("Kein Ergebnis", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void tapsAreIgnoredUntilCategoryIdsAreLoaded() {
        SkiresortActivity skiresorts = Robolectric.buildActivity(SkiresortActivity.class).setup().get();

        tapRegion(skiresorts, RegionType.INNSBRUCK);
        assertNull(shadowOf(skiresorts).getNextStartedActivity());

        runTasks();
        tapRegion(skiresorts, RegionType.INNSBRUCK);
        assertEquals(CATEGORY_IDS, shadowOf(skiresorts).getNextStartedActivity().getStringExtra("categoryIds"));
    }

    /** The screen as the start screen opens it, with its first load done. */
    private ActivityController<SkiresortActivity> open() {
        ActivityController<SkiresortActivity> controller = Robolectric.buildActivity(SkiresortActivity.class).setup();
        runTasks();
        return controller;
    }

    private void runTasks() {
        do {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.hasQueuedTasks());
    }

    private static void tapRegion(SkiresortActivity skiresorts, RegionType region) {
        ListView regions = list(skiresorts);
        int position = RegionType.getSkiRegions().indexOf(region);
        regions.performItemClick(regions.getAdapter().getView(position, null, regions), position, position);
    }

    private static ListView list(android.app.Activity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
