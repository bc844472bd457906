/*
 * Tests community login against the Host test server: the login form, its wrong-password and
 * unconfirmed-account paths, the one-day validity of a login, the secret sent with it, and the
 * background login at app start. Requests finish off the main thread, so tests use waitFor for a
 * dialog, toast, view or token change. Login state lives in CommunityUserPreferences, and tests
 * age a login by rewriting its lastlogin time in the COMMUNITY_USER_PREFERENCES file.
 */
package de.mirorix.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import de.mirorix.activities.StartActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.LoginData;
import de.mirorix.jobs.Host;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Community login through the form and in the background at start. */
@RunWith(RobolectricTestRunner.class)
public class CommunityLoginTest {
    private static final String EMAIL = "anna.berger@example.org";
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;

    @Rule
    public final Host server = new Host();

    private final CommunityUserPreferences preferences = AppPreferences.getCommunityUserPreferences();

    @Test
    public void logsInThroughTheForm() throws Exception {
        Activity activity = loginWith(EMAIL, "Gipfel2024");
        // A progress dialog is shown while the request runs, so waiting for a dialog that is not a
        // ProgressDialog waits for the result.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals("u500", preferences.getUserId());
        assertFalse(preferences.getToken().isEmpty());
        assertTrue(preferences.isLoggedIn());
        // The result message names the e-mail address that was logged in.
        assertEquals(activity.getString(R.string.Du_bist_jetzt_als_s_angemeldet_, EMAIL),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        loginWith(EMAIL, "falsch");
        // A wrong password shows a toast, not a dialog.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(text(R.string.E_Mail_Adresse_oder_Passwort_ist_falsch_), ShadowToast.getTextOfLatestToast());
        // Nothing is stored after a failed login.
        assertFalse(preferences.hasCredentials());
    }

    @Test
    public void unconfirmedAccountGetsTheWelcomeScreenThatRequestsTheConfirmation() throws Exception {
        Activity activity = loginWith("ben.huber@example.org", "Almweg123");
        // An unconfirmed account opens a welcome screen with a button that asks for the
        // confirmation again.
        waitFor(() -> activity.findViewById(R.id.welcome_request_confirmation) != null);

        activity.findViewById(R.id.welcome_request_confirmation).performClick();
        // One toast was already shown before the tap, so the resend's message is the second.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.Die_Bestaetigung_wurde_erneut_an_s_geschickt_, "ben.huber@example.org"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginCountsForOneDay() throws Exception {
        preferences.saveLogin(EMAIL, new JSONObject().put("user", "u500").put("token", "t1"));
        assertTrue(preferences.isLoggedIn());

        // 23 hours old still counts and 25 hours old does not, so the limit lies between the two.
        setLastLogin(System.currentTimeMillis() - 23 * HOUR);
        assertTrue(preferences.isLoggedIn());
        setLastLogin(System.currentTimeMillis() - 25 * HOUR);
        assertFalse(preferences.isLoggedIn());
    }

    @Test
    public void secretIsMadeOnceAndSentWithTheLogin() throws Exception {
        // The first call creates the secret, and later calls return the same 8 characters.
        String secret = AppPreferences.getInstance().getSecret();

        assertEquals(8, secret.length());
        assertEquals(secret, AppPreferences.getInstance().getSecret());
        // The login request carries the secret.
        assertEquals(secret, CommunityRequests.loginRequest(EMAIL, "x").getString("secret"));
        preferences.clearLogin();
        // Clearing the login discards the secret, so the next call makes a new one.
        assertNotEquals(secret, AppPreferences.getInstance().getSecret());
    }

    @Test
    public void backgroundLoginAtStartOnlyWhenNotLoggedIn() throws Exception {
        // Stored credentials with keepData set allow a login without the form.
        LoginData kept = new LoginData();
        kept.setEmail(EMAIL);
        kept.setPassword("Gipfel2024");
        kept.setKeepData(true);
        new CommunityBundles().setLoginData(kept);
        preferences.saveLogin(EMAIL, new JSONObject().put("user", "u500").put("token", "t1"));

        Robolectric.buildActivity(StartActivity.class).setup();
        // A skipped login leaves nothing to wait for, so the test waits a fixed time and then
        // checks that the token is unchanged.
        Thread.sleep(300);
        idle();
        assertEquals("t1", preferences.getToken());

        // Aging the login past a day makes the next start log in again and replace token t1.
        setLastLogin(System.currentTimeMillis() - 25 * HOUR);
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> !"t1".equals(preferences.getToken()));
        assertTrue(preferences.isLoggedIn());
    }

    /** Opens "Community" from the start screen, taps login and sends the form. */
    private Activity loginWith(String email, String password) {
        // Starts the login activity with the intent the start screen uses for its Community entry.
        Activity activity = Robolectric.buildActivity(CommunityLoginActivity.class,
                Host.startEntry(text(R.string.Community))).setup().get();
        activity.findViewById(R.id.community_intro_login_button).performClick();
        // Lets the form appear after the intro button is tapped, before filling it in.
        idle();
        ((EditText) activity.findViewById(R.id.community_login_email_edit)).setText(email);
        ((EditText) activity.findViewById(R.id.community_login_password_edit)).setText(password);
        activity.findViewById(R.id.community_login_login_button).performClick();
        return activity;
    }

    private void setLastLogin(long time) {
        // Writes the stored lastlogin key, in milliseconds since the epoch, past
        // CommunityUserPreferences; commit makes it visible at once.
        MyApplication.getInstance().getSharedPreferences("COMMUNITY_USER_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putLong("lastlogin", time).commit();
    }

    private static String text(int resId) {
        return MyApplication.getInstance().getString(resId);
    }
}
