/*
 * A DataListener that also hears when loading starts and finishes.
 */
package de.mirorix.framework;

public interface TaskListener<TData> extends DataListener<TData> {
    void onStart();
    void onFinish();
}
