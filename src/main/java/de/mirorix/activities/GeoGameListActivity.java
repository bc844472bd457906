/*
 * Loads the geo games from GeoGameRepository in a background task and, on the main thread, fills
 * the list with their titles; a null result shows a no-connection message instead. A tap stores
 * the game's id and starts the game through GameNavigator. When the contest mail comes back
 * successful, the stored id goes to GameNavigator's sent message.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;

import java.util.List;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.framework.Navigator;
import de.mirorix.navigation.NavigationHelper;
import de.mirorix.objects.GeoGame;
import de.mirorix.tools.GameNavigator;

/**
 * The start screen's "Geo-Game" entry: the server's geo games by title; a tap starts the game.
 */
public class GeoGameListActivity extends BaseActivity {

    /** The game tapped last; a solved one opens its contest mail from here. */
    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // final so that the result callback can set its adapter and click listener.
        final ListView entries = new ListView(this);
        setContentView(entries);
        setActivityTitle(NavigationHelper.getTitle(this));
        Tasks.runAsyncResult(new Tasks.BackgroundWork<List<GeoGame>>() {
            @Override
            public List<GeoGame> compute(BaseAsyncTask<Void, Void, List<GeoGame>> task) {
                return GeoGameRepository.getInstance(GeoGameListActivity.this).getGeoGames();
            }
        }, new Tasks.ResultCallback<List<GeoGame>>() {
            @Override
            public void onResult(final List<GeoGame> games) {
                // null means the repository could not reach the server; the list stays empty.
                if (games == null) {
                    showMessage(R.string.Keine_Verbindung_zum_Server_);
                    return;
                }
                ArrayAdapter<String> titles = new ArrayAdapter<>(GeoGameListActivity.this,
                        android.R.layout.simple_list_item_1);
                for (GeoGame game : games) {
                    titles.add(game.getTitle());
                }
                // The adapter is set only once the games have arrived; until then the list is
                // empty.
                entries.setAdapter(titles);
                entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stored before the game starts, because the mail's result arrives later
                        // without the game.
                        gameId = games.get(position).getId();
                        GameNavigator.startGeoGame(GeoGameListActivity.this, games.get(position));
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the contest mail's result
        if (requestCode == 5320 && Navigator.isSuccess(resultCode)) {
            // gameId is not saved with the instance state, so after recreation it is null here.
            GameNavigator.showEmailSentMessage(this, gameId);
        }
    }
}
