/*
 * Stand-in for Google Play services' Wearable API (a host program, and the watch, a device, that
 * can't be here; play-services-wearable is not served): the API a GoogleApiClient is built with,
 * the connected nodes and the data call, answered by the stand-in watch de.mirorix.standin.Watch.
 * The calls answer at once instead of through a PendingResult.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import de.mirorix.standin.Watch;

import java.util.Collections;
import java.util.List;

public final class Wearable {
    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>();
    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();

    public static final class NodeApi {
        /** The node id of the connected watch, none without one. */
        public List<String> getConnectedNodes(GoogleApiClient client) {
            // Gives node ids as plain strings, where Play services gives Node objects.
            return Watch.isConnected() ? Collections.singletonList(Watch.NODE_ID) : Collections.<String>emptyList();
        }
    }

    public static final class DataApi {
        /** The watch records the item and answers success; without a watch the call fails. */
        public Status putDataItem(GoogleApiClient client, PutDataMapRequest request) {
            // Play services stores the item locally and syncs it later; here the call fails when
            // no watch is connected.
            if (!client.isConnected() || !Watch.receive(request.getPath(), request.getDataMap())) {
                return new Status(CommonStatusCodes.API_NOT_CONNECTED);
            }
            return Status.RESULT_SUCCESS;
        }
    }
}
