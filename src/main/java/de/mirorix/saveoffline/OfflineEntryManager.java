/*
 * Gives each caller a handle on one shared database, reference-counted by RefCountedDatabase under
 * a caller key unique to each instance. open must be called before queries and close after them.
 * Every method checks getDatabase for null and then does nothing or returns an empty result. The
 * table's key is type plus id, so adding the same pair again replaces the row.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.RefCountedDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries saved offline, map areas ("map") and tours or POIs ("ooi"), in a SQLite database
 * shared by all managers: each one uses it between open and close.
 */
public class OfflineEntryManager {
    /**
     * Static, so all managers on all screens share one instance and its count of callers.
     */
    private static final EntryDatabase database = new EntryDatabase();

    private final String caller;

    public OfflineEntryManager(Context context) {
        // The key combines the context's class with this instance's identity hash, so two managers
        // from the same screen still count as separate callers.
        caller = context.getClass().getName() + "@" + System.identityHashCode(this);
    }

    public void open() {
        database.addCaller(caller);
    }

    public void close() {
        database.removeCaller(caller);
    }

    /**
     * The number of entries by type; a type without entries is left out.
     */
    public Map<String, Integer> getEntryCounts() {
        Map<String, Integer> counts = new HashMap<>();
        SQLiteDatabase db = database.getDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT type, COUNT(*) FROM entries GROUP BY type", null);
            try {
                while (cursor.moveToNext()) {
                    counts.put(cursor.getString(0), cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
        }
        return counts;
    }

    /**
     * Records the entry (or renames it when it is there already).
     */
    public void addEntry(String type, String id, String title) {
        SQLiteDatabase db = database.getDatabase();
        if (db != null) {
            // The (type, id) primary key makes INSERT OR REPLACE overwrite an existing row instead
            // of adding a duplicate. Values are bound as parameters, not joined into the SQL.
            db.execSQL("INSERT OR REPLACE INTO entries (type, id, title) VALUES (?, ?, ?)", new Object[] { type, id, title });
        }
    }

    /**
     * The titles of the entries of the type, in alphabetical order.
     */
    public List<String> getTitles(String type) {
        List<String> titles = new ArrayList<>();
        SQLiteDatabase db = database.getDatabase();
        if (db != null) {
            // In SQLite, NULL titles sort before all others in ascending ORDER BY.
            Cursor cursor = db.rawQuery("SELECT title FROM entries WHERE type = ? ORDER BY title", new String[] { type });
            try {
                while (cursor.moveToNext()) {
                    titles.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return titles;
    }

    /**
     * Supplies the file name, location, schema and journal settings that RefCountedDatabase uses
     * to open the shared database.
     */
    private static class EntryDatabase extends RefCountedDatabase {
        private static final String NAME = "offline_entries.db";

        @Override
        protected int getSchemaVersion() {
            return 1;
        }

        @Override
        protected File getDatabaseDirectory() {
            // The file goes in the app's standard databases directory, which mkdirs creates if
            // needed before it is opened.
            File directory = MyApplication.getInstance().getDatabasePath(NAME).getParentFile();
            directory.mkdirs();
            return directory;
        }

        @Override
        protected String getDatabaseName() {
            return NAME;
        }

        @Override
        protected String getJournalName() {
            return NAME + "-journal";
        }

        @Override
        protected void upgradeSchema(SQLiteDatabase db) {
            // IF NOT EXISTS lets this statement run again without failing on a table that already
            // exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS entries (type TEXT NOT NULL, id TEXT NOT NULL, title TEXT, PRIMARY KEY (type, id))");
        }

        @Override
        protected boolean useWriteAheadLogging() {
            return false;
        }
    }
}
