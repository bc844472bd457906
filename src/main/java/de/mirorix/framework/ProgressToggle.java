/*
 * Lets a running task switch a loading indicator on and off.
 */
package de.mirorix.framework;

/**
 * Shows or hides a loading state while a ProgressTask runs.
 */
public interface ProgressToggle {
    void setLoading(boolean loading);
}
