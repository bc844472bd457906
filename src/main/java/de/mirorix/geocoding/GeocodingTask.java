/*
 * Turns place names into addresses off the main thread and delivers the result on it. onPreExecute
 * switches the callbacks into the loading state. doInBackground gathers up to five addresses per
 * name. onPostExecute, or onCancelled, ends the loading state before the result is passed on. The
 * dialog title set before the task runs is read only when several places come back.
 */
package de.mirorix.geocoding;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.app.AlertDialog;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks places up by name with Android's Geocoder in the background. One place found goes to the
 * callbacks at once; of several the user picks one in a dialog; none gives a message.
 */
public class GeocodingTask extends BaseAsyncTask<String, Void, List<Address>> {
    /**
     * Limit handed to the Geocoder for each name, so n names give at most 5·n addresses.
     */
    private static final int MAX_RESULTS = 5;

    public interface Callbacks {
        void onAddressFound(Address address);

        void onLoadingChanged(boolean isLoading);
    }

    private final Context context;
    private final Callbacks callbacks;
    private int dialogTitle = R.string.Auswaehlen;

    public GeocodingTask(Context context, Callbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Title of the dialog that offers several places found.
     */
    public GeocodingTask setDialogTitle(int titleResId) {
        this.dialogTitle = titleResId;
        return this;
    }

    public void geocode(String[] names) {
        executeInParallel(names);
    }

    @Override
    protected void onPreExecute() {
        callbacks.onLoadingChanged(true);
    }

    @Override
    protected List<Address> doInBackground(String... names) {
        // Results from all names go into one list, in name order.
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = new ArrayList<Address>();
        try {
            for (String name : names) {
                addresses.addAll(geocoder.getFromLocationName(name, MAX_RESULTS));
            }
        } catch (IOException e) {
            AppLog.warn(getClass(), "Geocoding failed: " + e.getMessage());
        }
        return addresses;
    }

    @Override
    protected void onCancelled() {
        // onPostExecute is not called after a cancel, so the loading state is ended here instead.
        callbacks.onLoadingChanged(false);
    }

    @Override
    protected void onPostExecute(final List<Address> addresses) {
        callbacks.onLoadingChanged(false);
        if (addresses.isEmpty()) {
            Tasks.showToast(context, R.string.Kein_Ergebnis);
        } else if (addresses.size() == 1) {
            callbacks.onAddressFound(addresses.get(0));
        } else {
            String[] labels = new String[addresses.size()];
            for (int i = 0; i < labels.length; i++) {
                Address address = addresses.get(i);
                // getMaxAddressLineIndex is -1 when the address has no lines; the feature name is
                // shown then.
                labels[i] = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
            }
            new AlertDialog.Builder(context).setTitle(dialogTitle)
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped label, the same index in addresses
                            // that the labels were built from.
                            callbacks.onAddressFound(addresses.get(which));
                        }
                    }).show();
        }
    }
}
