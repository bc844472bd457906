/*
 * Reads and writes the server URL in the "server" preferences file, falling back to the server_url
 * string resource while no URL is stored.
 */
package de.mirorix.application;

import android.content.Context;
import android.content.SharedPreferences;

import de.mirorix.alpregio.Angebote.R;

/**
 * The content and community server, a setting: the URL stored in the "server" preferences, else
 * the default from resources.
 */
public class ServerConfig {
    private static final String PREFS_NAME = "server";
    private static final String KEY_URL = "url";

    public static String getServerUrl() {
        Context context = MyApplication.getInstance();
        return preferences().getString(KEY_URL, context.getString(R.string.server_url));
    }

    public static void setServerUrl(String url) {
        // commit writes synchronously, so the new URL is stored when this returns; storing null
        // removes the key and brings back the resource default.
        preferences().edit().putString(KEY_URL, url).commit();
    }

    private static SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
