/*
 * Reads feature switches and display strings from the app's resources through the Application that
 * MyApplication keeps. Every getter asks the resources anew, so nothing is cached. All of them
 * need MyApplication.onCreate to have run first; before that context() returns null and the lookup
 * throws a NullPointerException. Most getters are static, but isOfflineAvailable, getSystemName
 * and getAccountType are instance methods reached through getInstance, which hands out the one
 * shared AppConfig.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.alpregio.Angebote.R;

/**
 * The app's configuration: feature switches and names, read from resources (res/values/config.xml).
 */
public class AppConfig {
    /**
     * Holds no state; it exists only so the instance methods can be called.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The application set in MyApplication.onCreate; null before that.
     */
    private static Context context() {
        return MyApplication.getInstance();
    }

    /**
     * Returns the bool resource with this id; Resources.getBoolean throws
     * Resources.NotFoundException when no bool resource has that id.
     */
    private static boolean isOn(int switchRes) {
        return context().getResources().getBoolean(switchRes);
    }

    public static boolean isAudioEnabled() {
        return isOn(R.bool.feature_audio);
    }

    public static boolean isVideoEnabled() {
        return isOn(R.bool.feature_video);
    }

    public static boolean isWearAvailable() {
        return isOn(R.bool.feature_wear);
    }

    public static boolean isTtsAvailable() {
        return isOn(R.bool.feature_tts);
    }

    public static boolean isSyncEnabled() {
        return isOn(R.bool.feature_sync);
    }

    public static boolean isMyMapEnabled() {
        return isOn(R.bool.feature_my_map);
    }

    public static boolean isAdditionalMapContentEnabled() {
        return isOn(R.bool.feature_additional_map_content);
    }

    public static boolean isWeatherEnabled() {
        return isOn(R.bool.feature_weather);
    }

    public static boolean isPhotoFeatureEnabled() {
        return isOn(R.bool.feature_photo_feature);
    }

    public static boolean isNavigationEnabled() {
        return isOn(R.bool.feature_navigation);
    }

    public static boolean isImageUploadEnabled() {
        return isOn(R.bool.feature_image_upload);
    }

    public static boolean isGeoGameEnabled() {
        return isOn(R.bool.feature_geo_game);
    }

    public static boolean isGalleryEnabled() {
        return isOn(R.bool.feature_gallery);
    }

    public static boolean isCommunityEnabled() {
        return isOn(R.bool.feature_community);
    }

    public static boolean isCameraEnabled() {
        return isOn(R.bool.feature_camera);
    }

    public static boolean isAvalancheEnabled() {
        return isOn(R.bool.feature_avalanche);
    }

    /**
     * Passes gameId as the format argument of the Gewinnspiel_Betreff string, so where the id
     * appears depends on that string's placeholders.
     */
    public static String getGameMailSubject(String gameId) {
        return context().getString(R.string.Gewinnspiel_Betreff, gameId);
    }

    /**
     * Unlike the other switches this is an instance method, so callers reach it through
     * getInstance().
     */
    public boolean isOfflineAvailable() {
        return isOn(R.bool.feature_offline);
    }

    public String getSystemName() {
        return context().getString(R.string.system_name);
    }

    public String getAccountType() {
        return context().getString(R.string.account_type);
    }
}
