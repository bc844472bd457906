/*
 * Runs the community login in one activity by switching fragments in its content frame. The intro
 * leads to the login form or to the registration page in the browser, and the form starts a login
 * task. The outcome is a success dialog, the form again, or the welcome screen of an unconfirmed
 * account. loginData is shared state: the form keeps it current, it survives recreation, and the
 * password reset and confirmation requests use its e-mail. Leaving while logged in opens the
 * profile screen.
 */
package de.mirorix.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.callback.ApiCallback;
import de.mirorix.application.AppPreferences;
import de.mirorix.bundles.LoginData;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.framework.IntentResults.ResultCode;
import de.mirorix.framework.IntentResults.ResultListener;
import de.mirorix.util.StringUtils;

import java.net.HttpURLConnection;

/**
 * The login flow's host ("Community" on the start screen): the intro, the login form and the
 * welcome screen of an account not confirmed yet, the requests they ask for and their outcome.
 */
public class CommunityLoginActivity extends BaseActivity implements LoginView {

    /**
     * The key for loginData in both saved state and fragment arguments.
     */
    private static final String LOGIN_DATA = "loginData";

    private LoginData loginData;

    /**
     * The latest request, kept so it can be detached when the activity is destroyed.
     */
    private CommunityTask task;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only loginData is restored here; the fragment manager brings back the shown
            // fragments itself.
            restoreState(savedInstanceState);
        } else {
            // Prefills the form with the kept login, or with empty values when none is kept.
            loginData = new CommunityBundles().getLoginData();
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            // The field is not cleared when a request ends, so a finished task is detached too.
            task.detach();
        }
        super.onDestroy();
    }

    private void show(final Fragment fragment, final boolean addToBackStack) {
        // Replacing rather than adding keeps a single screen in the content frame.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            // A screen on the back stack returns to the one beneath it on back; the intro is not
            // on the back stack, so back from it closes the activity.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private Bundle arguments(final LoginData loginData) {
        final Bundle args = new Bundle();
        args.putParcelable(LOGIN_DATA, loginData);
        return args;
    }

    /**
     * A logged-in user sees the profile, anyone else the intro.
     */
    @Override
    public void handleIntent(final Intent intent) {
        if (AppPreferences.getCommunityUserPreferences().isLoggedIn()) {
            // goBack opens the profile and finishes, so a logged-in user never sees the login
            // screens.
            goBack();
        } else {
            show(new IntroFragment(), false);
        }
    }

    @Override
    public void saveState(final Bundle outArgs) {
        outArgs.putParcelable(LOGIN_DATA, loginData);
    }

    @Override
    public void restoreState(final Bundle savedInstanceState) {
        loginData = savedInstanceState.getParcelable(LOGIN_DATA);
    }

    /* intro */

    @Override
    public void onRegister() {
        showRegistration();
    }

    @Override
    public void showRegistration() {
        openBrowser();
    }

    /**
     * The community's registration page, in the browser.
     */
    @Override
    public void openBrowser() {
        final CommunityUrls urls = new CommunityUrls(this);
        // The path is appended directly to the base url, with no separator added between them.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.getBaseUrl() + "community/register?project="
                + urls.getSettings().getProject())));
    }

    @Override
    public void onLogin() {
        // Opens the form with the kept data, or with whatever was typed last.
        showLoginForm(arguments(loginData));
    }

    /* login form */

    @Override
    public void showLoginForm(final Bundle args) {
        final LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        show(fragment, true);
    }

    @Override
    public void onLoginDataChanged(final LoginData loginData) {
        // Keeps the typed entries here, so the reset, the confirmation request and saved state all
        // see the current e-mail.
        this.loginData = loginData;
    }

    @Override
    public void onLogin(final LoginData loginData) {
        this.loginData = loginData;
        task = new CommunityTask(this, new CommunityUrls(this), new ApiCallback() {

            @Override
            public void onSuccess() {
                // The data is stored only after success; with keep off, this erases data kept
                // before.
                new CommunityBundles().setLoginData(loginData);
                showLoginSuccess(loginData);
            }

            @Override
            public void onError(final ApiError error) {
                // The message is shown first, and then the screen that fits the error.
                showMessage(CommunityErrors.getMessage(CommunityErrors.ErrorCode.LOGIN, error).getMessageId());
                // A 403 means the account is not confirmed yet, so the welcome screen offers to
                // resend the confirmation.
                if (error.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                    showActivation();
                } else {
                    // Refills the form from the captured entries of this login, not from the
                    // field.
                    showLoginFailure(loginData);
                }
            }
        });
        // The progress message must be set before login starts the request.
        task.setProgressMessage(R.string.Wird_angemeldet____);
        task.login(loginData.getEmail(), loginData.getPassword());
    }

    @Override
    public void showLoginSuccess(final LoginData loginData) {
        showAlertDialog(AlertDialogBuilder.create().title(R.string.Community)
                        .message(getString(R.string.Du_bist_jetzt_als_s_angemeldet_, loginData.getEmail()))
                        .positiveButton(R.string.ok),
                new ResultListener() {

                    @Override
                    public boolean onResult(final int requestCode, final ResultCode resultCode, final Intent data) {
                        // Any answer to the dialog, not only OK, leaves the login; since the user
                        // is now logged in, goBack opens the profile.
                        goBack();
                        return true;
                    }
                });
    }

    /**
     * The form, with the data that failed, unless it is shown already.
     */
    @Override
    public void showLoginFailure(final LoginData loginData) {
        // Avoids stacking a second form on the one already showing, as when the login was sent
        // from the form itself.
        if (!(getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment)) {
            showLoginForm(arguments(loginData));
        }
    }

    /**
     * Leaves the login; logged in, for the profile.
     */
    @Override
    public void goBack() {
        if (AppPreferences.getCommunityUserPreferences().isLoggedIn()) {
            // The profile starts before finish, so the user lands there and not on the previous
            // screen.
            startActivity(new Intent(this, CommunityProfileActivity.class));
        }
        finish();
    }

    /* password */

    @Override
    public void onRequestPassword() {
        onForgotPassword();
    }

    @Override
    public void onForgotPassword() {
        // Without an e-mail, no dialog appears, only the hint to enter one.
        if (StringUtils.isEmpty(loginData.getEmail())) {
            showError(loginData.getEmail());
            return;
        }
        showAlertDialog(AlertDialogBuilder.create().title(R.string.Passwort_vergessen)
                        .message(getString(R.string.Soll_ein_neues_Passwort_an_s_geschickt_werden_, loginData.getEmail()))
                        .positiveButton(R.string.Ja).negativeButton(R.string.Nein),
                new ResultListener() {

                    @Override
                    public boolean onResult(final int requestCode, final ResultCode resultCode, final Intent data) {
                        // Only the positive answer resets the password; "no" and cancel do
                        // nothing, and returning true marks the answer as handled.
                        if (resultCode == ResultCode.POSITIVE) {
                            onResetPassword();
                        }
                        return true;
                    }
                });
    }

    @Override
    public void showError(final String email) {
        // The e-mail passed in is not used; the message is always the same.
        showMessage(R.string.Bitte_gib_deine_E_Mail_Adresse_ein_);
    }

    @Override
    public void onResetPassword() {
        // The e-mail is taken from loginData at the moment the request starts.
        sendTask(CommunityErrors.ErrorCode.RESET_PASSWORD, R.string.Ein_Link_fuer_ein_neues_Passwort_wurde_an_s_geschickt_)
                .resetPassword(loginData.getEmail());
    }

    /* account not confirmed yet */

    @Override
    public void showActivation() {
        // Put on the back stack, so back returns to the form.
        show(new CommunityWelcomeFragment(), true);
    }

    @Override
    public void requestConfirmation() {
        sendTask(CommunityErrors.ErrorCode.REQUEST_CONFIRMATION, R.string.Die_Bestaetigung_wurde_erneut_an_s_geschickt_)
                .requestConfirmation(loginData.getEmail());
    }

    /**
     * Confirmed now: logs in with the data entered.
     */
    @Override
    public void showActivationSuccess(final LoginData loginData) {
        // Follows the same path as a login from the form, including storing kept data and showing
        // the success dialog.
        onLogin(loginData);
    }

    /**
     * A task whose outcome is told as a message: on success the given one with the e-mail.
     */
    private CommunityTask sendTask(final CommunityErrors.ErrorCode code, final int successMessage) {
        // Replaces task, so only the newest request is detached later.
        task = new CommunityTask(this, new CommunityUrls(this), new ApiCallback() {

            @Override
            public void onSuccess() {
                // The e-mail is read when the request succeeds, from loginData as it stands then.
                showMessage(getString(successMessage, loginData.getEmail()));
            }

            @Override
            public void onError(final ApiError error) {
                showMessage(CommunityErrors.getMessage(code, error).getMessageId());
            }
        });
        task.setProgressMessage(R.string.Wird_gesendet____);
        // Returned unstarted; the caller starts the request right after.
        return task;
    }
}
