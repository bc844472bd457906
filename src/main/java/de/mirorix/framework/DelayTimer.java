/*
 * A java.util.Timer that records its own cancellation, so tasks already running can ask
 * isCancelled.
 */
package de.mirorix.framework;

import java.util.Timer;

/**
 * A timer that remembers whether it was cancelled, so a task that already fired can check it.
 */
public class DelayTimer extends Timer {
    private boolean cancelled;

    @Override
    public synchronized void cancel() {
        // Set under the same lock as isCancelled, so it reads true once cancel returns.
        cancelled = true;
        super.cancel();
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
