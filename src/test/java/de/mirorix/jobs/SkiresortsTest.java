/*
 * Drives the ski resort screens under Robolectric with every AsyncTask held on a paused executor,
 * so each test decides when background loads run and can check a screen before and after them. One
 * test walks from a region tap through the resort list to a resort's lifts-and-slopes tab. Another
 * checks that the last-update value kept under CATEGORY_IDS changes on the first open and holds on
 * a second. The third sends search intents to an open screen. runTasks is the only way queued
 * tasks advance, and each built activity needs it before its loaded content can be checked.
 */
package de.mirorix.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.list;
import static de.mirorix.jobs.Host.texts;
import static de.mirorix.jobs.Host.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.RegionType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The ski regions, their resorts, the daily update and the search, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SkiresortsTest {
    /** The leaf ids of the stand-in's ski resort category tree. */
    private static final String CATEGORY_IDS = "c-ski-alpin,c-ski-langlauf";

    @Rule
    public final Host server = new Host();

    /**
     * A new executor for each test, since JUnit builds a fresh test instance per test method, so
     * tasks left queued by one test never reach the next.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();

    @Before
    public void pauseTasks() {
        // Installed before any activity is built, so tasks started during setup are already held
        // on this executor until runTasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @Test
    public void regionTappedOnceCategoryIdsAreLoadedListsItsResorts() {
        SkiresortActivity skiresorts = Robolectric.buildActivity(SkiresortActivity.class).setup().get();
        // The first tap comes while the category ids are still loading, before any task has run,
        // and must start nothing.
        tapRegion(skiresorts, RegionType.STUBAI);
        assertNull(shadowOf(skiresorts).getNextStartedActivity());

        runTasks();
        // Once the load has run, the same tap opens the resort list and passes the ids as the
        // categoryIds extra.
        tapRegion(skiresorts, RegionType.STUBAI);
        Intent results = shadowOf(skiresorts).getNextStartedActivity();
        assertEquals(CATEGORY_IDS, results.getStringExtra("categoryIds"));
        // The list screen is built from that intent and needs its own tasks run before its two
        // rows appear.
        DetailListTabActivity resorts = Robolectric.buildActivity(DetailListTabActivity.class, results).setup().get();
        runTasks();
        ListView list = list(resorts);
        assertEquals(2, list.getCount());
        assertEquals("Stubaier Gletscher", list.getItemAtPosition(0));
        assertEquals("Schlick 2000", list.getItemAtPosition(1));

        // Clicks row 1, Schlick 2000, passing its view with position and id both 1; the details
        // intent that follows carries that resort's Ooi, whose id is s303.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent details = shadowOf(resorts).getNextStartedActivity();
        assertEquals(DetailsTabActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("s303", ((Ooi) details.getSerializableExtra("ooi")).getId());

        DetailsTabActivity resort = Robolectric.buildActivity(DetailsTabActivity.class, details).setup().get();
        runTasks();
        // After the tab click only idle is called, so anything still queued on the executor stays
        // unrun while the tab's texts are read.
        withText(resort, "Lifte Pisten").performClick();
        idle();
        assertEquals("[Lifte: 5 von 6, Pisten: 16.5 von 20.0 km]", texts(resort.findViewById(R.id.tab_content)).toString());
    }

    @Test
    public void updatesOncePerCalendarDay() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day back, stored as a string under CATEGORY_IDS
        // so the first open finds a last update from the day before.
        String yesterday = String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        MyApplication.getInstance().getSharedPreferences("category_updates", Context.MODE_PRIVATE).edit()
                .putString(CATEGORY_IDS, yesterday).commit();
        GeoGameRepository repository = GeoGameRepository.getInstance(MyApplication.getInstance());

        // The first open runs the update, so the stored value changes and resort s305 can then be
        // read from the repository's cache.
        open();
        String today = repository.getLastUpdate(CATEGORY_IDS);
        assertNotEquals(yesterday, today);
        assertNotNull(repository.getCached("s305"));

        // A second open on the same day must not update again, so the value stays the one the
        // first open wrote.
        open();
        assertEquals(today, repository.getLastUpdate(CATEGORY_IDS));
    }

    @Test
    public void searchOpensMatchesOrSaysKeinErgebnis() {
        ActivityController<SkiresortActivity> controller = open();

        // The query keeps its surrounding spaces; the screen is still expected to start an
        // activity with the two Stubai resorts s302 and s303 as objectIds.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " Stubai "));
        runTasks();
        assertArrayEquals(new String[] { "s302", "s303" },
                shadowOf(controller.get()).getNextStartedActivity().getStringArrayExtra("objectIds"));

        // A query that matches nothing starts no activity and shows an alert titled Kein Ergebnis
        // instead.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zugspitze"));
        runTasks();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("Kein Ergebnis", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** The screen as the start screen opens it, with its first load done. */
    private ActivityController<SkiresortActivity> open() {
        ActivityController<SkiresortActivity> controller = Robolectric.buildActivity(SkiresortActivity.class).setup();
        runTasks();
        return controller;
    }

    private void runTasks() {
        // Repeats because a finished task hands its result to the main thread, which can start
        // another task; the loop ends only once a pass leaves the executor with nothing queued.
        do {
            tasks.runAll();
            idle();
        } while (tasks.hasQueuedTasks());
    }

    private static void tapRegion(SkiresortActivity skiresorts, RegionType region) {
        ListView regions = list(skiresorts);
        // The row is found by the region's index in RegionType.getSkiRegions(), so this relies on
        // the list showing the ski regions in that order.
        int position = RegionType.getSkiRegions().indexOf(region);
        regions.performItemClick(regions.getAdapter().getView(position, null, regions), position, position);
    }
}
