/*
 * A background task over an array of MediaFile. download marks a LoadingListener context as
 * loading and starts the task in parallel. doInBackground saves the files one after another.
 * onPostExecute ends the loading state, shows the outcome and notifies the DownloadListener.
 * setListener must be called before the task finishes for the listener to be called.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads media files to the device. Unless silent, a screen that is a LoadingListener is told
 * while it loads, and the outcome is shown as a message. The listener hears when it is done.
 */
public class OfflineDownloadTask extends BaseAsyncTask<MediaFile, Void, Boolean> {

    public interface DownloadListener {
        void onFinished();
    }

    private final Context context;
    private final boolean silent;
    private DownloadListener listener;

    public OfflineDownloadTask(Context context, boolean silent) {
        this.context = context;
        this.silent = silent;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(MediaFile[] files) {
        // Only a context that implements LoadingListener is told. Silent runs skip this, and they
        // skip the message at the end as well.
        if (!silent && context instanceof LoadingListener) {
            ((LoadingListener) context).onLoadingChanged(true);
        }
        executeInParallel(files);
    }

    @Override
    protected Boolean doInBackground(MediaFile... files) {
        for (MediaFile file : files) {
            try {
                save(file.getUrl(), file.resolveFile(context));
            } catch (IOException e) {
                AppLog.error(getClass(), "Download of " + file.getUrl() + " failed: " + e);
                // The first failure ends the whole run. Files already saved stay, and later files
                // are not tried.
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!silent) {
            if (context instanceof LoadingListener) {
                ((LoadingListener) context).onLoadingChanged(false);
            }
            Tasks.showToast(context, success ? R.string.Download_abgeschlossen : R.string.Download_fehlgeschlagen);
        }
        // The listener is called whether the download failed or succeeded, and in silent mode too.
        if (listener != null) {
            listener.onFinished();
        }
    }

    private static void save(String url, File target) throws IOException {
        // Creates the media directory on first use. mkdirs returning false because it already
        // exists is ignored.
        target.getParentFile().mkdirs();
        // Data is written to a ".part" file next to the target, so an interrupted transfer never
        // leaves a partial file under the final name.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status outside 200–299 fails; for example, 404 / 100 is 4.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // try-with-resources closes both streams before the rename, so the file is complete
            // when it gets its final name.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        } finally {
            connection.disconnect();
        }
        // renameTo reports failure as false rather than throwing, so the failure is turned into an
        // IOException here.
        if (!part.renameTo(target)) {
            throw new IOException("Can't write " + target);
        }
    }
}
