package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.framework.LoadingIndicator;

/**
 * Implemented by the profile screen for the account: password, newsletter and logout.
 */
public interface ProfileView extends LoadingIndicator
{
	void changePassword(Bundle formData);
	void subscribeNewsletter(boolean subscribe);
	void onPasswordChanged();
	void onSubscriptionChanged(boolean subscribed);
	void logout();
}
