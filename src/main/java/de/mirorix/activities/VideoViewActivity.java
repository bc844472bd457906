/*
 * Plays one video filling the screen. The view gets a MediaController for the user's controls, is
 * given the URI parsed from "VIDEO_URI", and is started right away; VideoView begins playing once
 * the source is ready.
 */
package de.mirorix.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file named by the "VIDEO_URI" extra (a path on the device), with controls.
 */
public class VideoViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("VIDEO_URI")));
        setContentView(video);
        video.start();
    }
}
