/*
 * Wraps one MediaPlayer that holds a single audio source at a time, and hands the service object
 * itself to bound callers through LocalBinder. A caller first calls setSource, which prepares the
 * player synchronously, and then drives it with play, pause and seekTo. Position and duration read
 * as 0 until a source has been prepared. updateNotification mirrors the playing state into one
 * notification, and onDestroy removes that notification and releases the player.
 */
package de.mirorix.media;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import de.mirorix.alpregio.Angebote.R;
import de.mirorix.framework.NotificationFactory;
import de.mirorix.util.AppLog;

import java.io.IOException;

/**
 * Plays an audio comment; started as well as bound, so it plays on after its screen closed. While
 * it plays, a notification leads back to that screen.
 */
public class MediaPlayerService extends Service {
    /**
     * The one id used for both notify and cancel, so each update replaces the notification instead
     * of adding another.
     */
    private static final int NOTIFICATION_ID = 4711;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            // Callers in the same process cast the IBinder from onBind to LocalBinder and call
            // this to reach the service object directly.
            return MediaPlayerService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Lives as long as the service: it is reset for each new source and released in onDestroy,
     * after which it can't be used.
     */
    private final MediaPlayer player = new MediaPlayer();
    private Uri source;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The same source again keeps the playback as it is. */
    public void setSource(Uri uri) {
        if (uri.equals(source)) {
            return;
        }
        try {
            // reset puts the player back into its idle state, which setDataSource needs whether or
            // not a source was loaded before.
            player.reset();
            player.setDataSource(this, uri);
            player.prepare();
            // Assigned only after prepare succeeds, so after an IOException the equality check
            // above doesn't block a retry with the same uri.
            source = uri;
        } catch (IOException e) {
            AppLog.error(getClass(), "Can't play " + uri + ": " + e);
        }
    }

    public void play() {
        if (source != null) {
            player.start();
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int position) {
        if (source != null) {
            // Clamped to the prepared duration: with a duration of 60000, a position of 90000
            // seeks to 60000 and -500 seeks to 0.
            player.seekTo(Math.max(0, Math.min(position, player.getDuration())));
        }
    }

    public int getPosition() {
        return source != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return source != null ? player.getDuration() : 0;
    }

    /** While playing, a notification with the title leads to the intent. */
    public void updateNotification(String title, Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (isPlaying()) {
            manager.notify(NOTIFICATION_ID, NotificationFactory.createNotification(this, R.drawable.icon_notification)
                    .setContentTitle(title).setContentText(getString(R.string.Audiokommentar))
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build());
        } else {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        player.release();
        super.onDestroy();
    }
}
