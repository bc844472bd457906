package de.mirorix.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: knows whether it is in the foreground.
 */
public class BaseActivity extends AppCompatActivity {
    private boolean active;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    public boolean isActive() {
        return active;
    }
}
