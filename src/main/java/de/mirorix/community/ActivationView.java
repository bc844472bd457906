/*
 * A loading indicator that is also notified through onActivated.
 */
package de.mirorix.community;

import de.mirorix.framework.LoadingIndicator;

public interface ActivationView extends LoadingIndicator
{
	void onActivated();
}
