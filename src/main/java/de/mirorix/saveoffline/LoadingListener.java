/*
 * Implemented by screens that start offline saves. OfflineSaver and OfflineDownloadTask call
 * onLoadingChanged with true before their background work and with false after it.
 */
package de.mirorix.saveoffline;

import de.mirorix.objects.Ooi;

/**
 * The screen an offline save starts from: it names the objects to save, says whether saving is
 * allowed, and is told while the save is loading.
 */
public interface LoadingListener {
    void onLoadingChanged(boolean loadingState);

    /** The objects to save, or null for none. */
    Ooi[] getOoisToDownload();

    boolean allowsOfflineDownload();
}
