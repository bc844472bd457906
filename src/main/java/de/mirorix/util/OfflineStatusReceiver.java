package de.mirorix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the app's broadcasts about offline content: an offline entry (of type "map" or "ooi")
 * was added or removed.
 */
public abstract class OfflineStatusReceiver extends BroadcastReceiver {
    public static final String ACTION_OFFLINE_ENTRY_CHANGED = "de.mirorix.action.OFFLINE_ENTRY_CHANGED";
    public static final String EXTRA_TYPE = "type";

    public IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_OFFLINE_ENTRY_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_OFFLINE_ENTRY_CHANGED.equals(intent.getAction())) {
            onOfflineEntryChanged(intent.getStringExtra(EXTRA_TYPE));
        }
    }

    public void onOfflineEntryChanged(String type) {
    }
}
