package de.mirorix.framework;

public interface LoadingIndicator {
    /**
     * Called with the current loading count.
     */
    void onLoadingChanged(int loadingCount);

    /**
     * Tells the user this message (a string resource).
     */
    void showMessage(int messageResId);
}
