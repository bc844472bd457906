/*
 * Subclasses register with getIntentFilter and override the empty hooks. notifyEntryChanged sends
 * the broadcast with the entry's type and id, and onReceive hands the type to
 * onOfflineEntryChanged and then the id to onOfflineStatusChanged.
 */
package de.mirorix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the app's broadcasts about offline content: an offline entry (of type "map" or "ooi",
 * with its id) was added or removed. createFilter is another name of getIntentFilter.
 */
public abstract class OfflineStatusReceiver extends BroadcastReceiver {
    public static final String ACTION_OFFLINE_ENTRY_CHANGED = "de.mirorix.action.OFFLINE_ENTRY_CHANGED";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";

    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_OFFLINE_ENTRY_CHANGED);
    }

    public IntentFilter createFilter() {
        return getIntentFilter();
    }

    /**
     * Tells the receivers that the offline entry of this type and id was added or removed.
     */
    public static void notifyEntryChanged(Context context, String type, String id) {
        // setPackage keeps the broadcast within the app's own package, so only its receivers get
        // it.
        context.sendBroadcast(new Intent(ACTION_OFFLINE_ENTRY_CHANGED).setPackage(context.getPackageName())
                .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_ID, id));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An extra missing from the intent reaches the hooks as null; both hooks are always
        // called, type first.
        onOfflineEntryChanged(intent.getStringExtra(EXTRA_TYPE));
        onOfflineStatusChanged(intent.getStringExtra(EXTRA_ID));
    }

    public void onOfflineEntryChanged(String type) {
    }

    public void onOfflineStatusChanged(String id) {
    }

    /** Nothing in the app gives a saved tour a new id, so nothing calls this. */
    public void onTourIdChanged(String oldId, String newId) {
    }
}
