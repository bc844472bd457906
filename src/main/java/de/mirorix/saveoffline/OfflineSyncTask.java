/*
 * The total is computed by a recursive walk that checks for cancellation between entries. The
 * public cancel() passes true, allowing the running thread to be interrupted. The result is handed
 * over on completion only while the listener reports itself alive.
 */
package de.mirorix.saveoffline;

import com.common.util.BaseAsyncTask;

import java.io.File;

/**
 * Adds up the size of the files in the offline directory in the background and reports it to a
 * listener that is still alive, unless cancelled.
 */
public class OfflineSyncTask extends BaseAsyncTask<Void, Void, Long> {
    private final OfflineSyncListener listener;
    private final File directory;

    public OfflineSyncTask(OfflineSyncListener listener, File directory) {
        this.listener = listener;
        this.directory = directory;
    }

    public void cancel() {
        cancel(true);
    }

    @Override
    protected Long doInBackground(Void... params) {
        return sizeOf(directory);
    }

    private long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles is null for a plain file and for a missing or unreadable path. Only a real
            // file adds its length, so a missing directory counts as 0.
            return file.isFile() ? file.length() : 0L;
        }
        long size = 0L;
        for (File child : children) {
            // After cancellation each level returns its partial sum so far.
            if (isCancelled()) {
                break;
            }
            size += sizeOf(child);
        }
        return size;
    }

    @Override
    protected void onPostExecute(Long size) {
        // A listener that is no longer alive is not called, even though the size was computed.
        if (listener.isAlive()) {
            listener.onSizeCalculated(size);
        }
    }

    public interface OfflineSyncListener {
        void onSizeCalculated(long size);

        boolean isAlive();
    }
}
