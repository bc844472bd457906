/*
 * Shared test support. As a JUnit rule it starts the content server before each test and points
 * the app's server URL at it, then stops the server afterwards. Its static helpers run the main
 * looper, poll for conditions that background work makes true, and find a screen's list, menu,
 * entries and texts. waitFor is the common way to let asynchronous loading finish: it alternates
 * short sleeps, during which worker threads run, with draining the main looper, where those
 * threads post their results.
 */
package de.mirorix.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.activities.StartActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.application.ServerConfig;
import de.mirorix.standin.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: as a rule, the stand-in server of each test with the app's server setting
 * pointed at it; the main looper run until background work is done; the views a screen shows.
 */
public class Host extends ExternalResource {
    private ContentServer server;

    @Override
    protected void before() throws Exception {
        // The URL is set before the test body builds any screen, so every request the app makes
        // goes to this server.
        server = ContentServer.start();
        ServerConfig.setServerUrl(server.getUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public String getUrl() {
        return server.getUrl();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs every task posted to the main looper so far, including tasks posted by background
     * threads.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the details' "more" item once its entries are filled in and opens the menu it starts. */
    public static GroupedMenuActivity more(DetailsTabActivity activity) {
        // The click is part of the condition, so it is retried on every poll until the menu exists
        // and the click reports that it handled the item; the && skips the click while the menu is
        // null.
        waitFor(() -> shadowOf(activity).getOptionsMenu() != null && shadowOf(activity).clickMenuItem(R.id.more_menu_item));
        return Robolectric.buildActivity(GroupedMenuActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the background work made the condition true, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give the 10 s limit; the condition is checked before each
        // sleep, so one that is already true returns at once, and the final assert fails the test
        // on time-out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into an unchecked exception, which ends the test.
                throw new IllegalStateException(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the start screen's entry of that title and gives the intent it starts. */
    public static Intent startEntry(String title) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(list(start)).performItemClick(
                Arrays.asList(start.getResources().getStringArray(R.array.Startmenue)).indexOf(title));
        return shadowOf(start).getNextStartedActivity();
    }

    /** The list a screen shows as its content. */
    public static ListView list(Activity activity) {
        // Casts the content view's first child, so on a screen whose content is not a list this
        // fails with a ClassCastException.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The first view the screen shows with that text. */
    public static View withText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view shows the text.
        return views.get(0);
    }

    /** The texts of the visible text views in the view and below it. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view ends the walk, so texts inside it are left out even when their own
        // views are VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
