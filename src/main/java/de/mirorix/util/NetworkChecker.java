/*
 * Asks NetworkUtils for connectivity with the application instance as the context, so any class
 * can call it.
 */
package de.mirorix.util;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.NetworkUtils;

/**
 * NetworkUtils.isConnected for callers without a context at hand.
 */
public class NetworkChecker {

    public static boolean isOnline() {
        return NetworkUtils.isConnected(MyApplication.getInstance());
    }
}
