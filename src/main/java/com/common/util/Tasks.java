/*
 * Static helpers for moving work between threads. They cover delayed or conditional runs on the
 * caller's Handler, plain threads, and AsyncTasks on the shared pool whose callbacks come back on
 * the main thread. They also show toasts from any thread.
 */
package com.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Tasks {

    /**
     * Must be called on a thread with a Looper, since new Handler() binds to it. The condition is
     * checked at once, then every 500 ms on that thread until it holds. The runnable then runs
     * once and any remaining posts are cleared.
     */
    public static void runWhen(Condition condition, Runnable runnable) {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (condition.isMet()) {
                    runnable.run();
                    handler.removeCallbacksAndMessages(null);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.postDelayed(r, 0);
    }

    /**
     * Also binds to the calling thread's Looper, so runnable runs there after delay milliseconds.
     */
    public static void postDelayed(long delay, Runnable runnable) {
        Handler handler = new Handler();
        handler.postDelayed(runnable, delay);
    }

    public static void runInThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * threadPriority must lie between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY, or setPriority
     * throws IllegalArgumentException.
     */
    public static void runWithPriority(int threadPriority, Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(threadPriority);
        thread.start();
    }

    public static void runAsync(final Runnable task) {
        runAsync(task, null);
    }

    public static void runAsync(final Runnable task, final Callback callback) {
        new BaseAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                task.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so callback may touch UI; a null callback
                // is skipped.
                if (callback != null) {
                    callback.execute();
                }
            }
        }.executeInParallel();
    }

    public static <T> void runAsyncResult(final BackgroundWork<T> work, final ResultCallback<T> callback) {
        final BaseAsyncTask<Void, Void, T> task = new BaseAsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                // work receives the running task, so it can for instance check isCancelled().
                return work.compute(this);
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        task.executeInParallel();
    }

    public static void showToast(final Context context, final int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String message) {
        // Comparing loopers tells whether this call is already on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else { // cannot Toast in a non-UI thread out-of-the-box
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public interface ResultCallback<T> {
        public void onResult(T result);
    }

    public interface BackgroundWork<T> {
        public T compute(BaseAsyncTask<Void, Void, T> task);
    }

    public interface Callback {
        public void execute();
    }

    public interface Condition {
        boolean isMet();
    }

}
