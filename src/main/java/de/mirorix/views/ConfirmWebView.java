/*
 * A WebView that turns single taps into performClick, so a click listener set on it fires on a
 * tap, while drags and scrolls, which the gesture detector does not report as single taps, do not.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A web view that confirms with a tap: a single tap calls its click listener, scrolling does not.
 */
public class ConfirmWebView extends WebView {
    private final GestureDetector tapDetector;

    public ConfirmWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches the event and its result is ignored, so the WebView still gets
        // every event for scrolling and links, and the return value is the WebView's own.
        tapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
