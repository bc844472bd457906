/*
 * Stand-in for Google Play services' Api (a host program that can't run here): an API a
 * GoogleApiClient is built with, known by its name.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }
    }
}
