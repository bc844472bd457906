/*
 * Wraps one PutDataMapRequest for a single path. Callers add values to the map that getDataMap
 * returns, then send hands the request to SettingsStore.put inside a background task and passes
 * the boolean outcome to the callback.
 */
package com.common.settings;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;

/**
 * Values written to the watch under one path of the data layer: fill the data map, then send.
 */
public class SettingsWriter {
    private final SettingsStore store;
    private final PutDataMapRequest request;

    public SettingsWriter(SettingsStore store, String path) {
        this.store = store;
        // The request is created once, so every send writes the map as it has been filled so far,
        // always under the same path.
        this.request = PutDataMapRequest.create(path);
    }

    public DataMap getDataMap() {
        return request.getDataMap();
    }

    /**
     * Sends in the background; the callback hears on the main thread whether the watch got it.
     */
    public void send(Tasks.ResultCallback<Boolean> callback) {
        Tasks.runAsyncResult(new Tasks.BackgroundWork<Boolean>() {
            @Override
            public Boolean compute(BaseAsyncTask<Void, Void, Boolean> task) {
                return store.put(request);
            }
        }, callback);
    }
}
