/*
 * Lets an API response object produce the app's own model of type T.
 */
package de.mirorix.api;

/**
 * An API model that turns into the app's own model.
 */
public interface ModelTransformer<T> {

    T transform();
}
