/*
 * Gets a loaded result through onData, or onEmpty when none came.
 */
package de.mirorix.framework;

public interface DataListener<TData> {
    void onData(TData data);

    void onEmpty();
}
