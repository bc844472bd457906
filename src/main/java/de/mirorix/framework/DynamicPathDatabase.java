/*
 * A RefCountedDatabase whose storage directory can change at runtime. It keeps one PathConnection
 * per absolute directory path and remembers which path each caller name attached under, so a
 * detach reaches the connection that caller joined even after the directory changed. Each
 * connection counts its own callers and opens and closes its own database; these overrides never
 * call the inherited caller list or database. All public methods are synchronized on this object.
 */
package de.mirorix.framework;

import android.database.sqlite.SQLiteDatabase;

import de.mirorix.util.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class DynamicPathDatabase extends RefCountedDatabase {
    /**
     * Absolute directory path to its connection; entries are only added, so a connection whose
     * last caller left stays here and reopens on its next getDatabase.
     */
    private Map<String, RefCountedDatabase> connections = new HashMap<>();
    /**
     * Caller name to the absolute path it attached under; each name is stored at most once.
     */
    private Map<String, String> attachedPaths = new HashMap<>();
    /**
     * Null means no directory: addCaller ignores callers and getDatabase returns null.
     */
    private File databaseDirectory;

    public DynamicPathDatabase(File databaseDirectory) {
        this.databaseDirectory = databaseDirectory;
    }

    @Override
    public synchronized void addCaller(String caller) {
        // Without a database directory the caller is ignored.
        if (databaseDirectory != null) {
            AppLog.info(getClass(), "DynamicPathDatabase: attach for " + caller + ", " + databaseDirectory.getAbsolutePath());
            // A caller that is already attached stays on its first path, even after
            // setDatabaseDirectory.
            if (!attachedPaths.containsKey(caller)) {
                AppLog.info(getClass(), "DynamicPathDatabase: attach(1) for " + caller + ", " + databaseDirectory.getAbsolutePath());
                attachedPaths.put(caller, databaseDirectory.getAbsolutePath());

                // Callers on the same directory share one connection: with "a" and "b" on one
                // path, removing "a" keeps it open and removing "b" closes it.
                RefCountedDatabase connection = connections.get(databaseDirectory.getAbsolutePath());
                if (connection == null) {
                    AppLog.info(getClass(), "DynamicPathDatabase: attach(2) creating connection for " + caller + ", " + databaseDirectory.getAbsolutePath());
                    connection = new PathConnection(databaseDirectory);
                    connections.put(databaseDirectory.getAbsolutePath(), connection);
                } else {
                    AppLog.info(getClass(), "DynamicPathDatabase: attach(2) using existing connection for " + caller + ", " + databaseDirectory.getAbsolutePath());
                }

                connection.addCaller(caller);
            }
        }
    }

    @Override
    public synchronized void removeCaller(String caller) {
        AppLog.info(getClass(), "DynamicPathDatabase: detach for " + caller);
        // An unknown or already detached caller is ignored, so no connection is closed for it.
        if (attachedPaths.containsKey(caller)) {
            AppLog.info(getClass(), "DynamicPathDatabase: detach(1) for " + caller);
            // Removing the entry first makes a second removeCaller for the same name do nothing.
            String databasePath = attachedPaths.remove(caller);
            RefCountedDatabase connection = connections.get(databasePath);
            if (connection != null) {
                AppLog.info(getClass(), "DynamicPathDatabase: detach(2) from connection for " + caller);
                connection.removeCaller(caller);
            } else {
                AppLog.info(getClass(), "DynamicPathDatabase: detach(2) from missing connection for " + caller);
            }
        }
    }

    /**
     * Already attached callers keep their old path. Only getDatabase and new callers follow the
     * new directory.
     */
    public synchronized void setDatabaseDirectory(File directory) {
        databaseDirectory = directory;
    }

    @Override
    protected File getDatabaseDirectory() {
        return databaseDirectory;
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        // Looks only at the current directory and never creates a connection: right after
        // setDatabaseDirectory, before any caller attaches there, this returns null even if older
        // connections are open.
        RefCountedDatabase connection = databaseDirectory != null ? connections.get(databaseDirectory.getAbsolutePath()) : null;
        SQLiteDatabase database = connection != null ? connection.getDatabase() : null;
        return database != null && database.isOpen() ? database : null;
    }

    private class PathConnection extends RefCountedDatabase {
        /**
         * Fixed at creation, so setDatabaseDirectory on the outer object never moves an existing
         * connection.
         */
        private File databaseDirectory;

        private PathConnection(File directory) {
            this.databaseDirectory = directory;
        }

        @Override
        protected int getSchemaVersion() {
            return DynamicPathDatabase.this.getSchemaVersion();
        }

        @Override
        protected File getDatabaseDirectory() {
            return databaseDirectory;
        }

        @Override
        protected String getDatabaseName() {
            return DynamicPathDatabase.this.getDatabaseName();
        }

        @Override
        protected String getJournalName() {
            return DynamicPathDatabase.this.getJournalName();
        }

        @Override
        protected void upgradeSchema(SQLiteDatabase db) {
            DynamicPathDatabase.this.upgradeSchema(db);
        }

        @Override
        protected boolean useWriteAheadLogging() {
            return DynamicPathDatabase.this.useWriteAheadLogging();
        }
    }
}
