/*
 * Adds launch helpers that run the task on AsyncTask.THREAD_POOL_EXECUTOR, so several tasks can
 * run at the same time rather than queuing one after another as with execute().
 */
package com.common.util;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult> {

    public void executeInParallel(TParams... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Another name of executeInParallel.
     */
    public void start(TParams... params) {
        executeInParallel(params);
    }
}
