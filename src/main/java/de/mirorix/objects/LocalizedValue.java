/*
 * Pairs a language with its text; the class offers no accessors.
 */
package de.mirorix.objects;

import java.io.Serializable;

/**
 * A text in one language, as the API sends it.
 */
public class LocalizedValue implements Serializable {
    private String language;
    private String value;
}
