package de.mirorix.objects;

import java.io.Serializable;

/**
 * Lodging data of a POI, as the API sends it. Kept with the object; nothing reads it yet.
 */
public class Lodging implements Serializable {
}
