/*
 * Stores the kept login in its own shared preferences file. setLoginData writes the e-mail, the
 * password and the keep switch after a login, and getLoginData reads them back to fill the login
 * form.
 */
package de.mirorix.community;

import de.mirorix.application.MyApplication;
import de.mirorix.bundles.LoginData;

import com.common.util.BasePreferences;

/**
 * The login data kept for the next logins (the "keep data" switch), stored in the
 * COMMUNITY_BUNDLES preferences; the background login at start uses them.
 */
public class CommunityBundles extends BasePreferences {

    private static final String EMAIL = "login_email";
    private static final String PASSWORD = "login_password";
    private static final String KEEP_DATA = "login_keepdata";

    public CommunityBundles() {
        super(MyApplication.getInstance(), "COMMUNITY_BUNDLES");
    }

    /**
     * Empty when none are kept.
     */
    public LoginData getLoginData() {
        // With nothing stored, the e-mail and password are empty strings and keepData is false.
        final LoginData loginData = new LoginData();
        loginData.setEmail(getString(EMAIL, ""));
        loginData.setPassword(getString(PASSWORD, ""));
        loginData.setKeepData(getBoolean(KEEP_DATA, false));
        return loginData;
    }

    /**
     * Keeps the data if the user asked for it, else forgets the kept ones.
     */
    public void setLoginData(final LoginData loginData) {
        final boolean keep = loginData.isKeepData();
        // With keep off, empty strings overwrite any e-mail and password kept before, so turning
        // the switch off erases them.
        putString(EMAIL, keep ? loginData.getEmail() : "");
        putString(PASSWORD, keep ? loginData.getPassword() : "");
        putBoolean(KEEP_DATA, keep);
    }
}
