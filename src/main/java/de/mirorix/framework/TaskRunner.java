/*
 * Holds at most one LoadingTask, cancelling the old one when replaced, and moves a listener on and
 * off it across its run.
 */
package de.mirorix.framework;

public class TaskRunner<TParams, TResult> {
    private LoadingTask<TParams, TResult> task;

    public void setTask(LoadingTask<TParams, TResult> newTask) {
        if (task != null) {
            // cancel(true) may interrupt the old task's background thread.
            task.cancel(true);
        }

        task = newTask;
    }

    public void executeTask(TaskListener<TResult> listener, TParams ... params) {
        if (task != null) {
            task.withCallback(listener);
            // AsyncTask throws if the same task is executed twice, so each run needs setTask with
            // a new task.
            task.execute(params);
        }
    }

    public void attachListener(TaskListener<TResult> listener) {
        if (task != null) {
            task.withCallback(listener);
            // A finished task has delivered its result through withCallback and is then dropped;
            // later attaches do nothing.
            if (task.isFinished()) {
                task = null;
            }
        }
    }

    public void detachListener() {
        if (task != null) {
            // The task and its stored result stay, so a later attachListener can still deliver it.
            task.detach();
        }
    }
}
