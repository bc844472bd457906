package de.mirorix.tools;

import de.mirorix.bundles.ImageList;

/**
 * Interface definition for a callback to be invoked when an user action for the error hunter is triggered.
 *
 */
public interface ShortcomingsDetectiveActionListener {

	/**
	 * Callback method to be invoked when the next button was clicked
	 */
	void onNextClicked();

	/**
	 * Callback method to be invoked when the report form was filled by an user.
	 *
	 * @param relatedTitle       title of the related tour or POI
	 * @param shortcomingsReport the description of the shortcomings
	 * @param images             the attached images
	 */
	void onReportSubmitted(String relatedTitle, String shortcomingsReport, ImageList images);

}
