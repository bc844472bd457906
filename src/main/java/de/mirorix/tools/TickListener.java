package de.mirorix.tools;

/**
 * Interface definition for a callback to be invoked when a ticker ticks.
 *
 */
public interface TickListener {

	/**
	 * Callback method to be invoked when the ticker starts
	 */
	void onStart();

	/**
	 * Callback method to be invoked on each tick
	 *
	 * @param tick the current tick value
	 */
	void onTick(long tick);

	/**
	 * Callback method to be invoked when the ticker stops
	 */
	void onStop();

}
