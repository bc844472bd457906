/*
 * Connects a DetailsTabActivity to the bound GeoGamingService and, once the binder arrives,
 * starts, replaces or resumes the game or only re-attaches the listener. What happens depends on
 * the startGame flag and on which game the service reports as active. The bound flag ties
 * onServiceConnected to unbindGameService, so the listener is removed and the service unbound only
 * after a connection exists.
 */
package de.mirorix.tools;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.framework.IntentResults;
import de.mirorix.dialogs.AlertDialogBuilder;

public class GeoGameServiceConnection implements ServiceConnection {

	private final DetailsTabActivity tabActivity;

	private final String gameId;

	private final boolean startGame;

	private final GeoGameListener listener;

	private GeoGamingService gamingService;

	private boolean bound;

	/**
	 * bound starts false so an early unbindGameService call does nothing.
	 */
	public GeoGameServiceConnection(DetailsTabActivity tabActivity, String gameId, boolean startGame, GeoGameListener listener) {
		this.tabActivity = tabActivity;
		this.gameId = gameId;
		this.startGame = startGame;
		this.listener = listener;
		bound = false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Works only with the in-process binder; any other IBinder makes this cast fail.
		gamingService = ((GeoGamingService.LocalBinder) service).getService();
		if (startGame) {
			// No game is running: switch the activity to its map tab, then register the listener
			// before startGame so it is in place when the game starts.
			if (gamingService.getActiveGameId() == null) {
				tabActivity.getIntent().putExtra("startTabKey", "map");
				tabActivity.selectStartTab();

				gamingService.addListener(listener);
				gamingService.startGame(gameId);
			} else if (!gamingService.getActiveGameId().equals(gameId)) {
				// another game is running, ask before replacing it
				tabActivity.showAlert(AlertDialogBuilder.create().messageRes(R.string.Anderes_Quiz_aktiv)
							.negativeButton(R.string.Abbrechen).positiveButton(R.string.Ja),
							new IntentResults.ResultListener() {
								@Override
								public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, Intent data) {
									// Only the positive button replaces the running game: the old
									// one is stopped first, then the same steps as a fresh start
									// follow.
									if (resultCode == IntentResults.ResultCode.POSITIVE) {
										gamingService.stopGame();

										tabActivity.getIntent().putExtra("startTabKey", "map");
										tabActivity.selectStartTab();

										gamingService.addListener(listener);
										gamingService.startGame(gameId);
									} else {
										// Dropping start_game from the intent keeps the activity
										// from treating this game as one to start after the user
										// declined.
										tabActivity.getIntent().removeExtra("start_game");
									}

									return false;
								}
							});
			} else {
				// The same game is already active, so it is resumed instead of restarted.
				tabActivity.getIntent().putExtra("startTabKey", "map");
				tabActivity.selectStartTab();

				gamingService.addListener(listener);
				gamingService.resumeGame();
			}
		} else {
			// Without startGame the listener is attached only when this exact game is the active
			// one; other games' events are not delivered to it.
			if (gamingService.getActiveGameId() != null && gamingService.getActiveGameId().equals(gameId)) {
				gamingService.addListener(listener);
			}
		}

		// This is set even while the replace dialog is still open, so unbinding stays possible
		// before the user answers.
		bound = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		gamingService.removeListener(listener);
		gamingService = null;
		bound = false;
	}

	/**
	 * Removing the listener before unbinding stops the service from calling back into a screen
	 * that is going away.
	 */
	public void unbindGameService() {
		if (bound) {
			gamingService.removeListener(listener);

			tabActivity.unbindService(this);
			bound = false;
		}
	}

}
