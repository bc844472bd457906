package de.mirorix.tools;

/**
 * Told by the GeoGamingService about the active game.
 */
public interface GeoGameListener {

	/** The game was started and its first (or current) station is set. */
	void onGameReady();

	/** All stations are done: the contest is next. */
	void onOpenContest();

	/** A station was answered: the next one is set. */
	void onGameUpdated();

	/** The game was stopped. */
	void onGameClosed();
}
