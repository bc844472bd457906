/*
 * Manages a GoogleApiClient together with a subclass's own setup and teardown around it. connect
 * starts the client. onConnected then runs initialize() on a background task and, back on the main
 * thread, sets state to INITIALIZED or disconnects, and reports the outcome once to the callback
 * saved by connect. disconnectThen runs release() in the background before disconnecting the
 * client and can reconnect afterwards. state is volatile so waitForInitialization can poll it from
 * another thread.
 */
package com.common.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public abstract class ConnectionManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = ConnectionManager.class.getName();

    private volatile ConnectionState state;
    private GoogleApiClient client;
    /**
     * Holds at most one caller waiting for the current connection attempt; it is cleared once
     * answered, so it fires only once.
     */
    private Tasks.ResultCallback<Boolean> pendingCallback;

    public ConnectionManager(Context con) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(con).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        // createApis runs inside this constructor, before any subclass constructor body, so it
        // must not depend on subclass fields.
        for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : createApis()) {
            builder.addApi(api);
        }
        client = builder.build();
        state = ConnectionState.UNINITIALIZED;
    }

    protected abstract boolean initialize();

    protected abstract void release();

    protected abstract List<Api<? extends Api.ApiOptions.NotRequiredOptions>> createApis();

    public void connect() {
        connect(null);
    }

    public void connect(Tasks.ResultCallback<Boolean> callback) {
        // An attempt already under way or finished answers true at once without waiting for
        // initialize(), and leaves any earlier pendingCallback in place.
        if (client.isConnected() || client.isConnecting()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        pendingCallback = callback;
        state = ConnectionState.INITIALIZING;
        client.connect();
    }

    /**
     * Blocks the calling thread, sleeping 100 ms at a time while state is INITIALIZING. It returns
     * when state changes, when the summed sleep reaches maxTimeout, or on interrupt. With
     * maxTimeout 250 it sleeps to 100, 200, then 300 and stops, so the wait can run over by up to
     * one poll. The INITIALIZED update runs in onPostExecute on the main thread, so calling this
     * on the main thread holds that update back until the timeout.
     */
    protected void waitForInitialization(long maxTimeout) {
        long timeSpent = 0L;
        while (true) {
            if (getState().equals(ConnectionState.INITIALIZING)) {
                long THREAD_POLL_TIME = 100L;
                try {
                    Thread.sleep(THREAD_POLL_TIME);
                    timeSpent += THREAD_POLL_TIME;

                    if (timeSpent < maxTimeout) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
            break;
        }
    }

    public void disconnect() {
        disconnectThen(false, null);
    }

    protected void disconnectThen(final boolean reconnect, final Tasks.ResultCallback<Boolean> callback) {
        // When the client is not connected nothing happens and callback is not called.
        if (client.isConnected()) {
            Tasks.runAsyncResult(new Tasks.BackgroundWork<Void>() {
                @Override
                public Void compute(BaseAsyncTask<Void, Void, Void> task) {

                    try {
                        release();
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Error stopping request");
                        e.printStackTrace();
                    }
                    return null;
                }
            }, new Tasks.ResultCallback<Void>() {
                @Override
                public void onResult(Void result) {
                    // Runs on the main thread after release() has finished, so the client is
                    // disconnected only once teardown is done.
                    ConnectionManager.this.state = ConnectionState.UNINITIALIZED;
                    client.disconnect();
                    if (reconnect) {
                        connect(callback);
                    }
                }
            });

        }

    }

    protected GoogleApiClient getClient() {
        return client;
    }

    public ConnectionState getState() {
        return state;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected()");
        // Set here as well, so state reads INITIALIZING while initialize() runs, whichever path
        // started the connection.
        state = ConnectionState.INITIALIZING;


        Tasks.runAsyncResult(new Tasks.BackgroundWork<Boolean>() {
            @Override
            public Boolean compute(BaseAsyncTask<Void, Void, Boolean> task) {
                boolean success;
                try {
                    success = initialize();
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Error starting request");
                    e.printStackTrace();
                    success = false;
                }
                return success;
            }
        }, new Tasks.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {

                if (!success) {
                    // disconnect() releases and resets state asynchronously, so the callback below
                    // may run before state returns to UNINITIALIZED.
                    disconnect();
                } else {
                    state = ConnectionState.INITIALIZED;
                }
                if (pendingCallback != null) {
                    pendingCallback.onResult(success);
                    pendingCallback = null;
                }
            }
        });


    }

    @Override
    public void onConnectionSuspended(int errorCode) {
        Log.w(TAG, "onConnectionSuspended() " + errorCode);
        state = ConnectionState.UNINITIALIZED;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (pendingCallback != null) {
            pendingCallback.onResult(false);
            pendingCallback = null;
        }

        Log.e(TAG, "onConnectionFailed() with errorCode " + connectionResult.getErrorCode());
        state = ConnectionState.UNINITIALIZED;
    }

    public enum ConnectionState {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED;
    }

}
