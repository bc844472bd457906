/*
 * Callers pass one of these to learn whether an API call succeeded or failed with an ApiError.
 */
package de.mirorix.api.callback;

import de.mirorix.api.ApiError;

/**
 * Outcome of a call to the web API.
 */
public interface ApiCallback {

    void onSuccess();

    void onError(ApiError error);
}
