package de.mirorix.api;

/**
 * A failed call to the web API: no connection, or an answer other than HTTP 2xx.
 */
public class ApiError extends Exception {

    public ApiError(String message) {
        super(message);
    }

    public ApiError(String message, Throwable cause) {
        super(message, cause);
    }
}
