/*
 * Keeps one active game id, loads the game off the main thread and then checks each location
 * update against the game's current station. Only when the load returns for the id that is still
 * active does startGame mark the state started, subscribe to the LocationProvider and tell the
 * listeners. Reaching a station deactivates the game state and opens the station's question, and
 * resumeGame continues afterwards. stopGame, which onDestroy also runs, unsubscribes, deactivates
 * the state, tells the listeners and then drops them.
 */
package de.mirorix.tools;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.common.util.BaseAsyncTask;
import com.common.util.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import de.mirorix.activities.GeoGameStationActivity;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.GameState;
import de.mirorix.location.LocationProvider;
import de.mirorix.objects.GeoGame;

/**
 * Runs the active geo game: bound by the details screen, it keeps the game's id and listeners,
 * follows the device's location while the game is active and, when the device reaches the current
 * station, opens the station's question (GeoGameStationActivity). A started game keeps the service
 * started, so it outlives the screens that bind it; stopping the service stops the game.
 */
public class GeoGamingService extends Service implements LocationProvider.LocationListener {

	/** How near (in metres) the device must come to a station to reach it. */
	private static final float STATION_RADIUS = 50;

	private final IBinder binder = new LocalBinder();

	/**
	 * Listeners may be added or removed while others are being told, and a listener added twice is
	 * told once.
	 */
	private final Set<GeoGameListener> listeners = new CopyOnWriteArraySet<>();

	/**
	 * Set at once by startGame, while activeGame is set only when the load finishes; in between,
	 * checkStation does nothing.
	 */
	private String activeGameId;

	private GeoGame activeGame;

	public class LocalBinder extends Binder {
		public GeoGamingService getService() {
			return GeoGamingService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stopGame();
		super.onDestroy();
	}

	public String getActiveGameId() {
		return activeGameId;
	}

	public void addListener(GeoGameListener listener) {
		listeners.add(listener);
	}

	public void removeListener(GeoGameListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Makes the game active: loads it, marks it started (at the station it had reached before, if
	 * any), follows the location and tells the listeners it is ready.
	 */
	public void startGame(final String gameId) {
		activeGameId = gameId;
		// Starting the service keeps it running after all screens that bound it have unbound.
		startService(new Intent(this, GeoGamingService.class));
		Tasks.runAsyncResult(new Tasks.BackgroundWork<GeoGame>() {
			@Override
			public GeoGame compute(BaseAsyncTask<Void, Void, GeoGame> task) {
				return GeoGameRepository.getInstance(GeoGamingService.this).getGeoGame(gameId);
			}
		}, new Tasks.ResultCallback<GeoGame>() {
			@Override
			public void onResult(GeoGame game) {
				// Drops a failed load, and a load for a game replaced or stopped meanwhile, e.g.
				// startGame("a") then startGame("b") before "a" has loaded.
				if (game == null || !gameId.equals(activeGameId)) {
					return;
				}
				activeGame = game;
				AppPreferences.getGameState(gameId).start(game.getRelatedOoi());
				LocationProvider.getInstance().addListener(GeoGamingService.this);
				for (GeoGameListener listener : listeners) {
					listener.onGameReady();
				}
				// Checks the last known fix at once, so a player already at the station need not
				// wait for the next update.
				checkStation(LocationProvider.getInstance().getLastKnownLocation());
			}
		});
	}

	/**
	 * Continues the active game after a station's question: on to the contest when all stations
	 * are done, else to the next station.
	 */
	public void resumeGame() {
		// With no loaded game, e.g. while it is still loading, resuming starts the load again for
		// the same id.
		if (activeGame == null) {
			startGame(activeGameId);
			return;
		}
		GameState state = AppPreferences.getGameState(activeGameId);
		if (state.isCompleted()) {
			for (GeoGameListener listener : listeners) {
				listener.onOpenContest();
			}
		} else {
			// Reactivates the state that checkStation deactivated, so location updates count
			// again.
			state.activate();
			for (GeoGameListener listener : listeners) {
				listener.onGameUpdated();
			}
			checkStation(LocationProvider.getInstance().getLastKnownLocation());
		}
	}

	/**
	 * Ends the active game: the location is no longer followed and the listeners are told.
	 */
	public void stopGame() {
		LocationProvider.getInstance().removeListener(this);
		if (activeGameId != null) {
			AppPreferences.getGameState(activeGameId).deactivate();
			for (GeoGameListener listener : listeners) {
				listener.onGameClosed();
			}
		}
		// Cleared after they are told; a screen must add itself again for the next game.
		listeners.clear();
		activeGameId = null;
		activeGame = null;
	}

	@Override
	public void onLocationUpdated(Location location) {
		checkStation(location);
	}

	@Override
	public void onLocationLost(Location lastLocation) {
	}

	/**
	 * Opens the current station's question when the location is within STATION_RADIUS of it; the
	 * game is inactive until the answer resumes it.
	 */
	private void checkStation(Location location) {
		if (activeGame == null || location == null) {
			return;
		}
		GameState state = AppPreferences.getGameState(activeGameId);
		// A station index past the list means there is no station left to reach.
		if (!state.isActive() || state.getStation() >= activeGame.getStations().size()) {
			return;
		}
		GeoGame.Station station = activeGame.getStations().get(state.getStation());
		// distanceBetween writes the distance in metres into distance[0].
		float[] distance = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), station.getLatitude(),
				station.getLongitude(), distance);
		// E.g. at 42 m the question opens, at 51 m it does not.
		if (distance[0] <= STATION_RADIUS) {
			// Deactivated first, so further updates inside the radius do not open the question
			// again before it is answered.
			state.deactivate();
			Intent intent = new Intent(this, GeoGameStationActivity.class);
			intent.putExtra("game", activeGame);
			// An activity started from a service context needs this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
