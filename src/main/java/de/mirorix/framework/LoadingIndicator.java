package de.mirorix.framework;

public interface LoadingIndicator {
    /**
     * Called with the current loading count.
     */
    void onLoadingChanged(int loadingCount);
}
