/*
 * Callbacks implemented by the login screen's host, which is also a loading indicator. It covers
 * login, registration, activation and password flows, showing results, errors and progress, and
 * saving and restoring state through Bundles. onLogin exists both without arguments and with
 * LoginData.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.bundles.LoginData;
import de.mirorix.framework.LoadingIndicator;

public interface LoginView extends LoadingIndicator
{
	void handleIntent(Intent intent);
	void showLoginForm(Bundle args);
	void showLoginSuccess(LoginData loginData);
	void showError(String email);
	void onRegister();
	void restoreState(Bundle savedInstanceState);
	void showActivationSuccess(LoginData loginData);
	void onLogin();
	void saveState(Bundle outArgs);
	void showLoginFailure(LoginData loginData);
	void showProgress();
	void hideProgress();
	void onForgotPassword();
	void onResetPassword();
	void showRegistration();
	void showActivation();
	void goBack();
	void openBrowser();
	// what the login fragments call on it (AuthBaseFragment.listener)
	void onLogin(LoginData loginData);
	void onRequestPassword();
	void onLoginDataChanged(LoginData loginData);
	void requestConfirmation();
}
