/*
 * Robolectric tests of SettingsActivity: settings kept across a reopen, offline entry counts and
 * their buttons, the offline directory size, sending the unit to a watch, and the offline mode
 * switch. Each test opens the screen through open, which runs setup and then idle so background
 * loads finish before any check. AsyncTasks run on the calling thread, so their results only need
 * the main looper to idle. Row texts are compared as one '|'-joined string, so contains and
 * endsWith match whole texts.
 */
package de.mirorix.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.Switch;

import com.belretro.display.MeasureFormatter;
import com.common.units.MeasurementUnitSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.MyApplication;
import de.mirorix.jobs.Host;
import de.mirorix.standin.Watch;
import de.mirorix.util.OfflineStatusReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void runTasksInTurn() {
        // background work runs when started, its result on the main looper's next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void disconnectWatch() {
        // The watch connection is static state; resetting it keeps a connected watch from leaking
        // into the next test.
        Watch.setConnected(false);
    }

    private static ActivityController<SettingsActivity> open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(MyApplication.getInstance(), SettingsActivity.class)).setup();
        // setup only starts the loads; idle lets their results reach the views.
        idle();
        return controller;
    }

    /** All texts of a SelectionButton, sub text and value included, each after a '|'. */
    private static String text(SettingsActivity settings, int id) {
        // The leading '|' lets contains("|x|") match the first text too: texts ["A", "B", ""] give
        // "|A|B|", and an empty last text makes the string end with '|'.
        return "|" + String.join("|", Host.texts(settings.findViewById(id)));
    }

    private static void chooseUnit(SettingsActivity settings, MeasurementUnitSystem unit) {
        // Clicking the row opens a list dialog whose items are in enum order, so the ordinal picks
        // the entry.
        settings.findViewById(R.id.settings_i18n_measurement_unit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(unit.ordinal());
    }

    @Test
    public void switchStaysSetAndImperialMakesFeet() {
        SettingsActivity settings = open().get();
        Switch sync = settings.findViewById(R.id.settings_sync_on_mobile_network);
        assertFalse(sync.isChecked());
        // Turns the switch on; the reopened screen must then read it back from storage.
        sync.performClick();
        chooseUnit(settings, MeasurementUnitSystem.IMPERIAL);
        idle();

        // A second activity instance reads the stored values afresh.
        SettingsActivity again = open().get();
        assertTrue(((Switch) again.findViewById(R.id.settings_sync_on_mobile_network)).isChecked());
        assertTrue(text(again, R.id.settings_i18n_measurement_unit).contains("|Imperial"));
        // The formatter reads the stored unit, so once imperial is chosen the altitude 1200 comes
        // out in feet.
        assertTrue(MeasureFormatter.create(again).formatAltitude(1200).endsWith(" ft"));
    }

    @Test
    public void entryCountsAndTheirButtons() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity settings = controller.get();
        // With no offline data the map row shows the empty-list text between separators.
        assertTrue(text(settings, R.id.settings_offline_entries_map_btn).contains("|Noch keine Einträge|"));
        settings.findViewById(R.id.settings_offline_entries_map_btn).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // With no map entries, confirming the question starts GMapActivity.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(GMapActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Rows are written straight into the database, past the app, so only the broadcast below
        // tells the screen to count again.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(settings.getDatabasePath("offline_entries.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        String[][] entries = { { "map", "m1", "Karwendel Nord" }, { "ooi", "1", "Hütte" }, { "ooi", "2", "Gipfel" }, { "ooi", "3", "See" } };
        for (String[] entry : entries) {
            ContentValues values = new ContentValues();
            values.put("type", entry[0]);
            values.put("id", entry[1]);
            values.put("title", entry[2]);
            db.insert("entries", null, values);
        }
        db.close();
        // The extra names ooi, yet both counts are checked afterwards, so the screen must recount
        // the map entries as well.
        settings.sendBroadcast(new Intent(OfflineStatusReceiver.ACTION_OFFLINE_ENTRY_CHANGED).putExtra("type", "ooi"));
        idle();
        // Singular for one entry, plural for three.
        assertTrue(text(settings, R.id.settings_offline_entries_map_btn).contains("|1 Eintrag|"));
        assertTrue(text(settings, R.id.settings_offline_entries_ooi_btn).contains("|3 Einträge|"));

        settings.findViewById(R.id.settings_offline_entries_ooi_btn).performClick();
        // With entries present, tapping the ooi row opens the list screen with the type as an
        // extra instead of asking a question.
        Intent list = shadowOf(settings).getNextStartedActivity();
        assertEquals("ooi", list.getStringExtra("type"));
        OfflineEntriesActivity entriesScreen = Robolectric.buildActivity(OfflineEntriesActivity.class, list).setup().get();
        idle();
        ListAdapter adapter = Host.list(entriesScreen).getAdapter();
        // Gipfel comes first although it was inserted second of the three, so the list does not
        // keep insertion order.
        assertEquals("Gipfel", adapter.getItem(0));
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void sizeIsShownAbove512000Bytes() throws Exception {
        // Files under files/offline count towards the size shown on the directory row.
        File offline = new File(MyApplication.getInstance().getFilesDir(), "offline");
        offline.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(offline, "a.json"), "rw")) {
            // setLength sets the size without writing data; 600000 bytes shows as 600 kB, so kB
            // here means 1000 bytes.
            file.setLength(600000);
            ActivityController<SettingsActivity> controller = open();
            assertTrue(text(controller.get(), R.id.settings_offline_directory_btn).endsWith("|600 kB"));

            // At exactly 512000 bytes the size is hidden and the row's last text is empty, so the
            // limit is strictly greater than 512000.
            file.setLength(512000);
            // Pausing and resuming makes the screen compute the size again without reopening it.
            controller.pause().resume();
            idle();
            assertTrue(text(controller.get(), R.id.settings_offline_directory_btn).endsWith("|"));
        }
    }

    @Test
    public void unitGoesToAConnectedWatchAndIsStoredOnlyWhenSent() {
        // Connected before opening, so the screen sees a connected watch from the start.
        Watch.setConnected(true);
        SettingsActivity settings = open().get();

        chooseUnit(settings, MeasurementUnitSystem.IMPERIAL);
        idle();
        // The unit is stored and also sent under /user_setting as the enum name.
        assertEquals(MeasurementUnitSystem.IMPERIAL, AppPreferences.units().getMeasurementUnitSystem());
        assertEquals("IMPERIAL", Watch.getReceived("/user_setting").getString("measurement_unit_system"));

        Watch.setConnected(false);
        // With the watch disconnected, the new choice cannot be sent.
        chooseUnit(settings, MeasurementUnitSystem.METRIC);
        idle();
        // No dialog stays open afterwards, while the stored unit and the row both keep the earlier
        // Imperial.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MeasurementUnitSystem.IMPERIAL, AppPreferences.units().getMeasurementUnitSystem());
        assertTrue(text(settings, R.id.settings_i18n_measurement_unit).contains("|Imperial"));
    }

    @Test
    public void offlineModeIsStoredAsOnlineModeInverted() {
        SettingsActivity settings = open().get();
        Switch offlineMode = settings.findViewById(R.id.settings_offline_mode_switch);
        assertFalse(offlineMode.isChecked());
        offlineMode.performClick();
        // The switch turned on means offline, stored as online mode false.
        assertFalse(AppPreferences.mapSettings().isOnlineMode());
    }
}
