/*
 * Reads the game from the intent and its saved GameState, builds the question text above a list of
 * the station's answers, and checks each tap against the index of the correct answer. The station
 * shown is the one at the state's index when the screen was created. A right answer collects the
 * solution parts of every station up to and including it, advances the state, and hands the hint
 * and the solution to GameNavigator.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.application.AppPreferences;
import de.mirorix.application.GameState;
import de.mirorix.objects.GeoGame;
import de.mirorix.tools.GameNavigator;

/**
 * The question of the geo game's current station ("game"), opened by the GeoGamingService when
 * the device reaches the station. A right answer moves the game on to the next station (after the
 * last one it is completed) and shows the solution so far; a wrong one says so.
 */
public class GeoGameStationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game arrives serialized in the intent extra.
        final GeoGame game = (GeoGame) getIntent().getSerializableExtra("game");
        final GameState state = AppPreferences.getGameState(game.getId());
        final int index = state.getStation();
        // The state's station index picks the station, so it must lie within the stations list.
        final GeoGame.Station station = game.getStations().get(index);
        setActivityTitle(station.getTitle());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView question = new TextView(this);
        // The padding is given in raw pixels.
        question.setPadding(24, 24, 24, 24);
        question.setText(station.getQuestion());
        layout.addView(question);
        final ListView answers = new ListView(this);
        answers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, station.getAnswers()));
        answers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A wrong tap keeps the listener, so the user can try again.
                if (position != station.getCorrectAnswer()) {
                    GameNavigator.showWrongAnswer(GeoGameStationActivity.this);
                    return;
                }
                // The listener is removed before advancing, so a second tap cannot move the state
                // on twice.
                answers.setOnItemClickListener(null);
                StringBuilder solution = new StringBuilder();
                // Example: at index 2 the solution is the parts of stations 0, 1 and 2 joined with
                // no separator.
                for (int i = 0; i <= index; i++) {
                    solution.append(game.getStations().get(i).getSolution());
                }
                // index was read at creation, so the last-station test below still refers to the
                // station just answered.
                state.nextStation();
                // The last station completes the game and shows the full solution instead of the
                // partial one.
                if (index == game.getStations().size() - 1) {
                    state.setCompleted();
                    GameNavigator.showFullSolution(GeoGameStationActivity.this, game.getId(), station.getHint(),
                            solution.toString());
                } else {
                    GameNavigator.showCorrectAnswer(GeoGameStationActivity.this, game.getId(), station.getHint(),
                            solution.toString());
                }
            }
        });
        layout.addView(answers);
        setContentView(layout);
    }
}
