/*
 * Sets a plain WebViewClient before loading, so links followed in the page open in the same web
 * view instead of a browser.
 */
package de.mirorix.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads pages into a web view of the app, keeping the links followed in it inside the app.
 */
public class WebViewLoader {

    public WebViewLoader(Context context) {
    }

    public void load(String url, WebView webView) {
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
