/*
 * Declares the four content kinds as plain constants, with no data or behaviour attached.
 */
package de.mirorix.objects;

/**
 * The kinds of content the API keeps in its trees, as screens ask for them.
 */
public enum TreeType {
    TOUR,
    POI,
    SKIRESORT,
    CONDITION
}
