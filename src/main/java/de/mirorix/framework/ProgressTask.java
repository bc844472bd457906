/*
 * An AsyncTask base bound to a BaseActivity that shows a ProgressDialog with a chosen message only
 * if the work lasts longer than 400 ms, and tells an optional ProgressToggle when loading starts
 * and stops. onPreExecute schedules the dialog; onPostExecute, or a subclass calling hideProgress,
 * cancels the timer and dismisses it. When cancelable, a user cancel dismisses the dialog, clears
 * the toggle and calls onUserCancel. With no activity at start, neither the dialog nor the toggle
 * is touched.
 */
package de.mirorix.framework;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.common.util.BaseAsyncTask;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;

import java.util.TimerTask;

public abstract class ProgressTask<TParams, TProgress, TResult> extends BaseAsyncTask<TParams, TProgress, TResult> {
    private BaseActivity activity;
    /**
     * String resource id; the shorter constructors default to _Wird_geladen_____ and cancelable
     * true.
     */
    private int messageResource;
    private boolean cancelable;
    private DelayTimer timer;
    private ProgressDialog progressDialog;
    private ProgressToggle listener;

    protected ProgressTask(BaseActivity activity, int messageResource, boolean cancelable) {
        this.activity = activity;
        this.messageResource = messageResource;
        this.cancelable = cancelable;
    }

    protected ProgressTask(BaseActivity activity, int messageResource) {
        this(activity, messageResource, true);
    }

    protected ProgressTask(BaseActivity activity) {
        this(activity, R.string._Wird_geladen_____);
    }

    protected ProgressTask(BaseActivity activity, ProgressToggle listener) {
        this(activity);
        this.listener = listener;
    }

    /**
     * The pending timer reads this field when it fires, so a dialog not yet shown goes to the new
     * activity.
     */
    protected void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    protected BaseActivity getActivity() {
        return activity;
    }

    protected boolean hasActivity() {
        return activity != null;
    }

    /**
     * Hook with no default action; it runs after the dialog is dismissed and the toggle cleared.
     */
    protected void onUserCancel() {

    }

    @Override
    protected void onPreExecute() {
        if (hasActivity()) {
            timer = new DelayTimer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // If the activity is gone or inactive after 400 ms, no dialog is shown for
                    // this run.
                    if (hasActivity() && activity.isActive()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (timer) {
                                    if (!timer.isCancelled()) {
                                        progressDialog = showProgressDialog();
                                    }
                                }
                            }
                        });
                    }
                }
            }, 400);

            // The toggle is set at once, not after the delay.
            if (listener != null) {
                listener.setLoading(true);
            }
        }
    }

    @Override
    protected void onPostExecute(TResult tResult) {
        // A subclass overriding this must call super or hideProgress, or the dialog and toggle
        // stay on.
        hideProgress();
    }

    protected void hideProgress() {
        // A null timer means onPreExecute had no activity, so setLoading(false) is skipped just as
        // setLoading(true) was.
        if (timer != null) {
            synchronized (timer) {
                timer.cancel();
                // A dialog shown before the activity paused goes as well, while its window lives.
                if (hasActivity() && activity.isActivityAlive() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (listener != null) {
                listener.setLoading(false);
            }
        }
    }

    private ProgressDialog showProgressDialog() {
        // The true argument makes the dialog indeterminate; cancelable decides whether back or
        // outside taps reach onCancel.
        return ProgressDialog.show(activity, "", activity.getString(messageResource), true, cancelable, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

                if (listener != null) {
                    listener.setLoading(false);
                }

                onUserCancel();
            }
        });
    }
}
