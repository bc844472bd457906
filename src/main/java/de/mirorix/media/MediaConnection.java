/*
 * Links the player view to MediaPlayerService. Once connected, every control goes through the
 * service; before that, controls are ignored, except setSource, which keeps the URI and hands it
 * over in onServiceConnected. After each change the view is redrawn from the service's state.
 * While playing, progressUpdate reposts itself so the position keeps moving.
 */
package de.mirorix.media;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.mirorix.views.MediaPlayerView;

/**
 * The details screen's binding to the MediaPlayerService: it controls the playback and shows its
 * state and position (every 0.5 s while playing) in the player view. A source set before the binding is handed over then.
 */
public class MediaConnection implements ServiceConnection {
    private final MediaPlayerView view;
    /**
     * A main-looper handler, so progress updates reach the view on the UI thread whichever thread
     * calls play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            updateView();
            // The chain ends by itself once playback stops, so pause needs no removeCallbacks.
            if (isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };
    /**
     * Null until connected and again after the service is lost; every call checks it.
     */
    private MediaPlayerService service;
    private Uri source;

    public MediaConnection(MediaPlayerView view) {
        this.view = view;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((MediaPlayerService.LocalBinder) binder).getService();
        // A source chosen before the binding came up is applied now.
        if (source != null) {
            service.setSource(source);
        }
        updateView();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public boolean isSourceSet() {
        return source != null;
    }

    public void setSource(Uri uri) {
        source = uri;
        if (service != null) {
            service.setSource(uri);
            updateView();
        }
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void play() {
        if (service != null) {
            service.play();
            // Drops a pending update first, so pressing play twice doesn't start two chains that
            // update twice every 500 ms.
            handler.removeCallbacks(progressUpdate);
            progressUpdate.run();
        }
    }

    public void pause() {
        if (service != null) {
            service.pause();
            updateView();
        }
    }

    public void seekTo(int position) {
        if (service != null) {
            service.seekTo(position);
            updateView();
        }
    }

    /** Moves the position by offset ms (negative: back). */
    public void skip(int offset) {
        if (service != null) {
            // Relative to the current position: at 10000 ms, skip(30000) seeks to 40000.
            seekTo(service.getPosition() + offset);
        }
    }

    public void updateNotification(String title, Intent intent) {
        if (service != null) {
            service.updateNotification(title, intent);
        }
    }

    private void updateView() {
        if (service != null) {
            // setProgress gets the position and duration exactly as the service reports them.
            view.setPlaying(service.isPlaying());
            view.setProgress(service.getPosition(), service.getDuration());
        }
    }
}
