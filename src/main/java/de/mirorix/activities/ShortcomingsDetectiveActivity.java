/*
 * Runs a three-step error report in the activity's content area and sends it. The fragments call
 * back through ShortcomingsDetectiveActionListener. onNextClicked moves from the intro to the web
 * page and from there to the form, and puts each step on the back stack so Back returns to the
 * previous one. onReportSubmitted hands the form's data to SendTask, which encodes the photos,
 * posts one JSON body and, on success, reports it and closes the screen.
 */
package de.mirorix.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiUrlBuilder;
import de.mirorix.application.ServerConfig;
import de.mirorix.bundles.ImageList;
import de.mirorix.framework.ProgressTask;
import de.mirorix.media.ImageUtils;
import de.mirorix.tools.ShortcomingsDetectiveActionListener;
import de.mirorix.tools.ShortcomingsDetectiveFragment;
import de.mirorix.tools.ShortcomingsDetectiveIntroFragment;
import de.mirorix.tools.ShortcomingsWebViewFragment;

/**
 * The error report: the intro, then the page at the server's shortcomings.html, then the form.
 * The report (the title of the tour or POI it is about, the "relatedObjectTitle" extra, the
 * description and the photos) is posted to the server's "shortcomings" route.
 */
public class ShortcomingsDetectiveActivity extends BaseActivity implements ShortcomingsDetectiveActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Fehler_melden);
        // Only on a fresh start. After recreation the fragment manager restores whichever step was
        // showing, and adding the intro again would cover it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ShortcomingsDetectiveIntroFragment()).commit();
        }
    }

    @Override
    public void onNextClicked() {
        Fragment next;
        Bundle arguments = new Bundle();
        // The step follows the fragment showing now: the intro leads to the web page, any other
        // fragment leads to the form.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ShortcomingsDetectiveIntroFragment) {
            next = new ShortcomingsWebViewFragment();
            // The page name is appended to the server URL as it stands, the same way getBaseUrl
            // appends "api/".
            arguments.putString("shortcomings_url", ServerConfig.getServerUrl() + "shortcomings.html");
        } else {
            next = new ShortcomingsDetectiveFragment();
            arguments.putString("relatedObjectTitle", getIntent().getStringExtra("relatedObjectTitle"));
        }
        next.setArguments(arguments);
        // addToBackStack(null) lets Back undo this replace and show the previous step again.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, next).addToBackStack(null).commit();
    }

    @Override
    public void onReportSubmitted(String relatedTitle, String shortcomingsReport, ImageList images) {
        // A new task for each submission; the activity is finished only from the task's
        // onPostExecute, after a successful send.
        new SendTask(relatedTitle, shortcomingsReport, images).executeInParallel();
    }

    /**
     * Sends one report off the main thread, with the activity and the sending message handed to
     * ProgressTask. The result is true only when every photo could be encoded and the server
     * answered with a 2xx status.
     */
    private class SendTask extends ProgressTask<Void, Void, Boolean> {
        private final String relatedTitle;
        private final String report;
        private final ImageList images;

        SendTask(String relatedTitle, String report, ImageList images) {
            super(ShortcomingsDetectiveActivity.this, R.string.Wird_gesendet____, false);
            this.relatedTitle = relatedTitle;
            this.report = report;
            this.images = images;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The photos are encoded one by one, in the ImageList's order, into a JSON array
                // of strings.
                JSONArray photos = new JSONArray();
                for (Uri image : images) {
                    String photo = ImageUtils.encodeBase64(image);
                    // A single image that can't be encoded stops the whole report before anything
                    // is sent, and the user gets the failure alert.
                    if (photo == null) {
                        return false;
                    }
                    photos.put(photo);
                }
                // The body is {"title": ..., "text": ..., "images": [...]}. "shortcomings" is
                // resolved under the base URL, which ends in "api/". The answer's text is ignored:
                // only the absence of an ApiError counts as success.
                ApiRequest.fromUrl("shortcomings")
                        .send("POST", new JSONObject().put("title", relatedTitle).put("text", report).put("images", photos))
                        .execute(new ApiUrlBuilder(ShortcomingsDetectiveActivity.this));
                return true;
            } catch (ApiError | JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);
            if (sent) {
                showMessage(R.string.Fehlermeldung_gesendet);
                // Finishing ends the whole report flow, not only the form step.
                finish();
            } else {
                showAlert(R.string.Fehler_melden, R.string.Senden_fehlgeschlagen);
            }
        }
    }
}
