/*
 * Supplies what every API call needs: getBaseUrl for the address prefix, and Settings for project
 * and language, which GeoGameRepository.get appends as query parameters. The project is read from
 * a string resource once per builder. The language is read at each call, so a changed device
 * locale applies without a new builder.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.ServerConfig;

import java.util.Locale;

/**
 * Builds URLs of the content API, which lives under "api/" on the server from ServerConfig.
 * Subclasses add the paths of their part of the API.
 */
public class ApiUrlBuilder {
    private final Settings settings;

    public ApiUrlBuilder(Context context) {
        settings = new Settings(context.getString(R.string.api_project));
    }

    public String getBaseUrl() {
        return ServerConfig.getServerUrl() + "api/";
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * The project whose content is asked for, and the language of the texts: the device's.
     */
    public static class Settings {
        private final String project;

        Settings(String project) {
            this.project = project;
        }

        public String getProject() {
            return project;
        }

        public String getLanguage() {
            return Locale.getDefault().getLanguage();
        }
    }
}
