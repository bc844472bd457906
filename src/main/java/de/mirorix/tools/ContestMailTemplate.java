/*
 * Formats the Meine_Loesung string resource with the solution stored in the game's saved state,
 * using the application instance as the context.
 */
package de.mirorix.tools;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.MyApplication;

/**
 * The text of the contest mail for a geo game, with the solution the player gave.
 */
public class ContestMailTemplate {

    public static String getText(String gameId) {
        return MyApplication.getInstance().getString(R.string.Meine_Loesung,
                AppPreferences.getGameState(gameId).getSolution());
    }
}
