/*
 * Builds its controls once in the constructor and shows the state of the player that was last set.
 * It refreshes after each button press and each user seek. While updating is on, it also refreshes
 * every 500ms through a runnable that reposts itself. setAnchorView moves the same instance
 * between parents, and forceKeepDisplaying turns off hide() for the rest of its life. With no
 * player set, the controls show 0:00 / 0:00 and a play button that does nothing.
 */
package com.aldenor.orpheodroidui.stop.player;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;

import java.util.Locale;

/**
 * The player's controls, built in code: a play/pause button, a seek bar and the time
 * ("0:12 / 1:30"), at the bottom of the view it is anchored to. It is the timeline that the stop
 * layouts place views above: its id is {@code mediacontroller_timelineLayout}.
 */
public class MediaController extends RelativeLayout {

    private static final int UPDATE_MS = 500;

    private final ImageButton pausePlay;
    private final SeekBar seekBar;
    private final TextView time;
    private IMediaPlayerController player;
    private boolean keepDisplaying;

    /**
     * The runnable reposts itself after each run, so it keeps ticking until setUpdating removes
     * it.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            update();
            postDelayed(this, UPDATE_MS);
        }
    };

    public MediaController(Context context) {
        super(context);
        setId(R.id.mediacontroller_timelineLayout);
        // This is black at alpha 0x99, about 60% opaque, so the content behind shows through.
        setBackgroundColor(0x99000000);

        pausePlay = new ImageButton(context);
        // Generated ids let the seek bar's RIGHT_OF and LEFT_OF rules point at the button and the
        // time.
        pausePlay.setId(generateViewId());
        pausePlay.setBackgroundColor(Color.TRANSPARENT);
        pausePlay.setOnClickListener(v -> {
            if (player == null) return;
            // The icon is refreshed right away instead of waiting for the next tick.
            if (player.isPlaying()) player.pause(); else player.start();
            update();
        });
        time = new TextView(context);
        time.setId(generateViewId());
        time.setTextColor(Color.WHITE);
        time.setPadding(0, 0, 24, 0);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // update() sets the progress from code, which arrives here with fromUser false, so
                // only a user's drag seeks the player.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    update();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        addView(pausePlay, params(ALIGN_PARENT_LEFT, TRUE));
        addView(time, params(ALIGN_PARENT_RIGHT, TRUE));
        // For RIGHT_OF, params stretches the width, so the seek bar fills the space between the
        // button and the time.
        LayoutParams seekParams = params(RIGHT_OF, pausePlay.getId());
        seekParams.addRule(LEFT_OF, time.getId());
        addView(seekBar, seekParams);
        update();
    }

    private static LayoutParams params(int verb, int subject) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(verb, subject);
        params.addRule(CENTER_VERTICAL);
        if (verb == RIGHT_OF) params.width = LayoutParams.MATCH_PARENT;
        return params;
    }

    public void setMediaPlayer(IMediaPlayerController player) {
        this.player = player;
        update();
    }

    /**
     * Moves the controls into the anchor, along its bottom.
     */
    public void setAnchorView(ViewGroup anchor) {
        // A view can have only one parent, so the controls leave the previous one before joining
        // the anchor.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        anchor.addView(this, params);
    }

    /**
     * Shows the controls for good: {@link #hide()} does nothing any more.
     */
    public void forceKeepDisplaying() {
        keepDisplaying = true;
        show();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (!keepDisplaying) setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Starts or stops following the player (every half second).
     */
    public void setUpdating(boolean updating) {
        // Removing first means that repeated calls with true never stack two runnables.
        removeCallbacks(updater);
        if (updating) post(updater);
    }

    /**
     * Shows the player's state: pause or play button, position and duration.
     */
    public void update() {
        boolean playing = player != null && player.isPlaying();
        // The position is cast from long to int to fit the seek bar.
        int position = player == null ? 0 : (int) player.getCurrentPosition();
        int duration = player == null ? 0 : player.getDuration();
        pausePlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        pausePlay.setContentDescription(playing ? "Pause" : "Play");
        // The maximum is set before the progress, so the new position is not clamped to the old
        // duration.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        time.setText(format(position) + " / " + format(duration));
    }

    private static String format(int ms) {
        // Example: 90500 ms is 90 s and shows as "1:30". There is no hours field, so 3725000 ms
        // reads "62:05". Locale.ROOT keeps the digits ASCII.
        int seconds = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
