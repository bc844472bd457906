/*
 * Stand-in for the watch (a device that can't be here): connected or not, it keeps the data items
 * the Wearable stand-in delivers to it, the latest per path.
 */
package de.mirorix.standin;

import com.google.android.gms.wearable.DataMap;

import java.util.HashMap;
import java.util.Map;

public final class Watch {
    public static final String NODE_ID = "watch";

    private static final Map<String, DataMap> received = new HashMap<>();
    private static boolean connected;

    private Watch() {
    }

    public static synchronized void setConnected(boolean isConnected) {
        connected = isConnected;
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    /** Keeps the item and returns true when connected; a watch that isn't there gets nothing. */
    public static synchronized boolean receive(String path, DataMap dataMap) {
        if (connected) {
            received.put(path, dataMap);
        }
        return connected;
    }

    /** The latest item received under the path, or null. */
    public static synchronized DataMap getReceived(String path) {
        return received.get(path);
    }
}
