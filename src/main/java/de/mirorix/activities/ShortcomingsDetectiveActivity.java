package de.mirorix.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.api.ApiUrlBuilder;
import de.mirorix.application.ServerConfig;
import de.mirorix.bundles.ImageList;
import de.mirorix.framework.ProgressTask;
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
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ShortcomingsDetectiveIntroFragment()).commit();
        }
    }

    @Override
    public void onNextClicked() {
        Fragment next;
        Bundle arguments = new Bundle();
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ShortcomingsDetectiveIntroFragment) {
            next = new ShortcomingsWebViewFragment();
            arguments.putString("shortcomings_url", ServerConfig.getServerUrl() + "shortcomings.html");
        } else {
            next = new ShortcomingsDetectiveFragment();
            arguments.putString("relatedObjectTitle", getIntent().getStringExtra("relatedObjectTitle"));
        }
        next.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, next).addToBackStack(null).commit();
    }

    @Override
    public void onReportSubmitted(String relatedTitle, String shortcomingsReport, ImageList images) {
        new SendTask(relatedTitle, shortcomingsReport, images).executeInParallel();
    }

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
                JSONArray photos = new JSONArray();
                for (Uri image : images) {
                    photos.put(Base64.encodeToString(read(image), Base64.NO_WRAP));
                }
                byte[] body = new JSONObject().put("title", relatedTitle).put("text", report).put("images", photos)
                        .toString().getBytes("UTF-8");
                String url = new ApiUrlBuilder(ShortcomingsDetectiveActivity.this).getBaseUrl() + "shortcomings";
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                    return connection.getResponseCode() / 100 == 2;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);
            if (sent) {
                showMessage(R.string.Fehlermeldung_gesendet);
                finish();
            } else {
                showAlert(R.string.Fehler_melden, R.string.Senden_fehlgeschlagen);
            }
        }

        private byte[] read(Uri image) throws IOException {
            try (InputStream in = getContentResolver().openInputStream(image)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            }
        }
    }
}
