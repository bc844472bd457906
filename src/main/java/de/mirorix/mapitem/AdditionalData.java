package de.mirorix.mapitem;

/**
 * Extra data a map item carries besides its marker.
 */
public interface AdditionalData {
}
