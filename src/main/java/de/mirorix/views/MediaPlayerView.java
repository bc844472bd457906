/*
 * Builds a horizontal row of back, play and forward buttons followed by a SeekBar that takes the
 * remaining width. The view holds no player state itself. Callers attach click listeners to the
 * buttons, push position and duration through setProgress and the playing state through
 * setPlaying, and receive seek bar changes through ProgressListener.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import de.mirorix.alpregio.Angebote.R;

/**
 * The player of an audio or video comment: back 15 s, play/pause, forward 15 s and the progress.
 */
public class MediaPlayerView extends LinearLayout {

    public interface ProgressListener {
        /**
         * isUserChange is true for drags by the user and false for changes made through
         * setProgress, so a caller can seek only on the former.
         */
        void onProgressChanged(int progress, boolean isUserChange);
    }

    private final Button playButton;
    private final Button bwdButton;
    private final Button fwdButton;
    private final SeekBar progressBar;

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order of these calls is the on-screen order from left to right.
        bwdButton = addButton("-15 s");
        playButton = addButton(context.getString(R.string.Abspielen));
        fwdButton = addButton("+15 s");
        progressBar = new SeekBar(context);
        // Width 0 with weight 1 lets the SeekBar take all the space left after the three buttons.
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        addView(button);
        return button;
    }

    public void setOnPlayButtonClickedListener(OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    public void setOnFwdButtonClickedListener(OnClickListener listener) {
        fwdButton.setOnClickListener(listener);
    }

    public void setOnBwdButtonClickedListener(OnClickListener listener) {
        bwdButton.setOnClickListener(listener);
    }

    /**
     * Replaces any earlier listener; only progress changes are passed on, while the start and end
     * of a touch are ignored.
     */
    public void setOnProgressChangedListener(final ProgressListener listener) {
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setPlaying(boolean playing) {
        // The button names the action a tap would take: Pause while playing, Abspielen otherwise.
        playButton.setText(playing ? R.string.Pause : R.string.Abspielen);
    }

    /** Position and duration in ms. */
    public void setProgress(int position, int duration) {
        // Max is set before progress because the SeekBar clamps progress to its max: with an old
        // max of 100, setting position 30000 first would be cut to 100.
        progressBar.setMax(duration);
        progressBar.setProgress(position);
    }
}
