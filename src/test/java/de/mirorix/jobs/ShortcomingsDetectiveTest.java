/*
 * Walks the error-report flow against the test content server. The start screen's entry opens the
 * report activity, its next button shows a web page the server serves, a tap on that page leads to
 * the form, and sending the form posts the title, text and photos to the server's API. Photos come
 * from a picker result produced by the test, whose content URI is backed by bytes registered on
 * the content resolver. The second test checks that a report without a title hides the title view
 * and that photos survive a recreate.
 */
package de.mirorix.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import de.mirorix.activities.ShortcomingsDetectiveActivity;
import de.mirorix.alpregio.Angebote.R;
import de.mirorix.fragments.PhotoListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static de.mirorix.jobs.Host.idle;
import static de.mirorix.jobs.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The error report, from the intro over the page to the form that is sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class ShortcomingsDetectiveTest {
    private static final String TITLE = "Über die Gramaialm zur Lamsenjochhütte";

    @Rule
    public final Host server = new Host();

    @Test
    public void reportIsWrittenAndSent() throws Exception {
        Intent opened = Host.startEntry("Fehler melden");
        assertEquals(ShortcomingsDetectiveActivity.class.getName(), opened.getComponent().getClassName());

        // The extra supplies the title the form shows; without it the title view is hidden, as the
        // second test checks.
        opened.putExtra("relatedObjectTitle", TITLE);
        Activity activity = Robolectric.buildActivity(ShortcomingsDetectiveActivity.class, opened).setup().get();
        activity.findViewById(R.id.shortcomings_detective_next_button).performClick();
        idle();
        View page = activity.findViewById(R.id.shortcomings_webview);
        // The web view only records the loaded URL, so the page is also fetched directly to check
        // that the server serves it.
        assertEquals(server.getUrl() + "shortcomings.html", shadowOf((WebView) page).getLastLoadedUrl());
        assertTrue(get(server.getUrl() + "shortcomings.html").contains("Fehler melden"));
        // The tap on the page is what moves the report on to the form.
        tap(page);
        idle();

        assertEquals(TITLE, ((TextView) activity.findViewById(R.id.shortcomings_detective_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.shortcomings_detective_description)).setText("Brücke gesperrt");
        addPhoto(activity, "photo".getBytes("UTF-8"));
        shadowOf(activity).clickMenuItem(R.id.send_menu_item);
        // Sending runs in the background, and the activity finishing marks it as done before the
        // toast and the stored report are checked.
        waitFor(activity::isFinishing);

        assertEquals("Fehlermeldung gesendet", ShadowToast.getTextOfLatestToast());
        // The server's API returns the stored reports as JSON, here a single report with id 1.
        assertEquals("[{\"title\":\"" + TITLE + "\",\"text\":\"Brücke gesperrt\",\"images\":[5],\"id\":1}]",
                get(server.getUrl() + "api/shortcomings"));
    }

    @Test
    public void missingTitleHidesTheTitleViewAndRotationHandsTheSavedPhotosToTheNewPhotoList() throws Exception {
        ActivityController<ShortcomingsDetectiveActivity> controller = openForm();
        assertEquals(View.GONE, controller.get().findViewById(R.id.shortcomings_detective_title).getVisibility());
        Uri photo = addPhoto(controller.get(), new byte[] {1, 2, 3});

        // recreate runs the save and restore path of a configuration change, so the photo list
        // found afterwards belongs to the new activity.
        controller.recreate();
        idle();

        // The photo list is a child fragment of the fragment in the content view and is looked up
        // with its class name as tag.
        PhotoListFragment photos = (PhotoListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getChildFragmentManager()
                .findFragmentByTag(PhotoListFragment.class.getName());
        assertEquals(1, photos.getImages().size());
        assertEquals(photo, photos.getImages().get(0));
    }

    private static ActivityController<ShortcomingsDetectiveActivity> openForm() {
        ActivityController<ShortcomingsDetectiveActivity> controller =
                Robolectric.buildActivity(ShortcomingsDetectiveActivity.class).setup();
        // Two next clicks move past the intro and the web page to the form, each followed by idle
        // so that the switch has completed.
        controller.get().onNextClicked();
        idle();
        controller.get().onNextClicked();
        idle();
        return controller;
    }

    /** Taps "add photo" and answers the picker with a content URI holding these bytes. */
    private static Uri addPhoto(Activity activity, byte[] content) throws Exception {
        activity.findViewById(R.id.photo_list_add_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The URI ends in the content's length, so contents of different lengths get different
        // URIs.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + content.length);
        // The supplier makes a new stream on each call, so the app can read the photo more than
        // once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        return uri;
    }

    private static void tap(View view) {
        // A down event and an up event at the same point, 50 ms apart, form a single tap for the
        // view's touch handling.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole
            // response; an empty response throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
