/*
 * Stand-in for Google Play services' Api (a host program that can't run here): an API a
 * GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }
    }
}
