/*
 * Community operations that need no fragment state: a background login, deleting a condition or a
 * tour, and confirming a deletion through a dialog. Each operation builds its own CommunityUrls
 * and CommunityTask from the given activity and turns the task's ApiCallback result into either an
 * ActionCallback call, a log line or a result dialog. Errors are mapped through CommunityErrors
 * with an operation-specific code to get a message resource. The dialog path chains
 * confirmDeleteCondition, performDeleteCondition and showResultDialog.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.callback.ApiCallback;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppPreferences;
import de.mirorix.bundles.LoginData;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.framework.Navigator;
import de.mirorix.framework.IntentResults.ResultCode;
import de.mirorix.framework.IntentResults.ResultListener;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AppLog;

/**
 * Static methods for community actions that might be called from different places.
 */
public class CommunityActions {

    /**
     * Outcome callback for callers of deleteCondition and deleteTour. A failure carries a string
     * resource id that CommunityErrors derived from the API error.
     */
    public interface ActionCallback {

        void onSuccess();

        void onFailure(int messageResId);
    }

    /**
     * Login into community in the background.
     */
    public static void loginToCommunity(final Activity activity) {
        if (AppConfig.isCommunityEnabled()) {
            // reset community sync exception when new login is triggered
            AppPreferences.getCommunityUserPreferences().setMobileSyncException(false);
            // try to log in to community
            final LoginData loginData = new CommunityBundles().getLoginData();
            // A login request is sent only when stored login data is valid and the last login is
            // not recent. isLoggedIn counts a login as current for one day, so a login from two
            // days ago triggers a new request. Both outcomes are only logged.
            if (loginData.isValid() && !AppPreferences.getCommunityUserPreferences().isLoggedIn()) {
                final CommunityUrls urls = new CommunityUrls(activity);
                new CommunityTask(activity, urls, new ApiCallback() {

                    @Override
                    public void onSuccess() {
                        AppLog.info(getClass(), "community login succeeded");
                    }

                    @Override
                    public void onError(final ApiError error) {
                        final ErrorMessage errorMessage = CommunityErrors
                                .getMessage(CommunityErrors.ErrorCode.LOGIN, error);
                        AppLog.info(getClass(), "community login failed: " + errorMessage.getDetails());
                    }
                }).login(loginData.getEmail(), loginData.getPassword());
            }
        }
    }

    /**
     * Shows a yes/no dialog. The deletion starts only when the positive button produced the
     * result.
     */
    public static void confirmDeleteCondition(final String conditionId, final BaseActivity activity) {
        activity.showAlertDialog(
                AlertDialogBuilder.create().title(R.string.Aktuelle_Bedingung)
                        .message(R.string.Soll_die_aktuelle_Bedingung_wirklich_geloescht_werden_)
                        .positiveButton(R.string.Ja).negativeButton(R.string.Nein),
                new ResultListener() {

                    @Override
                    public boolean onResult(final int requestCode, final ResultCode resultCode,
                            final Intent intent) {
                        if (resultCode == ResultCode.POSITIVE) {
                            performDeleteCondition(conditionId, activity);
                        }
                        // Every result, including the negative button, gets the same true return.
                        return true;
                    }
                });
    }

    /**
     * Deletes a condition and reports to the caller instead of showing dialogs. A null callback is
     * allowed; the request still runs and the result is discarded.
     */
    public static void deleteCondition(final String conditionId, final Activity activity, final ActionCallback callback) {
        final CommunityUrls urls = new CommunityUrls(activity);
        final CommunityTask task = new CommunityTask(activity, urls, new ApiCallback() {
            @Override public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override public void onError(final ApiError error) {
                ErrorMessage errorMessage = CommunityErrors.getMessage(CommunityErrors.ErrorCode.DELETE_CONDITION, error);
                if (callback != null) {
                    callback.onFailure(errorMessage.getMessageId());
                }
            }
        });
        task.setProgressMessage(R.string._Wird_geloescht___);
        task.deleteCondition(conditionId);
    }

    /**
     * Like deleteCondition, but the tour's id selects the target and errors map with the
     * DELETE_TOUR code.
     */
    public static void deleteTour(final TourOrPoi tour, final Activity activity, final ActionCallback callback) {
        final CommunityUrls communityUrls = new CommunityUrls(activity);
        final CommunityTask communityTask = new CommunityTask(activity, communityUrls, new ApiCallback() {
            @Override public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override public void onError(final ApiError error) {
                ErrorMessage errorMessage = CommunityErrors.getMessage(CommunityErrors.ErrorCode.DELETE_TOUR, error);
                if (callback != null) {
                    callback.onFailure(errorMessage.getMessageId());
                }
            }
        });
        communityTask.setProgressMessage(R.string._Wird_geloescht___);
        communityTask.deleteTour(tour.getId());
    }

    /**
     * Dialog-based counterpart of deleteCondition: the result in both cases is shown as a dialog
     * on the given BaseActivity.
     */
    private static void performDeleteCondition(final String conditionId, final BaseActivity activity) {
        final CommunityUrls urls = new CommunityUrls(activity);
        final CommunityTask task = new CommunityTask(activity, urls, new ApiCallback() {

            @Override
            public void onSuccess() {
                showResultDialog(true, R.string.Die_aktuelle_Bedingung_wurde_erfolgreich_geloescht_,
                        activity);
            }

            @Override
            public void onError(final ApiError error) {
                // show response error
                final ErrorMessage errorMessage = CommunityErrors
                        .getMessage(CommunityErrors.ErrorCode.DELETE_CONDITION, error);
                showResultDialog(false, errorMessage.getMessageId(), activity);
            }
        });
        task.setProgressMessage(R.string._Wird_geloescht___);
        task.deleteCondition(conditionId);
    }

    /**
     * After the dialog is closed on success, the start screen is opened with
     * FLAG_ACTIVITY_CLEAR_TOP and the current activity finishes. After a failure, closing the
     * dialog leaves the user where they were.
     */
    private static void showResultDialog(final boolean success, final int text,
            final BaseActivity activity) {
        activity.showAlertDialog(
                AlertDialogBuilder.create().message(text).positiveButton(R.string.ok),
                new ResultListener() {

                    @Override
                    public boolean onResult(final int requestCode, final ResultCode result,
                            final Intent data) {
                        if (success) {
                            final Intent intent = Navigator.createStartIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Navigator.start(activity, intent);
                            activity.finish();
                        }
                        return true;
                    }
                });
    }

}
