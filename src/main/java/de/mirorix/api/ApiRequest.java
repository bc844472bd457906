/*
 * Describes one HTTP call and performs it with HttpURLConnection. fromUrl fixes the address, send
 * optionally changes the method and body, and execute resolves the address against an
 * ApiUrlBuilder. It then writes the body as UTF-8 JSON, checks the status and returns the answer
 * as text. The connection is opened and disconnected within each execute, so one request can be
 * executed again.
 */
package de.mirorix.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A request to the web API, GET unless sent otherwise. The URL is a path relative to the base URL
 * of an ApiUrlBuilder, or a full URL.
 */
public class ApiRequest {
    /**
     * Used for both connecting and reading: a connect or a single read that waits longer than 15 s
     * fails with an ApiError.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private String method = "GET";
    private String body;

    private ApiRequest(String url) {
        this.url = url;
    }

    public static ApiRequest fromUrl(String url) {
        return new ApiRequest(url);
    }

    /**
     * Sends it with this method and, unless null, this JSON body.
     */
    public ApiRequest send(String method, JSONObject body) {
        this.method = method;
        // Serialized right away, so later changes to the JSONObject do not reach the request.
        this.body = body == null ? null : body.toString();
        return this;
    }

    /**
     * Sends the request and returns the answer's body as text.
     *
     * @throws ApiError without a connection or for an answer other than HTTP 2xx
     */
    public String execute(ApiUrlBuilder urls) throws ApiError {
        // Any url starting with "http" (https included) is used as it stands; others are appended
        // to the base URL. For example, "shortcomings" becomes the server URL +
        // "api/shortcomings".
        String fullUrl = url.startsWith("http") ? url : urls.getBaseUrl() + url;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            // Without a body no output stream is opened, so a GET is sent with no content.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            // Integer division: 200 to 299 give 2, while 304 gives 3 and throws with status 304.
            if (status / 100 != 2) {
                throw new ApiError(status, "HTTP " + status + " for " + fullUrl);
            }
            // Reached only for 2xx; the error body of other answers is never read.
            return read(connection.getInputStream());
        } catch (IOException e) {
            // Catches IOExceptions from opening, writing, reading the status and reading the body,
            // timeouts and malformed URLs included. The ApiError thrown for a non-2xx status is
            // not an IOException and passes through unchanged.
            throw new ApiError("No answer from " + fullUrl, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to the end of the stream in 8 KB chunks, keeps everything in memory and decodes it as
     * UTF-8. The stream is closed even when reading fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
