package de.mirorix.framework;

import android.database.sqlite.SQLiteDatabase;

import de.mirorix.util.AppLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one PathConnection per absolute path. Each caller is bound to the path that was current
 * when it attached, and that path is used again when it detaches.
 */
public abstract class DynamicPathDatabase extends RefCountedDatabase {
    private Map<String, RefCountedDatabase> connections = new HashMap<>();
    private Map<String, String> attachedPaths = new HashMap<>();
    private File databaseFile;

    public DynamicPathDatabase(File databaseFile) {
        this.databaseFile = databaseFile;
    }

    @Override
    public synchronized void addCaller(String caller) {
        // Without a database file the caller is ignored.
        if (databaseFile != null) {
            AppLog.info(getClass(), "DynamicPathDatabase: attach for " + caller + ", " + databaseFile.getAbsolutePath());
            // A caller that is already attached stays on its first path, even after
            // setDatabaseFile.
            if (!attachedPaths.containsKey(caller)) {
                AppLog.info(getClass(), "DynamicPathDatabase: attach(1) for " + caller + ", " + databaseFile.getAbsolutePath());
                attachedPaths.put(caller, databaseFile.getAbsolutePath());

                RefCountedDatabase connection = connections.get(databaseFile.getAbsolutePath());
                if (connection == null) {
                    AppLog.info(getClass(), "DynamicPathDatabase: attach(2) creating connection for " + caller + ", " + databaseFile.getAbsolutePath());
                    connection = new PathConnection(databaseFile);
                    connections.put(databaseFile.getAbsolutePath(), connection);
                } else {
                    AppLog.info(getClass(), "DynamicPathDatabase: attach(2) using existing connection for " + caller + ", " + databaseFile.getAbsolutePath());
                }

                // The connection counts its own callers and closes itself when the last one
                // leaves.
                connection.addCaller(caller);
            }
        }
    }

    @Override
    public synchronized void removeCaller(String caller) {
        AppLog.info(getClass(), "DynamicPathDatabase: detach for " + caller);
        // Unknown callers are ignored here, unlike the base class, which closes when empty.
        if (attachedPaths.containsKey(caller)) {
            AppLog.info(getClass(), "DynamicPathDatabase: detach(1) for " + caller);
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
     * new file.
     */
    public synchronized void setDatabaseFile(File file) {
        databaseFile = file;
    }

    @Override
    protected File getDatabaseDirectory() {
        return databaseFile;
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        // Gives null until some caller has attached for the current path, because connections are
        // only created in addCaller.
        RefCountedDatabase connection = databaseFile != null ? connections.get(databaseFile.getAbsolutePath()) : null;
        SQLiteDatabase database = connection != null ? connection.getDatabase() : null;
        return database != null && database.isOpen() ? database : null;
    }

    /**
     * Opens its own path but takes the schema, names and WAL setting from the outer database.
     */
    private class PathConnection extends RefCountedDatabase {
        private File databaseFile;

        private PathConnection(File file) {
            this.databaseFile = file;
        }

        @Override
        protected int getSchemaVersion() {
            return DynamicPathDatabase.this.getSchemaVersion();
        }

        @Override
        protected File getDatabaseDirectory() {
            return databaseFile;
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
