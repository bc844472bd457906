package de.mirorix.util;

import android.view.Menu;
import android.view.MenuItem;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppConfig;
import de.mirorix.bundles.MenuTree;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.saveoffline.OfflineSaver;
import de.mirorix.share.ShareSupport;

/**
 * The entries of the details screen's "more" menu: which apply to the detail, and acting on the
 * ones chosen.
 */
public class MenuHelper {

    /**
     * Shows the entries that apply to the detail (none without one): save offline when it is not
     * saved yet, share for objects not made on the device.
     */
    public static void populate(DetailsTabActivity activity, DetailedTourOrPoi detail, Menu menu) {
        setVisible(menu, R.id.menu_save_offline, detail != null && !detail.isSavedOffline()
                && activity.allowsOfflineDownload() && AppConfig.getInstance().isOfflineAvailable());
        setVisible(menu, R.id.menu_share, detail != null && !detail.hasLocalId());
    }

    /**
     * Acts on each entry checked in the tree that GroupedMenuActivity returned.
     */
    public static void handleSelection(DetailsTabActivity activity, DetailedTourOrPoi detail, MenuTree menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            MenuTree entry = menu.getChild(i);
            if (!entry.isChecked()) {
                continue;
            }
            if (entry.getId() == R.id.menu_save_offline) {
                OfflineSaver.startSave(activity, false);
            } else if (entry.getId() == R.id.menu_share) {
                ShareSupport.share(activity, detail);
            }
        }
    }

    private static void setVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
