/*
 * Hosts a MapFragment in the content view under the map title.
 */
package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.fragments.MapFragment;

/**
 * The map of the app, on its own screen.
 */
public class GMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(getText(R.string.Karte));
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack two maps.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MapFragment()).commit();
        }
    }
}
