/*
 * Works through ConnectionManager's client, which is built with the Wearable API alone.
 * Initialization succeeds only when the node query finds at least one connected node. put writes a
 * data item through the same client and reports whether it was stored.
 */
package com.common.settings;

import android.content.Context;

import com.common.util.ConnectionManager;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Collections;
import java.util.List;

/**
 * The settings shared with the watch over the Wearable data layer. It is initialized only while a
 * watch is connected; otherwise it falls back to UNINITIALIZED.
 */
public class SettingsStore extends ConnectionManager {

    public SettingsStore(Context con) {
        super(con);
    }

    @Override
    protected boolean initialize() {
        // An empty node list makes initialize return false.
        return !Wearable.NodeApi.getConnectedNodes(getClient()).isEmpty();
    }

    @Override
    protected void release() {
    }

    @Override
    protected List<Api<? extends Api.ApiOptions.NotRequiredOptions>> createApis() {
        // The client requests only the Wearable API.
        return Collections.<Api<? extends Api.ApiOptions.NotRequiredOptions>>singletonList(Wearable.API);
    }

    /**
     * Blocks until the watch has answered, so it runs on a background thread.
     */
    boolean put(PutDataMapRequest request) {
        // Returns the success flag of the call's status, which is false when the item was not
        // stored.
        return Wearable.DataApi.putDataItem(getClient(), request).isSuccess();
    }
}
