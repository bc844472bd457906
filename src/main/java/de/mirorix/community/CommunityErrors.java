/*
 * Turns a request kind and an ApiError into an ErrorMessage. It picks a message by HTTP status and
 * falls back to the request kind's own failure message.
 */
package de.mirorix.community;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;

import java.net.HttpURLConnection;

/**
 * Maps a failed community request to the message the user is shown.
 */
public class CommunityErrors {

    /**
     * The request that failed, with the message shown when no more telling one applies.
     */
    public enum ErrorCode {
        LOGIN(R.string.Die_Anmeldung_ist_fehlgeschlagen_),
        RESET_PASSWORD(R.string.Das_Passwort_konnte_nicht_zurueckgesetzt_werden_),
        REQUEST_CONFIRMATION(R.string.Die_Bestaetigung_konnte_nicht_angefordert_werden_),
        CHANGE_PASSWORD(R.string.Das_Passwort_konnte_nicht_geaendert_werden_),
        LOAD_PROFILE(R.string.Das_Profil_konnte_nicht_geladen_werden_),
        UPDATE_PROFILE(R.string.Das_Profil_konnte_nicht_gespeichert_werden_),
        NEW_COMMENT(R.string.Der_Kommentar_konnte_nicht_gesendet_werden_),
        NEW_CONDITION(R.string.Die_aktuelle_Bedingung_konnte_nicht_gesendet_werden_),
        DELETE_CONDITION(R.string.Die_aktuelle_Bedingung_konnte_nicht_geloescht_werden_),
        DELETE_TOUR(R.string.Die_Tour_konnte_nicht_geloescht_werden_);

        /**
         * The string resource shown when no status-specific message applies.
         */
        private final int messageId;

        ErrorCode(final int messageId) {
            this.messageId = messageId;
        }
    }

    /**
     * No answer means no connection; a login refused (401) means a wrong e-mail or password, a
     * login forbidden (403) an account not confirmed yet; an unknown e-mail (404) has no account.
     * Other requests refused (401) need a new login; a password change forbidden (403) had a wrong
     * old password.
     */
    public static ErrorMessage getMessage(final ErrorCode code, final ApiError error) {
        int messageId = code.messageId;
        final int status = error.getStatus();
        // Status 0, meaning no answer came, wins over every other case.
        if (status == 0) {
            messageId = R.string.Keine_Verbindung_zum_Server_;
        } else if (code == ErrorCode.LOGIN && status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            messageId = R.string.E_Mail_Adresse_oder_Passwort_ist_falsch_;
        } else if (code == ErrorCode.LOGIN && status == HttpURLConnection.HTTP_FORBIDDEN) {
            messageId = R.string.Dein_Konto_ist_noch_nicht_bestaetigt_;
        } else if (code == ErrorCode.CHANGE_PASSWORD && status == HttpURLConnection.HTTP_FORBIDDEN) {
            messageId = R.string.Das_alte_Passwort_ist_falsch_;
        } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            messageId = R.string.Bitte_melde_dich_erneut_an_;
        } else if (status == HttpURLConnection.HTTP_NOT_FOUND
                && (code == ErrorCode.RESET_PASSWORD || code == ErrorCode.REQUEST_CONFIRMATION)) {
            messageId = R.string.Zu_dieser_E_Mail_Adresse_gibt_es_kein_Konto_;
        }
        // The API's own message text travels along with the chosen resource.
        return new ErrorMessage(messageId, error.getMessage());
    }
}
