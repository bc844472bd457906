package de.mirorix.tools;

/**
 * Interface definition for a callback to be invoked on several compass events.
 * These include an alignment loss, an alignment gain and the update of the heading
 *
 */
public interface CompassListener {

	/**
	 * Callback method to be invoked when the device is not aligned, any more
	 */
	void onNotAligned();

	/**
	 * Callback method to be invoked when the device is aligned
	 */
	void onAligned();

	/**
	 * Callback method to be invoked when a new heading is available
	 *
	 * @param azimuth azimuth in degrees
	 */
	void onHeadingChanged(float azimuth);

}
