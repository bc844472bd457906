/*
 * Saves in two phases. A background step stores each object's cached detail through
 * GeoGameRepository, records it with OfflineEntryManager and collects its audio and video files.
 * The result callback then reports to the screen, starts a silent OfflineDownloadTask for the
 * media and broadcasts each saved id. A null result from the background step means failure and
 * skips the whole second phase. The saved list is filled in the background and read in the
 * callback, so compute must finish first.
 */
package de.mirorix.saveoffline;

import android.app.Activity;
import android.content.Context;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.util.OfflineStatusReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the objects a screen names offline: each detail loaded before (it is in the cache) is
 * stored so it opens without the server, its audio and video comments are downloaded, and the
 * offline status change is broadcast (OfflineStatusReceiver). A geo game is saved as its tour,
 * under the tour's and the game's id.
 */
public class OfflineSaver {

    public static <T extends Activity & LoadingListener> void startSave(final T host, final boolean silent) {
        final Ooi[] oois = host.getOoisToDownload();
        // Nothing starts, not even the loading state, when the screen names no objects or does not
        // allow the download.
        if (oois == null || !host.allowsOfflineDownload()) {
            return;
        }
        // The application context is captured, so the background work and the callback do not hold
        // the activity for context use.
        final Context context = host.getApplicationContext();
        final List<String> saved = new ArrayList<String>();
        if (!silent) {
            host.onLoadingChanged(true);
        }
        Tasks.runAsyncResult(new Tasks.BackgroundWork<List<MediaFile>>() {
            @Override
            public List<MediaFile> compute(BaseAsyncTask<Void, Void, List<MediaFile>> task) {
                GeoGameRepository repository = GeoGameRepository.getInstance(context);
                List<MediaFile> media = new ArrayList<MediaFile>();
                // the settings screen counts and lists the entries saved
                OfflineEntryManager entries = new OfflineEntryManager(context);
                entries.open();
                try {
                    for (Ooi ooi : oois) {
                        // A geo game's detail is looked up in the cache by its tour id. Any other
                        // object is looked up by its own id.
                        GeoGame game = ooi.is(OoiType.GEOGAME) ? repository.getGeoGame(ooi.getId()) : null;
                        DetailedTourOrPoi detail = repository.getCached(game != null ? game.getTourId() : ooi.getId());
                        if (detail == null) {
                            // One object missing from the cache fails the whole save. The entries
                            // still close in finally, and objects stored before it stay stored,
                            // but they get no media download and no broadcast.
                            return null;
                        }
                        repository.storeOffline(detail.getId(), detail);
                        if (game != null) {
                            // The same detail is stored a second time under the game's id, so the
                            // game also opens offline. Only the tour's id goes into saved and into
                            // the entries.
                            repository.storeOffline(game.getId(), detail);
                        }
                        saved.add(detail.getId());
                        entries.addEntry("ooi", detail.getId(), detail.getTitle());
                        if (detail.getAudio() != null) {
                            media.add(new MediaFile(detail.getAudio()));
                        }
                        if (detail.getVideo() != null) {
                            media.add(new MediaFile(detail.getVideo()));
                        }
                    }
                } finally {
                    entries.close();
                }
                return media;
            }
        }, new Tasks.ResultCallback<List<MediaFile>>() {
            @Override
            public void onResult(List<MediaFile> media) {
                if (!silent) {
                    host.onLoadingChanged(false);
                    Tasks.showToast(context, media != null ? R.string.Offline_gespeichert
                            : R.string.Offline_speichern_fehlgeschlagen);
                }
                if (media == null) {
                    return;
                }
                if (!media.isEmpty()) {
                    // The media download runs silently, so the user sees only the save message,
                    // never a second download message.
                    new OfflineDownloadTask(context, true).download(media.toArray(new MediaFile[media.size()]));
                }
                // Broadcasts happen only after full success, one for each recorded id. Duplicates
                // in saved are sent again.
                for (String id : saved) {
                    OfflineStatusReceiver.notifyEntryChanged(context, "ooi", id);
                }
            }
        });
    }
}
