/*
 * Drives the community screens against the server of the Host rule. Each test logs in first, fills
 * the comment, condition, password or profile forms through Robolectric and taps send or a menu
 * item. It then checks the screen's reaction (result code, toast, dialog) and what the server
 * returns afterwards through ApiRequest. Screens are chained by building each next activity from
 * the intent the previous one started, so the steps follow the user's path. A few tests call
 * validation and request building directly to pin the order of error messages and which lists a
 * profile update carries.
 */
package de.mirorix.community;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.AppPreferences;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.MapLocation;
import de.mirorix.jobs.Host;
import de.mirorix.views.PasswordView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.more;
import static de.mirorix.jobs.Host.list;
import static de.mirorix.jobs.Host.waitFor;
import static de.mirorix.jobs.Host.withText;
import static org.robolectric.Shadows.shadowOf;

/** The profile, comments and current conditions of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class CommunityProfileTest {
    @Rule
    public final Host server = new Host();

    /**
     * Built anew in logIn for each test from the application instance; every server read-back
     * below goes through it.
     */
    private CommunityUrls urls;

    @Before
    public void logIn() throws Exception {
        urls = new CommunityUrls(MyApplication.getInstance());
        // The login response is parsed as JSON and stored as the community login, so every screen
        // built afterwards in a test acts as this user; the login has to happen before any
        // activity is built.
        AppPreferences.getCommunityUserPreferences().saveLogin("anna.berger@example.org", new JSONObject(
                ApiRequest.fromUrl(urls.loginUrl()).send("POST", CommunityRequests.loginRequest(
                        "anna.berger@example.org", "Gipfel2024")).execute(urls)));
    }

    @Test
    public void commentIsSentAndTheCommunityEntrysProfileCountsAndListsIt() throws Exception {
        // A non-empty text makes comment set 4 stars, which the assertions below read back as the
        // assessment.
        Activity activity = comment("t100", "Schöner Weg, oben noch Schnee.");
        // Sending runs asynchronously, so the test polls until the screen finishes itself.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first entry of the user's comments returned by the server is taken to be the one
        // just sent; text, stars and tour id are compared with what the form held.
        JSONObject sent = new JSONArray(ApiRequest.fromUrl(urls.userCommentsUrl()).execute(urls)).getJSONObject(0);
        assertEquals("Schöner Weg, oben noch Schnee.", sent.getString("description"));
        assertEquals(4, sent.getInt("assessment"));
        assertEquals("t100", sent.getString("tour"));

        // the community entry shows the own profile with its counts; tapped, the own comments' count lists it
        Intent next = shadowOf(Robolectric.buildActivity(CommunityLoginActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(CommunityProfileActivity.class.getName(), next.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(CommunityProfileActivity.class, next).setup().get();
        // The counts arrive asynchronously, so the test waits for the comment count to end in
        // "(1)"; text returns "" until the view exists.
        waitFor(() -> text(profile, R.id.commentcount).endsWith("(1)"));
        assertEquals("Meine Touren (2)", text(profile, R.id.tourcount));
        assertEquals("Meine aktuellen Bedingungen (0)", text(profile, R.id.conditioncount));
        assertEquals("Am liebsten im Karwendel unterwegs.", text(profile, R.id.aboutme));
        profile.findViewById(R.id.commentcount).performClick();
        // The click only records a started intent; the list activity is built from it by hand.
        ListView entries = list(Robolectric.buildActivity(DetailListTabActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get());
        // The list fills after loading, so its size is polled before the first item is read.
        waitFor(() -> entries.getCount() == 1);
        assertEquals("Schöner Weg, oben noch Schnee.", entries.getItemAtPosition(0));
    }

    @Test
    public void commentWithoutContentIsRefused() throws Exception {
        // An empty text also makes comment set 0 stars, so neither rating nor comment nor photo is
        // given.
        Activity activity = comment("t100", "");
        // Runs the pending main-thread work so the refusal toast exists before it is read.
        idle();

        assertEquals(activity.getString(R.string.Bitte_gib_mindestens_eine_Bewertung_einen_Kommentar_oder_ein_Foto_ein_),
                ShadowToast.getTextOfLatestToast());
        // A refused comment leaves the form open for correction.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void conditionIsSubmittedAndCanBeDeleted() throws Exception {
        // The latitude and longitude extras give the condition a location, which the checks in
        // conditionChecksLocationThenTitleThenFurtherInformation require first.
        Intent intent = new Intent().putExtra("tourId", "t100").putExtra("latitude", 47.37).putExtra("longitude", 11.65);
        Activity activity = Robolectric.buildActivity(ConditionActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.condition_title_edit)).setText("Lawinenkegel am Steig");
        ((EditText) activity.findViewById(R.id.condition_description_edit)).setText("Oberhalb der Alm gut umgehbar.");
        shadowOf(activity).clickMenuItem(R.id.send_menu_item);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The minimal conditions URL returns only ids; the first one is taken as the condition
        // just sent and fetched in full below.
        JSONArray ids = new JSONArray(ApiRequest.fromUrl(urls.userConditionsMinimalUrl("u500")).execute(urls));
        JSONObject stored = new JSONObject(ApiRequest.fromUrl(urls.conditionUrl(ids.getString(0))).execute(urls));
        assertEquals("Lawinenkegel am Steig", stored.getString("title"));
        // The server stores the geometry as longitude first, then latitude, with six decimals:
        // 11.65 becomes "11.650000" and 47.37 becomes "47.370000".
        assertEquals("11.650000,47.370000", stored.getString("geometry"));

        // the profile's own conditions list it (its geometry read back); its details' more menu deletes it
        Activity profile = Robolectric.buildActivity(CommunityProfileActivity.class).setup().get();
        waitFor(() -> text(profile, R.id.conditioncount).endsWith("(1)"));
        profile.findViewById(R.id.conditioncount).performClick();
        Activity conditions = Robolectric.buildActivity(DetailListTabActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView entries = list(conditions);
        waitFor(() -> entries.getCount() == 1);
        assertEquals("Lawinenkegel am Steig", entries.getItemAtPosition(0));
        shadowOf(entries).performItemClick(0);
        // delete opens the condition's details, taps "Löschen" in their more menu and hands the
        // menu's result back, which brings up the confirmation dialog answered next.
        DetailsTabActivity host = delete(shadowOf(conditions).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The null check keeps contentEquals from getting null while the latest dialog has no
        // message yet; the wait ends only once the success message is shown.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null && host.getString(
                R.string.Die_aktuelle_Bedingung_wurde_erfolgreich_geloescht_).contentEquals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The user's condition list is empty again once the deletion has gone through.
        assertEquals(0, new JSONArray(ApiRequest.fromUrl(urls.userConditionsMinimalUrl("u500")).execute(urls)).length());
    }

    @Test
    public void ownTourIsDeletedFromItsDetailsMoreMenuAndTheDetailsClose() throws Exception {
        // Tour t110 is opened through its deep link and deleted; afterwards the "owntours" basket
        // holds only t100.
        DetailsTabActivity details = delete(new Intent(Intent.ACTION_VIEW, Uri.parse("alpregio://tour/t110")));
        waitFor(details::isFinishing);
        assertEquals("[\"t100\"]", ApiRequest.fromUrl(urls.basketItemUrl("owntours")).execute(urls));
    }

    /** Opens the details, taps "Löschen" in their more menu and gives the details. */
    private static DetailsTabActivity delete(Intent intent) {
        // setClass turns the view intent into one that Robolectric can build as
        // DetailsTabActivity; the URI and extras stay on it.
        DetailsTabActivity details = Robolectric.buildActivity(DetailsTabActivity.class, intent.setClass(MyApplication.getInstance(),
                DetailsTabActivity.class)).setup().get();
        GroupedMenuActivity menu = more(details);
        withText(menu, "Löschen").performClick();
        // Robolectric does not pass results between activities built by hand, so the menu's result
        // intent is delivered to the details as if returned for the request started with the
        // menu's intent.
        shadowOf(details).receiveResult(menu.getIntent(), Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        return details;
    }

    @Test
    public void conditionStepsLeftAfterTheScreenWasRecreatedReachTheForm() {
        ActivityController<ConditionActivity> controller = Robolectric.buildActivity(ConditionActivity.class).setup();
        // The photo button opens a further step; the screen is recreated while that step is open,
        // and the back press has to bring the form back with its button label unchanged.
        controller.get().findViewById(R.id.condition_addphoto_button).performClick();
        idle();
        controller.recreate();
        controller.get().onBackPressed();
        idle();
        assertEquals("Foto hinzufügen", text(controller.get(), R.id.condition_addphoto_button));

        // The granted permission and the last known GPS location let the location button find a
        // position without a real provider.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.37);
        here.setLongitude(11.65);
        shadowOf((LocationManager) controller.get().getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        controller.get().findViewById(R.id.condition_location_button).performClick();
        idle();
        // A second recreation happens while the location step is open; the option "Standort in
        // Karte setzen" has to stay reachable afterwards, and the button then shows a label
        // starting with "Standort (".
        controller.recreate();
        idle();
        withText(controller.get(), "Standort in Karte setzen").performClick();
        idle();
        assertTrue(text(controller.get(), R.id.condition_location_button).startsWith("Standort ("));
    }

    @Test
    @Config(qualifiers = "land")
    public void editedSportsFillTheSecondColumnAgainOnceItHasEntries() {
        Activity activity = Robolectric.buildActivity(CommunityProfileActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.tourcount) != null);
        shadowOf(activity).clickMenuItem(R.id.profile_edit);
        idle();
        View second = activity.findViewById(R.id.activities2);
        assertEquals(View.VISIBLE, second.getVisibility());
        // Each round taps "Wandern", picks "Skitour" in the menu it starts and hands the menu's
        // result back; after the first round the second column is expected GONE, after the second
        // VISIBLE again.
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            withText(activity, "Wandern").performClick();
            Intent choice = shadowOf(activity).getNextStartedActivity();
            GroupedMenuActivity menu = Robolectric.buildActivity(GroupedMenuActivity.class, choice).setup().get();
            withText(menu, "Skitour").performClick();
            shadowOf(activity).receiveResult(choice, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
            idle();
            assertEquals(visibility, second.getVisibility());
        }
    }

    @Test
    public void conditionChecksLocationThenTitleThenFurtherInformation() throws Exception {
        ConditionActivity activity = Robolectric.buildActivity(ConditionActivity.class).setup().get();
        // The condition starts without a location; each submit is expected to show the message of
        // only the first failing check, and the next step fixes that check.
        Condition condition = new Condition("t100", null);
        activity.submitCondition(condition);
        assertEquals(activity.getString(R.string.Es_wurde_kein_Ort_fuer_die_aktuelle_Bedingung_festgelegt_), ShadowToast.getTextOfLatestToast());
        condition.setLocation(new MapLocation(47.37, 11.65));
        activity.submitCondition(condition);
        assertEquals(activity.getString(R.string.Bitte_gib_einen_Titel_fuer_die_aktuelle_Bedingung_an_), ShadowToast.getTextOfLatestToast());
        condition.setTitle("Nur ein Titel");
        activity.submitCondition(condition);
        assertEquals(activity.getString(R.string.Bitte_gib_weitere_Informationen_fuer_die_aktuelle_Bedingung_an_), ShadowToast.getTextOfLatestToast());
        // None of the refused submits closes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordChecksEmptyFieldThenLengthThenMismatch() throws Exception {
        Activity activity = Robolectric.buildActivity(CommunityProfileActivity.class).setup().get();
        // The profile loads asynchronously; the tour count view appears only once it has loaded.
        waitFor(() -> activity.findViewById(R.id.tourcount) != null);
        // the menu is built again once the profile has loaded
        assertTrue(((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.profile_account).isVisible());
        shadowOf(activity).clickMenuItem(R.id.profile_account);
        idle();
        EditText old = activity.findViewById(R.id.community_account_old_password_edit);
        PasswordView password = activity.findViewById(R.id.community_account_password_view);

        // Row i holds old password, new password and its repetition, and messages[i] is the toast
        // expected for it: an empty old password, then "kurz" with 4 of the required 8 characters,
        // then two different passwords, then a valid change.
        String[][] entries = {{"", "kurz", "lang"}, {"Gipfel2024", "kurz", "lang"}, {"Gipfel2024", "Karwendel1", "Karwendel2"},
                {"Gipfel2024", "Karwendel1", "Karwendel1"}};
        int[] messages = {R.string.Bitte_gib_die_noch_fehlenden_Daten_an_, R.string.Das_Passwort_sollte_mindestens_8_Zeichen_lang_sein_,
                R.string.Die_beiden_Passwoerter_stimmen_nicht_ueberein_, R.string.Das_neue_Passwort_wurde_erfolgreich_gesetzt_};
        for (int i = 0; i < entries.length; i++) {
            old.setText(entries[i][0]);
            password.setPassword(entries[i][1]);
            password.setPasswordRepeated(entries[i][2]);
            activity.findViewById(R.id.community_account_change_password_button).performClick();
            String expected = activity.getString(messages[i]);
            // The password change is sent asynchronously, so each row waits for its toast before
            // the next row overwrites the fields.
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the successful change the new-password field is cleared.
        assertEquals("", password.getPassword());
        // the new password logs in (a refused login throws)
        ApiRequest.fromUrl(urls.loginUrl()).send("POST", CommunityRequests.loginRequest(
                "anna.berger@example.org", "Karwendel1")).execute(urls);
    }

    @Test
    public void profileUpdateSendsOnlyTheChangedLists() throws Exception {
        JSONObject json = new JSONObject(urls.userRequest().execute(urls));
        // Two objects are parsed from the same JSON, so original keeps the server's state while
        // edited is changed.
        EditProfile original = EditProfile.fromJson(json);
        EditProfile edited = EditProfile.fromJson(json);
        // updateSports returns false when the list equals the stored one, here 1 and 4, and the
        // request built from it then carries neither sports nor qualifications.
        assertFalse(edited.updateSports(Arrays.asList(1, 4)));
        JSONObject unchanged = CommunityRequests.profileUpdateRequest(original, edited);
        // Switching to sport 2 returns true, and only favouredSports is sent, with the id as a
        // string: ["2"].
        assertTrue(edited.updateSports(Arrays.asList(2)));
        JSONObject changed = CommunityRequests.profileUpdateRequest(original, edited);

        assertFalse(unchanged.has("favouredSports") || unchanged.has("outdoorQualifications"));
        assertEquals("[\"2\"]", changed.getJSONArray("favouredSports").toString());
        assertFalse(changed.has("outdoorQualifications"));
    }

    /** Writes a comment on the tour (4 stars if there is a text) and taps send. */
    private static Activity comment(String tourId, String description) {
        Activity activity = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("tourId", tourId)).setup().get();
        // Lets the form finish its own loading before the fields are filled, so that loading
        // cannot overwrite them.
        idle();
        ((RatingBar) activity.findViewById(R.id.comment_rating_bar)).setRating(description.isEmpty() ? 0 : 4);
        ((EditText) activity.findViewById(R.id.comment_description_edit)).setText(description);
        shadowOf(activity).clickMenuItem(R.id.send_menu_item);
        return activity;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns "" for a view that does not exist yet, so waitFor conditions can poll before a
        // layout is inflated without a NullPointerException.
        return view == null ? "" : view.getText().toString();
    }
}
