/*
 * Runs background work as an AsyncTask while the UI side can detach and reattach during its
 * lifetime. Loading is shown either through a TaskListener's onStart and onFinish, or, with only
 * an activity attached, by a ProgressDialog that appears after a 400 ms delay, so short loads show
 * none. Each attach calls syncWithStatus, which replays the task's state: a running task shows
 * loading again and a finished one delivers its stored result at once.
 */
package de.mirorix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.common.util.BaseAsyncTask;

import de.mirorix.alpregio.Angebote.R;

import java.util.TimerTask;

public abstract class LoadingTask<TParams, TResult> extends BaseAsyncTask<TParams, Void, TResult> {
    private Activity activity;
    /**
     * Receives the result; withCallback sets it to the same object as callback.
     */
    private DataListener<TResult> listener;
    /**
     * Stored in onPostExecute, so an attach after the task finished still gets the result.
     */
    private TResult result;
    private TaskListener<TResult> callback;

    /**
     * The timer and dialog are checked and cancelled under the timer's lock, so a dialog posted by
     * the timer is not shown once hideLoading has cancelled it.
     */
    private DelayTimer timer;
    private ProgressDialog progressDialog;

    public LoadingTask<TParams, TResult> withCallback(TaskListener<TResult> callback) {
        this.listener = callback;
        this.callback = callback;
        syncWithStatus();
        return this;
    }

    /**
     * The callback is not cleared here; if one is set it still takes precedence over the activity
     * dialog.
     */
    public LoadingTask<TParams, TResult> withActivity(Activity activity, DataListener<TResult> listener) {
        this.activity = activity;
        this.listener = listener;
        syncWithStatus();
        return this;
    }

    /**
     * The result is kept, so a later withCallback can still deliver it. A pending or shown loading
     * dialog goes with the activity; attaching again to a running task shows it again.
     */
    public void detach() {
        // Clearing the callback first means hideLoading does not call its onFinish.
        this.callback = null;
        hideLoading();
        this.activity = null;
        this.listener = null;
    }

    public boolean isFinished() {
        return getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Can run more than once and delivers again on each call; a null result goes to onEmpty, and
     * with no listener nothing happens.
     */
    public void deliverResult() {
        if (listener != null) {
            if (result != null) {
                listener.onData(result);
            } else {
                listener.onEmpty();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Only a callback or activity attached before execute sees the start; later ones get it
        // through syncWithStatus.
        showLoadingDelayed();
    }

    @Override
    protected void onPostExecute(TResult tResult) {
        // Loading is ended before the result is handed over, so onFinish comes before onData or
        // onEmpty.
        hideLoading();
        result = tResult;
        deliverResult();
        super.onPostExecute(tResult);
    }

    /**
     * Applies the loading state that matches the current task status.
     */
    private void syncWithStatus() {
        switch (getStatus()) {
            case RUNNING:
                showLoadingDelayed();
                break;
            // Nothing to show yet; onPreExecute starts the loading state once the task is
            // executed.
            case PENDING:
                break;
            case FINISHED:
                hideLoading();
                deliverResult();
                break;
        }
    }

    private void showLoadingDelayed() {
        if (callback != null) {
            callback.onStart();
        } else if (activity != null) {
            // A dialog shown or pending for an earlier activity is dismissed first.
            hideLoading();
            timer = new DelayTimer();
            // If hideLoading cancels the timer within 400 ms, the dialog is never shown.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (timer) {
                                if (!timer.isCancelled()) {
                                    progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string._Wird_geladen_____), true ,false);
                                }
                            }
                        }
                    });
                }
            }, 400);
        }
    }

    private void hideLoading() {
        if (callback != null) {
            callback.onFinish();
        }
        // A dialog started before a callback was attached is dismissed as well.
        if (timer != null) {
            synchronized (timer) {
                timer.cancel();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
