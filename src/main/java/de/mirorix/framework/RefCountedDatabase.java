/*
 * Shares one SQLiteDatabase among named callers, opening it lazily on getDatabase and closing it
 * when the caller list becomes empty. Subclasses supply the directory, file and journal names,
 * schema version, upgrade step and write-ahead-logging choice. A failed open deletes the files so
 * the next open starts empty; a failed upgrade only closes. Public methods are synchronized on the
 * instance.
 */
package de.mirorix.framework;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import de.mirorix.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class RefCountedDatabase {
    private SQLiteDatabase database;

    /**
     * Caller names, each stored at most once, so adding a name twice counts once.
     */
    private List<String> callers = new ArrayList<>();

    protected RefCountedDatabase() {

    }

    public synchronized void addCaller(String caller) {
        if (!callers.contains(caller)) {
            callers.add(caller);
            AppLog.debug(getClass(), "added caller " + caller + ", current callers: " + callers.size());
        }
    }

    public synchronized void removeCaller(String caller) {
        if (callers.contains(caller)) {
            callers.remove(caller);
            AppLog.debug(getClass(), "removed caller " + caller + ", current callers: " + callers.size());
        }

        // Runs even for an unknown name: removing a never-added caller while the list is empty
        // closes an open database.
        if (callers.size() == 0) {
            AppLog.debug(getClass(), "no caller remaining -> closing database");
            close();
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        // No caller is required; a database opened here stays open until a removeCaller leaves the
        // list empty.
        if (database == null) {
            open();
        }

        // Null when there is no directory, opening failed, or a failed upgrade closed the
        // database.
        return database != null && database.isOpen() ? database : null;
    }

    @SuppressLint("InlinedApi")
    private void open() {
        String databasePath = null;
        File databaseDir = getDatabaseDirectory();
        if (databaseDir != null) {
            databasePath = databaseDir.getAbsolutePath() + File.separator + getDatabaseName();
        }

        if (databasePath != null) {
            AppLog.debug(getClass(), "Using database on path: " + databasePath);
            int databaseFlags = SQLiteDatabase.CREATE_IF_NECESSARY;
            try {
                // From API 16 the flag is passed at open; older versions enable write-ahead
                // logging after opening.
                if (useWriteAheadLogging() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    databaseFlags |= SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING;
                }

                database = SQLiteDatabase.openDatabase(databasePath, null, databaseFlags);

                if (useWriteAheadLogging() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    database.enableWriteAheadLogging();
                }

                upgradeIfNeeded();
            } catch (SQLiteException e) {
                // Closing and deleting the files means the next getDatabase creates a new database
                // at user version 0, which then runs upgradeSchema up to the current schema
                // version.
                e.printStackTrace();
                close();
                deleteDatabaseFiles(databasePath);
                AppLog.error(getClass(), "Database couldn't be opened");
            }
        }
    }

    private void upgradeIfNeeded() {
        if (database != null) {
            AppLog.info(getClass(), "Database has version " + database.getVersion());
            // Any mismatch triggers an upgrade; stored 3 with schema 4 calls upgradeSchema once,
            // then sets 4.
            if (database.getVersion() != getSchemaVersion()) {
                AppLog.info(getClass(), "Updating database to version " + getSchemaVersion());
                // Upgrade exceptions are caught here and never reach the delete branch in open.
                // The database is closed, so none is handed out with the old schema, and the
                // version stays unchanged, so the upgrade is retried on the next open.
                try {
                    upgradeSchema(database);
                    // Set only after upgradeSchema returned without throwing.
                    database.setVersion(getSchemaVersion());
                    AppLog.info(getClass(), "Database updated to " + database.getVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                    close();
                }
            }
        }
    }

    private void close() {
        if (database != null) {
            database.close();
            database = null;

        }
    }

    private void deleteDatabaseFiles(String databasePath) {
        File databaseFile = new File(databasePath);
        if (databaseFile.exists()) {
            databaseFile.delete();
        }

        // The journal path comes from replacing the database name in the full path: directory /d,
        // name a.db and journal a.db-journal give /d/a.db-journal.
        File journalFile = new File(databasePath.replace(getDatabaseName(), getJournalName()));
        if (journalFile.exists()) {
            journalFile.delete();
        }
    }

    protected abstract int getSchemaVersion();

    protected abstract File getDatabaseDirectory();

    protected abstract String getDatabaseName();

    protected abstract String getJournalName();

    /**
     * Called with the open database inside upgradeIfNeeded, which catches anything it throws.
     */
    protected abstract void upgradeSchema(SQLiteDatabase db);

    protected abstract boolean useWriteAheadLogging();
}
