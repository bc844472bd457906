/*
 * Drives the geo game end to end against the test content server that the Host rule starts for
 * each test: the game list, its details and offline saving, starting the game through the location
 * service, answering a station once a location fix arrives, and the mail that enters the contest
 * once the game is solved. The service is created directly and registered for bindService, so
 * activities that bind to it get this instance. All three tests read and change the saved state of
 * game g500 through state. Dialogs and started activities are read back from Robolectric's shadows
 * and driven by hand, with idle or waitFor letting posted work run.
 */
package de.mirorix.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GeoGameListActivity;
import de.mirorix.activities.GeoGameStationActivity;
import de.mirorix.activities.SendMailActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.GameState;
import de.mirorix.standin.PlainMapView;
import de.mirorix.tools.GameNavigator;
import de.mirorix.tools.GeoGamingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.list;
import static de.mirorix.jobs.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The geo game along a tour of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GeoGameTest {
    private static final String GAME = "g500";

    @Rule
    public final Host server = new Host();

    private Application app;
    private GeoGamingService service;
    private BaseActivity host;
    private GameState state;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Permissions and the bind target are set up first, so that screens built later can bind
        // to the service and receive locations.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        service = Robolectric.setupService(GeoGamingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeoGamingService.class),
                service.onBind(null));
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The asserts read this object after the app has acted, so they see what the game screens
        // and the service stored for g500.
        state = AppPreferences.getGameState(GAME);
    }

    /**
     * Stops the game after each test so that the service does not carry an active game into the
     * next one.
     */
    @After
    public void stopGame() {
        service.stopGame();
    }

    @Test
    public void gameStartedFromItsDetailsSelectsTheMapAndAStationAnsweredRightMarksTheNext() {
        DetailsTabActivity details = openStartedGame();
        assertEquals(GAME, service.getActiveGameId());
        assertEquals("MAP", details.getCurrentTabKey());
        assertEquals("Gramaialm", nextStation(details));

        // A GPS fix at these coordinates, stamped with the current time, is expected to make the
        // service open the station's question screen, which is read back as the next started
        // activity.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.4449);
        location.setLongitude(11.6417);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        Intent question = shadowOf(app).getNextStartedActivity();
        Activity station = Robolectric.buildActivity(GeoGameStationActivity.class, question).setup().get();
        // The answers are the second child of the station screen's root layout.
        ViewGroup layout = (ViewGroup) ((ViewGroup) station.findViewById(android.R.id.content)).getChildAt(0);
        ListView answers = (ListView) layout.getChildAt(1);

        // Item 0 is a wrong answer and only brings a toast; item 1 is the right one and shows the
        // dialog with the station's text and the solution so far.
        answers.performItemClick(null, 0, 0);
        assertEquals("Leider ist die Antwort falsch.\nBitte nochmal versuchen.", ShadowToast.getTextOfLatestToast());
        answers.performItemClick(null, 1, 1);

        assertEquals("Die Gramaialm liegt im Talschluss der Falzthurnalm im Karwendel.\n\n"
                + "Die Lösung bis hierher: AL\n\nDie nächste Station wurde freigeschaltet.", latestMessage());
        // The right answer moves the state to station 1 and marks the game as not active.
        assertEquals(1, state.getStation());
        assertFalse(state.isActive());
        // Confirming the dialog opens the details again, and their map now marks the following
        // station.
        clickPositive();
        assertEquals("Talschluss", nextStation(Robolectric.buildActivity(DetailsTabActivity.class,
                shadowOf(station).getNextStartedActivity()).setup().get()));
    }

    @Test
    public void solvedGameOpensTheMailBeforeTheContestAndTheMailSentFromTheListEntersIt() {
        state.setCompleted();
        // For a completed game, the details are expected to open without the start_game extra.
        GameNavigator.checkLocationAndOpenGame(host, GAME);
        Intent contest = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailsTabActivity.class.getName(), contest.getComponent().getClassName());
        assertFalse(contest.hasExtra("start_game"));

        // After the game is started and a solution is stored, the list entry opens a mail
        // prefilled with the game's subject and that solution.
        state.start(null);
        state.setSolution("ALPE");
        GeoGameListActivity list = openList();
        shadowOf(list(list)).performItemClick(0);
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(SendMailActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("Gewinnspiel g500", mail.getStringExtra("subject"));
        assertEquals("Meine Lösung: ALPE", mail.getStringExtra("text_template"));

        SendMailActivity sendMail = Robolectric.buildActivity(SendMailActivity.class, mail).setup().get();
        sendMail.findViewById(R.id.send_mail_send).performClick();
        // The mail screen's result code is handed to the list as its activity result, which shows
        // the toast and marks the contest entered.
        shadowOf(list).receiveResult(mail, shadowOf(sendMail).getResultCode(), null);
        assertEquals("Die Email wurde versendet.", ShadowToast.getTextOfLatestToast());
        assertTrue(state.isContestEntered());
    }

    @Test
    public void fullSolutionLeavesOutAnEmptyHintAndTheContestIsEnteredOnlyAfterTheMail() {
        state.setCompleted();
        // With an empty hint, the message holds only the solution, and the game counts as solved.
        GameNavigator.showFullSolution(host, GAME, "", "ALPE");
        assertEquals("Die vollständige Lösung lautet: ALPE", latestMessage());
        assertTrue(state.isSolved());
        // The first confirmation opens the details and the second confirms a dialog there; the
        // contest is still not entered because no mail has been sent.
        clickPositive();
        DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        clickPositive();
        assertFalse(state.isContestEntered());

        Intent mail = shadowOf(details).getNextStartedActivity();
        SendMailActivity sendMail = Robolectric.buildActivity(SendMailActivity.class, mail).setup().get();
        sendMail.findViewById(R.id.send_mail_send).performClick();
        // Sending starts an ACTION_SENDTO intent; only the result handed back to the details marks
        // the contest entered.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(sendMail).getNextStartedActivity().getAction());
        shadowOf(details).receiveResult(mail, shadowOf(sendMail).getResultCode(), null);

        assertTrue(state.isContestEntered());
        // Dialogs are reset so that the null check shows that finishGameIfUnsolved opened none for
        // a solved game.
        ShadowAlertDialog.reset();
        GameNavigator.finishGameIfUnsolved(details, GAME);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The start screen's game list, titled by its entry, once it shows the server's games. */
    private static GeoGameListActivity openList() {
        GeoGameListActivity list = Robolectric.buildActivity(GeoGameListActivity.class, Host.startEntry("Geo-Game"))
                .setup().get();
        assertEquals("Geo-Game", list.getTitle().toString());
        // The list's adapter is set once the games have arrived from the server, so waiting for it
        // waits for the load to finish.
        waitFor(() -> list(list).getAdapter() != null);
        return list;
    }

    /**
     * The game tapped in the list opens its details, which offer to save it offline and to start
     * it; started there, the details screen it opens with once its service has started the game.
     */
    private DetailsTabActivity openStartedGame() {
        GeoGameListActivity list = openList();
        shadowOf(list(list)).performItemClick(0);
        DetailsTabActivity offer = Robolectric.buildActivity(DetailsTabActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The start item becomes visible only after the details have loaded, and by then the
        // offline offer dialog is expected to be showing.
        waitFor(() -> shadowOf(offer).getOptionsMenu() != null
                && shadowOf(offer).getOptionsMenu().findItem(R.id.menu_start_game) != null
                && shadowOf(offer).getOptionsMenu().findItem(R.id.menu_start_game).isVisible());
        assertEquals("Die Inhalte des Quiz können jetzt für unterwegs offline gespeichert werden.", latestMessage());
        clickPositive();
        // Confirming saves the game offline in the background, and the start item is clicked only
        // once that is done.
        waitFor(() -> offer.getDetail() != null && offer.getDetail().isSavedOffline());
        shadowOf(offer).clickMenuItem(R.id.menu_start_game);
        DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class,
                shadowOf(offer).getNextStartedActivity()).setup().get();
        // The service starts the game asynchronously, so the details are returned only once state
        // reports the game started.
        waitFor(() -> state.isStarted());
        return details;
    }

    /** The title of the last marker the details' map shows once it shows the game's station too. */
    private static String nextStation(DetailsTabActivity details) {
        PlainMapView map = (PlainMapView) details.findFragment("MAP").getView();
        // The map is expected to hold two markers, and the second one, read by its title, is the
        // station.
        waitFor(() -> map.getMarkers().size() == 2);
        return map.getMarkers().get(1).getTitle();
    }

    /**
     * Runs the main looper after the click so that whatever the button posted has happened before
     * the next assert.
     */
    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Message text of the latest alert dialog, which the asserts compare in full.
     */
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
