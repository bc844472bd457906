package de.mirorix.community;

import de.mirorix.framework.LoadingIndicator;

/**
 * The host of ConditionSubmitFragment must implement this. It receives onSubmitted, and its errors
 * through showMessage.
 */
public interface ConditionView extends LoadingIndicator
{
	public void submitCondition(Condition condition);
	public void choosePhotos();
	public void chooseWeather();
	public void chooseDate();
	public void chooseLocation();
	public void onSubmitted();
}
