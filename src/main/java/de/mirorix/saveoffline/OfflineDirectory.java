/*
 * Offers the same settings-screen operations as ExternalStorage, but for internal-storage mode:
 * the directory, its display name, the choice list, handling of a choice, and the storage
 * locations. The directory is resolved by OfflineStorageHelper.getDirectory, with the app's files
 * directory as the fallback root. The location list reuses ExternalStorage's scan of the volumes.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import de.mirorix.application.AppPreferences;
import de.mirorix.application.OfflineStorageSettings;
import de.mirorix.bundles.MenuTree;

import java.io.File;
import java.util.List;

/**
 * The offline directory when offline content is kept in the app's storage: "offline" in the app's
 * files or in a chosen storage location, or a directory picked by the user.
 */
public class OfflineDirectory {
    private final Context context;
    private final ExternalStorage volumes;

    public OfflineDirectory(Context context) {
        this.context = context;
        this.volumes = new ExternalStorage(context);
    }

    public File getDirectory() {
        // getFilesDir gives a non-null root, and a picked path is wrapped in a File, so the result
        // is never null here. getDisplayName relies on this.
        return OfflineStorageHelper.getDirectory(context.getFilesDir());
    }

    public String getDisplayName() {
        return getDirectory().getAbsolutePath();
    }

    public MenuTree getDirectoryTree() {
        return OfflineStorageHelper.createDirectoryTree(context);
    }

    /**
     * Takes the default directory, a picked one (id 1, its title the path) or the storage location
     * set as root (id -2) and returns true; another directory needs the picker (false).
     */
    public boolean select(MenuTree item) {
        OfflineStorageSettings settings = AppPreferences.offlineStorage();
        switch (item.getId()) {
            // Clearing both settings sends the directory back to "offline" inside the app's files
            // directory.
            case OfflineStorageHelper.ID_DEFAULT:
                settings.setStorageRoot(null);
                settings.setDirectoryPath(null);
                return true;
            // The title is stored as the path, so a picked item must carry the absolute path as
            // its title.
            case OfflineStorageHelper.ID_PICKED:
                settings.setDirectoryPath(item.getTitle());
                return true;
            // Only the picked path is cleared. Whatever root is stored stays, so the directory
            // becomes "offline" under that root.
            case OfflineStorageHelper.ID_STORAGE_LOCATION:
                settings.setDirectoryPath(null);
                return true;
            default:
                return false;
        }
    }

    /**
     * The app's files, then its directories on the external storage volumes.
     */
    public List<String> getStorageLocations() {
        List<String> locations = volumes.getStorageLocations();
        // The files directory goes first, so index 0 is always internal storage, and the volumes
        // follow in getExternalFilesDirs order.
        locations.add(0, context.getFilesDir().getAbsolutePath());
        return locations;
    }
}
