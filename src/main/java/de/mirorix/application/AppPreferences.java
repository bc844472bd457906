/*
 * Stores the app's own values in the "app_preferences" file and hands out the other settings
 * classes, each built on the Application from MyApplication, so MyApplication.onCreate must have
 * run. Nothing is cached: every accessor returns a new wrapper, and reads see whatever was last
 * written to that file. The recent-ids list is kept as one comma-joined string under a single key.
 * The community secret and token are read through a new CommunityUserPreferences on each call.
 */
package de.mirorix.application;

import android.content.Context;
import android.text.TextUtils;

import com.common.settings.UnitSettings;
import de.mirorix.community.CommunityUserPreferences;
import com.common.util.BasePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's stored settings, by part, and the app's own values (getInstance()).
 */
public class AppPreferences extends BasePreferences {
    private static final String PREFS_NAME = "app_preferences";
    private static final String KEY_RECENT_IDS = "recent_ids";
    /**
     * Upper bound on the recent list; ids past it are dropped from the end, the oldest first.
     */
    private static final int MAX_RECENT_IDS = 20;

    private AppPreferences(Context con) {
        super(con, PREFS_NAME);
    }

    /**
     * A new instance per call; all instances read and write the same preferences file.
     */
    public static AppPreferences getInstance() {
        return new AppPreferences(MyApplication.getInstance());
    }

    public static UnitSettings units() {
        return new UnitSettings(MyApplication.getInstance());
    }

    public static SyncSettings sync() {
        return new SyncSettings(MyApplication.getInstance());
    }

    public static MapSettings mapSettings() {
        return new MapSettings(MyApplication.getInstance());
    }

    public static NavigationSettings navigation() {
        return new NavigationSettings(MyApplication.getInstance());
    }

    public static OfflineStorageSettings offlineStorage() {
        return new OfflineStorageSettings(MyApplication.getInstance());
    }

    public static PictureSettings pictures() {
        return new PictureSettings(MyApplication.getInstance());
    }

    /**
     * Each game id gets its own preferences file; see GameState.
     */
    public static GameState getGameState(String gameId) {
        return new GameState(MyApplication.getInstance(), gameId);
    }

    /**
     * The ids of recently opened objects, most recent first: an id opened again moves to the
     * front, and only the latest MAX_RECENT_IDS are kept.
     */
    public void addRecentId(String id) {
        // An empty stored string means no ids yet, and is skipped because "".split(",") would
        // yield one empty id.
        String stored = getString(KEY_RECENT_IDS, "");
        List<String> ids = new ArrayList<>();
        if (!stored.isEmpty()) {
            ids.addAll(Arrays.asList(stored.split(",")));
        }
        // Drops the earlier copy of this id so it moves to the front rather than appearing twice.
        ids.remove(id);
        ids.add(0, id);
        // Example: 20 stored ids plus a new one give 21, and the last, oldest id is removed to get
        // back to 20.
        while (ids.size() > MAX_RECENT_IDS) {
            ids.remove(ids.size() - 1);
        }
        // Ids must not contain commas, since the list is stored comma-joined and split on commas
        // when read.
        putString(KEY_RECENT_IDS, TextUtils.join(",", ids));
    }

    /* community login */

    public static CommunityUserPreferences getCommunityUserPreferences() {
        return new CommunityUserPreferences(MyApplication.getInstance());
    }

    /**
     * The community user's secret, made once (CommunityUserPreferences.getSecret).
     */
    public String getSecret() {
        return getCommunityUserPreferences().getSecret();
    }

    /**
     * Read through a new CommunityUserPreferences on every call.
     */
    public String getToken() {
        return getCommunityUserPreferences().getToken();
    }
}
