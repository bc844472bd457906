/*
 * Pairs a button label with the action a tap on it runs.
 */
package de.mirorix.maps.infowindow;

/**
 * An action offered in a marker's info window: the text shown and what a tap on it does.
 */
public class InfoWindowOption {
    private final String title;
    private final Runnable action;

    public InfoWindowOption(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void run() {
        // Runs on the caller's thread; a null action throws here, not in the constructor.
        action.run();
    }
}
