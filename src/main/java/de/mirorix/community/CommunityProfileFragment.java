/*
 * A retained, headless fragment that runs profile requests (password reset, password change and
 * newsletter subscription) through a CommunityTask and reports to a host Activity implementing
 * ProfileView. It uses the same re-attach scheme as the comment fragment: onAttach gives a running
 * task the new activity, URLs and the last callback, and onDetach detaches it and dismisses its
 * progress. Every callback checks the listener when it fires, so nothing is delivered while no
 * host is attached. changePassword checks its input locally before any request is made.
 */
package de.mirorix.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.callback.ApiCallback;
import de.mirorix.util.AppLog;

/**
 * Fragment that does community actions regarding profile information like password and newsletter subscription.
 */
public class CommunityProfileFragment extends Fragment {

    private Activity activity;

    private CommunityUrls urls;

    private ApiCallback callback;

    /**
     * Task in flight. Each request method replaces it, so only the latest request is re-attached
     * after a configuration change.
     */
    private CommunityTask task;

    /**
     * Listener that manages status.
     */
    private ProfileView listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // Cast context to custom callback interface
            this.listener = (ProfileView) context;
        } catch (ClassCastException e) {
            // Context doesn't implement interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement ProfileView");
        }
        try {
            this.activity = (Activity) context;
        } catch (ClassCastException e) {
            // Context isn't an Activity, throw exception
            throw new ClassCastException(context.toString() + " has to extend from Activity");
        }
        this.urls = new CommunityUrls(context);
        if (task != null) {
            // attach to current task
            task.attach(activity, urls, callback);
            if (task.isFinished()) {
                task = null;
            }
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        if (task != null) {
            task.detach();
            task.dismissProgress();
        }
        super.onDetach();
    }

    /**
     * The task is built without a callback, and callback is cleared so that a later re-attach
     * passes null instead of the callback of an older request.
     */
    public void resetPassword() {
        callback = null;
        task = new CommunityTask(activity, urls);
        task.resetPassword();
    }

    /**
     * The checks run in order (a missing field, a new password under 8 characters, then a
     * mismatch) and only the first failing check is shown. A key absent from the bundle reads as
     * "", which counts as missing. For example, "abc" repeated as "abc" with an old password
     * present fails the length check.
     */
    public void changePassword(final Bundle params) {
        final String oldPassword = params.getString("oldPassword", "");
        final String password = params.getString("password", "");
        final String passwordRepeated = params.getString("passwordRepeated", "");
        if (oldPassword.length() == 0 || password.length() == 0 || passwordRepeated.length() == 0) {
            if (listener != null) {
                listener.showMessage(R.string.Bitte_gib_die_noch_fehlenden_Daten_an_);
            }
        } else if (password.length() < 8) {
            if (listener != null) {
                listener.showMessage(R.string.Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_);
            }
        } else if (!password.equals(passwordRepeated)) {
            if (listener != null) {
                listener.showMessage(R.string.Die_beiden_Passwoerter_stimmen_nicht_ueberein_);
            }
        } else {
            callback = new ApiCallback() {

                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onPasswordChanged();
                        listener.showMessage(R.string.Das_neue_Passwort_wurde_erfolgreich_gesetzt_);
                    }
                }

                @Override
                public void onError(final ApiError error) {
                    final ErrorMessage errorMessage = CommunityErrors.getMessage(
                            CommunityErrors.ErrorCode.CHANGE_PASSWORD, error);
                    if (listener != null) {
                        listener.showMessage(errorMessage.getMessageId());
                    }
                }
            };
            task = new CommunityTask(activity, urls, callback);
            task.setProgressMessage(R.string._Wird_gespeichert____);
            // The whole bundle goes to the task, not just the three validated strings.
            task.changePassword(params);
        }
    }

    /**
     * On error, the listener is told the opposite state, so a switch the host has already flipped
     * moves back. On success, the requested state is confirmed.
     */
    public void subscribeNewsletter(final boolean subscribe) {
        callback = new ApiCallback() {

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSubscriptionChanged(subscribe);
                }
            }

            @Override
            public void onError(final ApiError error) {
                final ErrorMessage errorMessage = CommunityErrors.getMessage(CommunityErrors.ErrorCode.UPDATE_PROFILE, error);
                AppLog.info(getClass(), "subscribe newsletter failed: " + errorMessage.getDetails());
                // revert subscription state
                if (listener != null) {
                    listener.onSubscriptionChanged(!subscribe);
                }
            }
        };
        task = new CommunityTask(activity, urls, callback);
        task.setProgressMessage(R.string._Wird_gespeichert____);
        task.subscribeNewsletter(subscribe);
    }
}
