package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.framework.LoadingIndicator;

/**
 * Implemented by the profile screen for display, loading, save state and form.
 */
public interface ProfileView extends LoadingIndicator
{
	void showProfile(Bundle args);
	void setLoading(boolean loading);
	void showSaved();
	void setSaveEnabled(boolean isSaveEnabled);
	void showForm();
}
