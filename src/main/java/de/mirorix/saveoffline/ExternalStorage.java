/*
 * Serves the settings screen when offline content is on external storage. It provides a display
 * name, the shared list of choices, handling of a chosen entry, and the app's directory on each
 * storage volume. The directory itself and the choice list come from OfflineStorageHelper.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppPreferences;
import de.mirorix.bundles.MenuTree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline directory when offline content is kept on external storage.
 */
public class ExternalStorage {
    private final Context context;

    public ExternalStorage(Context context) {
        this.context = context;
    }

    public String getDisplayName() {
        File directory = OfflineStorageHelper.getInstance().getStorageDirectory();
        // getStorageDirectory is null when there is no external files directory, so a localized
        // label is shown instead of a path.
        return directory != null ? directory.getAbsolutePath() : context.getString(R.string.Externer_Speicher);
    }

    public MenuTree getDirectoryTree() {
        return OfflineStorageHelper.createDirectoryTree(context);
    }

    /**
     * The default directory is taken at once (true); any other one needs the directory picker.
     */
    public boolean select(MenuTree item) {
        if (item.getId() == OfflineStorageHelper.ID_DEFAULT) {
            // Only the picked path is cleared, and any stored root is kept. getDirectory then
            // falls back to "offline" under that root, or under the external files directory.
            AppPreferences.offlineStorage().setDirectoryPath(null);
            return true;
        }
        return false;
    }

    /**
     * The app's directories on each external storage volume that is there.
     */
    public List<String> getStorageLocations() {
        List<String> locations = new ArrayList<>();
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // getExternalFilesDirs puts null where a volume is not available, so such entries are
            // skipped.
            if (dir != null) {
                locations.add(dir.getAbsolutePath());
            }
        }
        return locations;
    }
}
