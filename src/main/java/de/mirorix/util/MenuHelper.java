/*
 * Static helpers for the details screen's menu. populate shows or hides each entry according to
 * the detail, the app config and the community login. handleSelection walks a MenuTree of checked
 * entries and starts the matching screen or action. Save offline, share and error report work
 * without a login; comment, condition and delete need one, and without it a checked entry of these
 * opens the login screen instead. The comment and condition screens report back to the activity
 * under request codes 434 and 432.
 */
package de.mirorix.util;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.ShortcomingsDetectiveActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.BasketApi;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppPreferences;
import de.mirorix.bundles.MenuTree;
import de.mirorix.community.CommentActivity;
import de.mirorix.community.CommunityActions;
import de.mirorix.community.CommunityLoginActivity;
import de.mirorix.community.ConditionActivity;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.saveoffline.OfflineSaver;
import de.mirorix.share.ShareSupport;

/**
 * The entries of the details screen's "more" menu: which apply to the detail, and acting on the
 * ones chosen.
 */
public class MenuHelper {

    /**
     * Shows the entries that apply to the detail (none without one): save offline when it is not
     * saved yet, share for objects not made on the device, comment (tours only) and current condition
     * with the community, delete for the user's own tour or current condition, error report. Runs in
     * the background (it asks the community whether the detail is the user's own).
     */
    public static void populate(DetailsTabActivity activity, DetailedTourOrPoi detail, Menu menu) {
        // All four conditions must hold, and && stops at the first false one, so a null detail is
        // never dereferenced.
        setVisible(menu, R.id.menu_save_offline, detail != null && !detail.isSavedOffline()
                && activity.allowsOfflineDownload() && AppConfig.getInstance().isOfflineAvailable());
        setVisible(menu, R.id.menu_share, detail != null && !detail.hasLocalId());
        setVisible(menu, R.id.menu_new_comment, detail != null && detail.isTour() && AppConfig.isCommunityEnabled());
        setVisible(menu, R.id.menu_new_condition, detail != null && AppConfig.isCommunityEnabled());
        // isOwn runs last, only for a detail with the community enabled, since it asks BasketApi.
        setVisible(menu, R.id.menu_delete, detail != null && AppConfig.isCommunityEnabled() && isOwn(activity, detail));
        setVisible(menu, R.id.menu_error_report, detail != null);
    }

    /**
     * Acts on each entry checked in the tree that GroupedMenuActivity returned.
     */
    public static void handleSelection(DetailsTabActivity activity, DetailedTourOrPoi detail, MenuTree menu) {
        // Every checked child is acted on in menu order, so one selection may start several
        // actions.
        for (int i = 0; i < menu.getChildCount(); i++) {
            MenuTree entry = menu.getChild(i);
            if (!entry.isChecked()) {
                continue;
            }
            if (entry.getId() == R.id.menu_save_offline) {
                OfflineSaver.startSave(activity, false);
            } else if (entry.getId() == R.id.menu_share) {
                ShareSupport.share(activity, detail);
            } else if (entry.getId() == R.id.menu_error_report) {
                // the report names the detail it is about
                activity.startActivity(new Intent(activity, ShortcomingsDetectiveActivity.class)
                        .putExtra("relatedObjectTitle", detail.getTitle()));
            } else if (!AppPreferences.getCommunityUserPreferences().isLoggedIn()) {
                // comment and condition need a login first
                activity.startActivity(new Intent(activity, CommunityLoginActivity.class));
            } else if (entry.getId() == R.id.menu_new_comment) {
                // the details reload once it is sent (434)
                activity.startActivityForResult(new Intent(activity, CommentActivity.class).putExtra("tourId", detail.getId()), 434);
            } else if (entry.getId() == R.id.menu_new_condition) {
                // The condition screen gets the detail's position along with its id; request code
                // 432 tells its result apart from the comment screen's.
                activity.startActivityForResult(new Intent(activity, ConditionActivity.class).putExtra("tourId", detail.getId())
                        .putExtra("latitude", detail.getLatitude()).putExtra("longitude", detail.getLongitude()), 432);
            } else if (entry.getId() == R.id.menu_delete && detail.isTour()) {
                deleteTour(activity, detail);
            } else if (entry.getId() == R.id.menu_delete) {
                // Reached only for deleting a detail that is not a tour, which the menu offers
                // only for the user's own current conditions.
                CommunityActions.confirmDeleteCondition(detail.getId(), activity);
            }
        }
    }

    /**
     * Whether the logged-in user's own tours or current conditions (their baskets) hold the detail.
     */
    private static boolean isOwn(DetailsTabActivity activity, DetailedTourOrPoi detail) {
        // Login is checked first, and the basket is asked only about tours and current conditions:
        // tours in OWNTOURS, current conditions in MYCONDITIONS.
        return AppPreferences.getCommunityUserPreferences().isLoggedIn() && (detail.isTour() || detail.is(OoiType.CONDITION))
                && BasketApi.getInstance(activity).contains(detail.isTour() ? BasketType.OWNTOURS : BasketType.MYCONDITIONS, detail.getId());
    }

    /**
     * Deletes the own tour and shows the outcome; on success the details close.
     */
    private static void deleteTour(final DetailsTabActivity activity, DetailedTourOrPoi detail) {
        // The callback holds the activity; on success the message is shown before finish closes
        // the details.
        CommunityActions.deleteTour(detail, activity, new CommunityActions.ActionCallback() {
            @Override
            public void onSuccess() {
                activity.showMessage(R.string.Die_Tour_wurde_erfolgreich_geloescht_);
                activity.finish();
            }

            @Override
            public void onFailure(int messageResId) {
                activity.showMessage(messageResId);
            }
        });
    }

    private static void setVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        // An id missing from this menu is skipped, so populate also works with menus that lack
        // some entries.
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
