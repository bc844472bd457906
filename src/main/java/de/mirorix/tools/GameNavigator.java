package de.mirorix.tools;

import android.app.Activity;
import android.content.Intent;

import com.common.util.Tasks;
import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.SendMailActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.GeoGameRepository;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.GameState;
import de.mirorix.application.Permissions;
import de.mirorix.framework.IntentResults;
import de.mirorix.framework.NetworkUtils;
import de.mirorix.dialogs.AlertDialogBuilder;
import de.mirorix.util.AppLog;
import de.mirorix.util.AssetUtils;
import de.mirorix.navigation.NavigationHelper;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.TourOrPoi;

import java.util.Locale;

/**
 * <p/>
 * Utility class for game related communication between activities and other applications components
 *
 */
public class GameNavigator {

    /**
     * Start a GeoGame
     * <p/>
     * If the game was already started and the device is connected, the game is continued depending on its
     * state. Otherwise any running game is stopped and the game's details are opened.
     *
     * @param activity the game is started on this activity
     * @param game     the started game
     */
    public static void startGeoGame(final BaseActivity activity, GeoGame game) {
        // A game is resumed only if it was already started and the device is online. Otherwise it
        // falls back to the details screen, which also stops any running game service.
        if (AppPreferences.getGameState(game.getId()).isStarted() && NetworkUtils.isConnected(activity)) {
            checkLocationAndOpenGame(activity, game.getId());
        } else {
            // stop any active game
            activity.stopService(new Intent(activity, GeoGamingService.class));

            // open game details
            TourOrPoi ooi = game.getRelatedOoi();
            Intent intent = new Intent(activity, DetailsTabActivity.class);
            NavigationHelper.putTitle(intent, game.getTitle());
            intent.putExtra("ooi", ooi);
            intent.putExtra("game_id", game.getId());
            // Offline saving is offered only while the game is unsolved. Once it is solved, the
            // flag is false.
            intent.putExtra("save_offline", !AppPreferences.getGameState(game.getId()).isSolved());
            activity.startActivity(intent);
        }
    }

    /**
     * Checks location permissions and opens the screen matching the game's state
     *
     * @param activity the activity in which the game is started
     * @param gameId   id of the started game
     */
    public static void checkLocationAndOpenGame(final BaseActivity activity, final String gameId) {
        // The game state is read inside the callback, so the screen chosen matches the state at
        // the moment permission is granted.
        activity.runWithPermission(Permissions.PermissionType.LOCATION, new Permissions.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                GameState gameState = AppPreferences.getGameState(gameId);
                // Solved is checked before completed, so a game with both flags opens the mail
                // screen rather than the contest screen.
                if (gameState.isSolved()) {
                    // open the contest mail screen if game is solved
                    openContestSuccessScreen(activity, gameId);
                } else if (gameState.isCompleted()) {
                    // open the contest screen if game was completed
                    openContestScreen(activity, gameId);
                } else {
                    // open game details if not completed, yet
                    openGameDetails(activity, gameId);
                }
            }
        });
    }

    /**
     * Open the contest in the GeoGame details tabs
     *
     * @param activity the activity in which the game details are opened
     * @param gameId   id of the game, the contest belongs to
     */
    public static void openContestScreen(Activity activity, String gameId) {
        Intent intent = new Intent(activity, DetailsTabActivity.class);
        // Takes the OOI from the stored game state. openGameDetails and openContestDetails instead
        // load the game from GeoGameRepository and pass its related tour.
        intent.putExtra("ooi", AppPreferences.getGameState(gameId).getRelatedOoi());
        intent.putExtra("game_id", gameId);
        // With CLEAR_TOP, an existing DetailsTabActivity in the task is brought to the front and
        // the activities above it are finished, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Handle the answer of the GeoGameFinishActivity
     *
     * @param activity the originating activity
     * @param isValid  is the answer right or wrong?
     * @param gameId   id of the game, the answered question belongs to
     * @param answer   the given answer
     */
    public static void handleAnswer(final BaseActivity activity, final String gameId, boolean isValid, String answer) {
        // The game is deactivated before branching, so a right and a wrong answer both deactivate
        // it.
        AppPreferences.getGameState(gameId).deactivate();

        if (isValid) {
            // save the right answer for later displaying
            AppPreferences.getGameState(gameId).setSolution(answer);
            showContestPrompt(activity, gameId);
        } else {
            // openGameDetails runs whatever the permission result is. The request only gives the
            // user a chance to grant location first.
            activity.requestPermission(Permissions.PermissionType.LOCATION, new Permissions.PermissionListener() {
                @Override
                public void onPermissionResult(Permissions.PermissionResult result) {
                    // open game details again and give the user a second chance
                    openGameDetails(activity, gameId);
                }
            });
        }
    }

    /**
     * @param activity the originating activity
     */
    public static void showWrongAnswer(BaseActivity activity) {
        // answer was wrong, ask user to try again
        String message = activity.getString(R.string.Leider_ist_die_Antwort_falsch_) + "\n";
        activity.showMessage(message + activity.getString(R.string.Bitte_nochmal_versuchen_));
    }

    /**
     * @param activity    the originating activity
     * @param gameId      id of the game, the showed hint belongs to
     * @param hint        the descriptive text of the correct hint
     * @param fullAnswer  the full answer text
     */
    public static void showCorrectAnswer(final BaseActivity activity, final String gameId, String hint, String fullAnswer) {
        // Deactivated before the dialog, so the game stays inactive until openGameDetails restarts
        // it.
        AppPreferences.getGameState(gameId).deactivate();

        // answer was right, show the solution so far and unlock the next station
        String message = "";
        // The message is built from the hint, then the solution so far, then the unlock notice.
        // Null or empty parts are skipped, but the unlock notice is always present. Example: hint
        // "A" and answer "B" give "A\n\n<label>: B\n\n<notice>".
        if (hint != null && hint.length() > 0) {
            message = hint + "\n\n";
        }

        if (fullAnswer != null && fullAnswer.length() > 0) {
            message += activity.getString(R.string.Die_Loesung_bis_hierher);
            message += ": " + fullAnswer + "\n\n";
        }

        message += activity.getString(R.string.Die_naechste_Station_wurde_freigeschaltet_);
        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.create()
                .title(R.string.Richtig_).message(message).positiveButton(R.string.ok).cancelable(true);
        activity.showAlert(alertDialogBuilder,
                new IntentResults.ResultListener() {
                    @Override
                    public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, Intent data) {
                        // Any result of the dialog, including a cancel, leads to the permission
                        // request and then reopens the game details.
                        activity.requestPermission(Permissions.PermissionType.LOCATION, new Permissions.PermissionListener() {
                            @Override
                            public void onPermissionResult(Permissions.PermissionResult result) {
                                // open game details again to continue with the next station
                                openGameDetails(activity, gameId);
                            }
                        });
                        return true;
                    }
                });
    }

    /**
     * @param activity    the originating activity
     * @param gameId      id of the game, the showed solution belongs to
     * @param hint        the descriptive text of the correct answer
     * @param fullAnswer  the full answer text
     */
    public static void showFullSolution(final BaseActivity activity, final String gameId, String hint, String fullAnswer) {
        // setSolution stores fullAnswer as given, even when it is null or empty.
        AppPreferences.getGameState(gameId).deactivate();

        // save the right answer for later displaying
        AppPreferences.getGameState(gameId).setSolution(fullAnswer);

        // answer was right and it's the last question
        // proceed to geo game contest
        String message = "";
        if (hint != null && hint.length() > 0) {
            message += hint;
        }
        if (fullAnswer != null && fullAnswer.length() > 0) {
            // The blank line is added only between a hint and the solution, so an empty hint
            // leaves no leading blank lines.
            if (!message.equals("")) {
                message += "\n\n";
            }
            message += activity.getString(R.string.Die_vollstaendige_Loesung_lautet);
            message += ": " + fullAnswer;
        }

        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.create()
                .title(R.string.Richtig_).message(message).positiveButton(R.string.ok);

        activity.showAlert(alertDialogBuilder, new IntentResults.ResultListener() {
            @Override
            public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, Intent data) {
                // Any result opens the contest details; this dialog is not set cancelable.
                openContestDetails(activity, gameId);
                return true;
            }
        });
    }

    /**
     * Ask for the contest participation if the contest was not entered, yet
     *
     * @param activity the originating activity
     * @param gameId   id of the game
     */
    public static void finishGameIfUnsolved(BaseActivity activity, String gameId) {
        // A null id means there is no game, and nothing is shown.
        if (gameId == null) {
            return;
        }

        // The prompt repeats on every call until showEmailSentMessage records the contest as
        // entered.
        if (!AppPreferences.getGameState(gameId).isContestEntered()) {
            showContestPrompt(activity, gameId);
        }
    }

    /**
     * Ask the user whether he wants to participate in the contest
     *
     * @param activity the originating activity
     * @param gameId   id of the contest's game
     */
    public static void showContestPrompt(final BaseActivity activity, final String gameId) {
        String message = String.format(Locale.GERMAN, "%s\n%s",
                activity.getString(R.string.Das_Quiz_ist_beendet_),
                activity.getString(R.string.Am_Gewinnspiel_teilnehmen_));
        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.create()
                .title(R.string.Geschafft_).message(message).positiveButton(R.string.Zum_Gewinnspiel).negativeButton(R.string.Spaeter);


        activity.showAlert(alertDialogBuilder, new IntentResults.ResultListener() {
            @Override
            public boolean onResult(int requestCode, IntentResults.ResultCode resultCode, Intent data) {
                // Only the positive button opens the mail screen. With "later", the contest stays
                // unentered, so finishGameIfUnsolved prompts again.
                if (resultCode == IntentResults.ResultCode.POSITIVE) {
                    openContestSuccessScreen(activity, gameId);
                }
                return true;
            }
        });
    }

    /**
     * Show a feedback after the successful sending of the email with contest details
     *
     * @param activity the activity for getting context of the toast
     * @param gameId   id of the contest's GeoGame
     */
    public static void showEmailSentMessage(Activity activity, String gameId) {
        // mark the contest of the game as entered
        if (gameId != null) {
            // This is the only place the contest is marked as entered. A null game id shows the
            // toast without marking anything.
            AppPreferences.getGameState(gameId).setContestEntered();
        }

        Tasks.showToast(activity, R.string.Die_Email_wurde_versendet_);
    }

    /**
     * Open a GeoGame's details and start the game.
     * <p/>
     * Without a connection any running game is stopped instead.
     *
     * @param activity the activity in which the new GeoGame starts
     * @param gameId   the id of the new GeoGame
     */
    private static void openGameDetails(BaseActivity activity, String gameId) {
        // Offline, the game service is stopped instead of opening details. A game missing from the
        // repository silently does nothing.
        if (NetworkUtils.isConnected(activity)) {
            GeoGame geoGame = GeoGameRepository.getInstance(activity).getGeoGame(gameId);
            if (geoGame != null) {
                Intent intent = new Intent(activity, DetailsTabActivity.class);
                intent.putExtra("ooi", geoGame.getRelatedTour());
                intent.putExtra("game_id", gameId);
                intent.putExtra("start_game", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        } else {
            activity.stopService(new Intent(activity, GeoGamingService.class));
        }
    }

    /**
     * Open a GeoGame's details with an open contest screen
     *
     * @param activity the activity in which the new GeoGame starts
     * @param gameId   the contest's GeoGame id
     */
    private static void openContestDetails(Activity activity, String gameId) {
        GeoGame geoGame = GeoGameRepository.getInstance(activity).getGeoGame(gameId);
        if (geoGame != null) {
            Intent intent = new Intent(activity, DetailsTabActivity.class);
            intent.putExtra("ooi", geoGame.getRelatedTour());
            intent.putExtra("game_id", gameId);
            intent.putExtra("show_contest", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Open activity with mail address and text
     *
     * @param activity the activity in which the new GeoGame starts
     * @param gameId   the id of the GeoGame to sent the mail for
     */
    private static void openContestSuccessScreen(final Activity activity, String gameId) {
        // If the HTML asset is not found, no screen opens and no message is shown.
        String assetPath = AssetUtils.getHtmlAssetPath(activity, "geogame_sendmail.html");
        if (assetPath != null) {
            AppLog.info(GameNavigator.class, "opening success screen for geo game");
            Intent intent = new Intent(activity, SendMailActivity.class);
            NavigationHelper.putTitleRes(intent, R.string.Gewinnspiel);
            intent.putExtra("assetPath", assetPath);
            // The recipient is passed as a string resource id (an int), not as a resolved string.
            intent.putExtra("recipient", R.string.geogame_email_address);
            intent.putExtra("subject", AppConfig.getGameMailSubject(gameId));
            intent.putExtra("text_template", ContestMailTemplate.getText(gameId));
            // Request code 5320 identifies this result in the calling activity's onActivityResult.
            activity.startActivityForResult(intent, 5320);
        }
    }
}
