/*
 * Holds the shared rules for offline storage. A lazily built singleton, bound to the application
 * context, resolves the external offline directory. Static helpers resolve the directory for any
 * root and build the shared choice list. checkStorageAccess runs work once the storage permission
 * is granted. ExternalStorage and OfflineDirectory rely on these ids and on getDirectory, so their
 * select methods must match this list.
 */
package de.mirorix.saveoffline;

import android.content.Context;

import com.common.util.Tasks;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.MyApplication;
import de.mirorix.application.OfflineStorageSettings;
import de.mirorix.application.Permissions;
import de.mirorix.bundles.MenuTree;

import java.io.File;

/**
 * Offline content on external storage: the directory it is kept in and the access to it.
 */
public class OfflineStorageHelper {
    static final String DIRECTORY_NAME = "offline";
    /** Ids of the directory list: the default directory, one from the picker, another one to pick. */
    static final int ID_DEFAULT = 0;
    /**
     * This id is not in createDirectoryTree. select treats an item with this id as a directory
     * that came from the picker, with the path as its title.
     */
    public static final int ID_PICKED = 1;
    static final int ID_OTHER = 2;
    /**
     * Listed third in createDirectoryTree. The tree's root uses -1.
     */
    public static final int ID_STORAGE_LOCATION = -2;

    private static OfflineStorageHelper instance;

    private final Context context;

    private OfflineStorageHelper(Context context) {
        this.context = context;
    }

    /**
     * synchronized, so concurrent first calls cannot create two instances. The instance is bound
     * to the application context, never to the caller's.
     */
    public static synchronized OfflineStorageHelper getInstance() {
        if (instance == null) {
            instance = new OfflineStorageHelper(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Runs the callback once the app may use external storage; asks the user if needed.
     */
    public static void checkStorageAccess(BaseActivity activity, final Tasks.Callback callback) {
        activity.requestPermission(Permissions.PermissionType.EXTERNAL_STORAGE, new Permissions.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Only the grant path is handled here, so the callback runs only once access is
                // granted.
                callback.execute();
            }
        });
    }

    /**
     * The picked directory, else "offline" in the chosen storage root or in the app's external
     * files; null without external storage.
     */
    public File getStorageDirectory() {
        // getExternalFilesDir returns null when external storage is unavailable. getDirectory
        // passes that null on unless a path or root is set.
        return getDirectory(context.getExternalFilesDir(null));
    }

    /**
     * The picked directory, else "offline" in the chosen storage root or in the default root;
     * null without a root. Both storage modes keep their offline directory this way.
     */
    static File getDirectory(File defaultRoot) {
        OfflineStorageSettings settings = AppPreferences.offlineStorage();
        // A picked path takes priority over everything else. For example, with path "/x" stored,
        // the result is "/x" and both roots are ignored.
        if (settings.hasDirectoryPath()) {
            return new File(settings.getDirectoryPath());
        }
        // A stored root replaces the default. For example, root R gives R/offline. With neither
        // root, the result is null.
        File root = settings.getStorageRoot() != null ? new File(settings.getStorageRoot()) : defaultRoot;
        return root != null ? new File(root, DIRECTORY_NAME) : null;
    }

    /**
     * The choices of the directory list, shared by both storage modes.
     */
    static MenuTree createDirectoryTree(Context context) {
        // The root has no title and id -1. It only holds the three choices.
        MenuTree tree = new MenuTree(null, -1);
        tree.addChild(new MenuTree(context.getString(R.string.Standardverzeichnis), ID_DEFAULT));
        tree.addChild(new MenuTree(context.getString(R.string.Anderes_Verzeichnis_waehlen), ID_OTHER));
        tree.addChild(new MenuTree(context.getString(R.string.Speicherort_waehlen), ID_STORAGE_LOCATION));
        return tree;
    }
}
