package de.mirorix.objects;

/**
 * The category trees of the API, named by the server's routes.
 */
public enum TreeType {
    SKIRESORT
}
