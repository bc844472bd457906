/*
 * Looks up details saved offline by handing ids to GeoGameRepository, which each OfflineRepository
 * obtains once from the given context in its constructor.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoi;

/**
 * The objects saved offline (in the offline directory chosen in settings, kept by GeoGameRepository).
 */
public class OfflineRepository {
    private final GeoGameRepository repository;

    private OfflineRepository(Context context) {
        repository = GeoGameRepository.getInstance(context);
    }

    public static OfflineRepository getInstance(Context context) {
        // Each call builds a new wrapper; whether state is shared depends only on
        // GeoGameRepository.getInstance.
        return new OfflineRepository(context);
    }

    /**
     * The detail saved offline with this id, or null.
     */
    public DetailedTourOrPoi findById(String id) {
        return repository.getOffline(id);
    }
}
