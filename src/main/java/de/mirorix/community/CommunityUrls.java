/*
 * Builds the relative request paths for the community API on top of ApiUrlBuilder, and getBaseUrl
 * supplies the server root from ServerConfig. User-specific paths read the user id and token from
 * the community preferences each time they are built, so a URL reflects the login stored at that
 * moment rather than at construction. Project and language come from the builder's settings.
 * Arguments are inserted by String.format without URL encoding, so callers must pass values that
 * are already fit for a path or query.
 */
package de.mirorix.community;

import android.content.Context;

import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiUrlBuilder;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.ServerConfig;

/**
 * Urls for community, taking AppPreferences into account.
 */
public class CommunityUrls extends ApiUrlBuilder {

    /**
     * Fetched once in the constructor. Because the getters are called per URL, later logins or
     * logouts are still picked up.
     */
    private CommunityUserPreferences preferences;

    public CommunityUrls(final Context context) {
        super(context);
        preferences = AppPreferences.getCommunityUserPreferences();
    }

    /**
     * Login and logout carry only the project and no token, so they work without stored
     * credentials.
     */
    public String loginUrl() {
        return String.format("community/login?project=%s", getSettings().getProject());
    }

    public String logoutUrl() {
        return String.format("community/logout?project=%s", getSettings().getProject());
    }

    /**
     * The argument goes into the hash query parameter as given.
     */
    public String changePasswordUrl(final String username) {
        return String.format("community/changepassword?hash=%s", username);
    }

    /* user */

    public String userChangePasswordUrl() {
        return String.format("user/%s/changepassword?token=%s", preferences.getUserId(),
                preferences.getToken());
    }

    protected String userUrl() {
        return String.format("user/%s?token=%s", preferences.getUserId(), preferences.getToken());
    }

    /**
     * The minimal variants below carry no token. Only the user URL here includes the token and the
     * stored user id.
     */
    public ApiRequest userRequest() {
        return ApiRequest.fromUrl(userUrl());
    }

    public ApiRequest userRequestById(final String id) {
        return ApiRequest.fromUrl(userMinimalUrl(id));
    }

    public String profileImageUrl() {
        return String.format("user/%s/profileimage?token=%s", preferences.getUserId(),
                preferences.getToken());
    }

    public String backgroundImageUrl() {
        return String.format("user/%s/backgroundimage?token=%s", preferences.getUserId(),
                preferences.getToken());
    }

    /* mycondition */

    public String conditionsUrl() {
        // Unlike the per-condition URL below, the list URL also sends the current language.
        return String.format("condition?token=%s&lang=%s", preferences.getToken(), getSettings().getLanguage());
    }

    public String conditionUrl(final String conditionId) {
        return String.format("condition/%s?token=%s", conditionId, preferences.getToken());
    }

    /* mycomment */

    public String commentUrl(final String tourId) {
        return String.format("user/%s/community/%s/comment?token=%s&lang=%s",
                preferences.getUserId(), tourId, preferences.getToken(), getSettings().getLanguage());
    }

    /* mytour */

    public String newTourUrl() {
        // New tours and existing tours share the same query (token, language, project, edit=true).
        // The geometry variant adds display=geometry.
        return String.format("tour?token=%s&lang=%s&project=%s&edit=true",
                preferences.getToken(), getSettings().getLanguage(), getSettings().getProject());
    }

    public String tourUrl(final String tourId) {
        return String.format("tour/%s?token=%s&lang=%s&project=%s&edit=true", tourId,
                preferences.getToken(), getSettings().getLanguage(), getSettings().getProject());
    }

    public String tourGeometryUrl(final String tourId) {
        return String.format("tour/%s?token=%s&lang=%s&project=%s&edit=true&display=geometry", tourId,
                preferences.getToken(), getSettings().getLanguage(), getSettings().getProject());
    }

    public String userToursUrl() {
        return String.format("user/%s/tours?token=%s", preferences.getUserId(),
                preferences.getToken());
    }

    /**
     * since is inserted verbatim as lastModifiedAfter, in whatever format the caller supplies.
     */
    public String userToursSinceUrl(final String since) {
        return String.format("user/%s/tours?token=%s&lastModifiedAfter=%s",
                preferences.getUserId(),
                preferences.getToken(), since);
    }

    /* basket */

    public String userBasketUrl() {
        return String.format("user/%s/basket?token=%s", preferences.getUserId(),
                preferences.getToken());
    }

    public String basketItemUrl(final String item) {
        return String.format("user/%s/basket/%s?token=%s", preferences.getUserId(), item,
                preferences.getToken());
    }

    /**
     * With user id 42, item "b7" and tour "t9", the result is "user/42/basket/b7/add/t9?token="
     * followed by the stored token.
     */
    public String basketAddUrl(final String item, final String tourId) {
        return String.format("user/%s/basket/%s/add/%s?token=%s", preferences.getUserId(), item,
                tourId, preferences.getToken());
    }

    public String basketRemoveUrl(final String item, final String tourId) {
        return String.format("user/%s/basket/%s/remove/%s?token=%s", preferences.getUserId(), item,
                tourId, preferences.getToken());
    }

    public String userCommentsUrl() {
        return String.format("user/%s/comments?token=%s", preferences.getUserId(),
                preferences.getToken());
    }

    public String userCommentsSinceUrl(final String since) {
        return String.format("user/%s/comments?token=%s&lastModifiedAfter=%s", preferences.getUserId(),
                preferences.getToken(), since);
    }

    public String userConditionsUrl() {
        return String.format("user/%s/conditions?token=%s", preferences.getUserId(),
                preferences.getToken());
    }

    public String userConditionsSinceUrl(final String since) {
        return String.format("user/%s/conditions?token=%s&lastModifiedAfter=%s", preferences.getUserId(),
                preferences.getToken(), since);
    }

    /* minimal */

    private String userMinimalUrl(final String id) {
        return String.format("user/%s?display=minimal", id);
    }

    public String userToursMinimalUrl(final String id) {
        return String.format("user/%s/tours?display=minimal", id);
    }

    public String userConditionsMinimalUrl(final String id) {
        return String.format("user/%s/conditions?display=minimal", id);
    }

    private String userCommentsMinimalUrl(final String id) {
        return String.format("user/%s/comments?display=minimal", id);
    }

    public ApiRequest userCommentsMinimalRequest(final String id) {
        return ApiRequest.fromUrl(userCommentsMinimalUrl(id));
    }

    @Override
    public String getBaseUrl() {
        return ServerConfig.getServerUrl();
    }
}
