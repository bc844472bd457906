/*
 * Builds the app's start menu as a plain list. The titles come from R.array.Startmenue and the
 * targets from SCREENS, matched by position. A tap starts the target through Navigator, with the
 * entry's title attached by NavigationHelper so the opened screen can take it as its own. onCreate
 * also calls CommunityActions.loginToCommunity every time the screen is created.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.community.CommunityActions;
import de.mirorix.community.CommunityLoginActivity;
import de.mirorix.framework.Navigator;
import de.mirorix.navigation.NavigationHelper;

/**
 * The start screen: one entry per screen of the app, each opening its screen.
 */
public class StartActivity extends BaseActivity {

    /** The screens, in the order of the entries' titles in R.array.Startmenue. */
    private static final Class<?>[] SCREENS = {
            ShortcomingsDetectiveActivity.class,
            SettingsActivity.class,
            WeatherFavoritesActivity.class,
            CommunityLoginActivity.class,
            GeoGameListActivity.class,
            SkiresortActivity.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView entries = new ListView(this);
        entries.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.Startmenue)));
        entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes SCREENS directly. The string array may have no more entries
                // than SCREENS; a tap on an extra entry would throw
                // ArrayIndexOutOfBoundsException.
                Intent intent = new Intent(StartActivity.this, SCREENS[position]);
                // the entry's title names the screen it opens
                NavigationHelper.putTitle(intent, (String) parent.getItemAtPosition(position));
                Navigator.start(StartActivity.this, intent);
            }
        });
        setContentView(entries);
        // Runs after the list is set up, on every creation of this screen, including recreation
        // after a configuration change.
        CommunityActions.loginToCommunity(this);
    }
}
