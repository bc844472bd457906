/*
 * Creates a single button whose label is the string resource id in the "openmaptext" argument. A
 * click reads the last known location once, without waiting for a new fix. If there is no
 * location, a toast is shown and the host hears nothing. Otherwise the latitude and longitude go
 * to the host as a MapLocation, and the host must implement Listener for the cast to succeed.
 */
package de.mirorix.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.common.util.Tasks;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.bundles.MapLocation;
import de.mirorix.location.LocationProvider;

/**
 * A button (its text the "openmaptext" argument) that sets the location to the device's current
 * position and hands it to the host activity, which implements Listener.
 */
public class LocationPickerFragment extends Fragment {

    public interface Listener {
        void onLocationPicked(MapLocation location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getContext());
        button.setText(getArguments().getInt("openmaptext"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location location = LocationProvider.getInstance().getLastKnownLocation();
                // Only a found location is reported; no fix means no callback at all.
                if (location == null) {
                    Tasks.showToast(getContext(), R.string.Kein_Standort_verfuegbar);
                } else {
                    ((Listener) getActivity()).onLocationPicked(new MapLocation(location.getLatitude(), location.getLongitude()));
                }
            }
        });
        return button;
    }
}
