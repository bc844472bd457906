/*
 * Carries a failed API call. The cause constructor wraps a connection failure and leaves the
 * status at 0; the status constructor records the HTTP status of a refused answer.
 */
package de.mirorix.api;

/**
 * A failed call to the web API: no connection, or an answer other than HTTP 2xx.
 */
public class ApiError extends Exception {
    private int status;

    public ApiError(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
    }

    /**
     * The HTTP status of the answer, 0 when there was none.
     */
    public int getStatus() {
        return status;
    }
}
