package com.aldenor.orpheodroidui.stop.audio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.player.MediaController;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController;

import java.io.IOException;

/**
 * Plays a stop's {@code audio} asset, made local through the persistence, with a
 * {@link MediaController} along the bottom of the stop's layout. Without an audio asset there is
 * no player nor controller. The player lives from {@link #resumeState} to {@link #stop()}.
 */
public class StopAudioComponent {

    private static final String TAG = "StopAudioComponent";

    protected final IDataPersistence persistence;
    protected MediaController mediaController;
    protected MediaPlayerController playerController;
    protected String description;
    /** The local file of the audio, once had. */
    private String audioPath;
    private boolean active;
    private boolean playing;
    private int position;

    public StopAudioComponent(IDataPersistence persistence) {
        this.persistence = persistence;
    }

    public void init(StopFragment fragment, RelativeLayout layout) {
        description = TourMLManager.getInstance().getProperty(fragment.mStop, "audio_description");
        Source source = TourMLManager.getInstance().getSource(fragment.mTour, fragment.mStop, "audio");
        if (source == null) return;
        mediaController = new MediaController(layout.getContext());
        mediaController.setAnchorView(layout);
        Handler main = new Handler(Looper.getMainLooper());
        // A remote source is fetched off the UI thread.
        new Thread(() -> persistence.getSourceByUri(source.getUri(), new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB sourceDB) {
                if (sourceDB == null) return;
                main.post(() -> {
                    audioPath = sourceDB.getFilePath();
                    open();
                });
            }
        }), TAG).start();
    }

    /**
     * Makes the player when the screen shows and the audio file is there, in the state asked.
     */
    private void open() {
        if (!active || audioPath == null || playerController != null) return;
        try {
            playerController = new MediaPlayerController(audioPath);
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + audioPath, e);
            return;
        }
        if (position > 0) playerController.seekTo(position);
        if (playing) playerController.start();
        mediaController.setMediaPlayer(playerController);
    }

    public void attach() {
        if (mediaController != null) mediaController.setUpdating(true);
    }

    public void detach() {
        if (mediaController != null) mediaController.setUpdating(false);
    }

    public void pause() {
        if (playerController != null) playerController.pause();
        if (mediaController != null) mediaController.update();
    }

    public void resume() {
        if (playerController != null) playerController.start();
        if (mediaController != null) mediaController.update();
    }

    /**
     * Releases the player; {@link #resumeState} makes a new one.
     */
    public void stop() {
        active = false;
        if (playerController == null) return;
        playerController.release();
        playerController = null;
        mediaController.setMediaPlayer(null);
    }

    /**
     * Starts the player at that position, playing or not, unless it already runs.
     */
    public void resumeState(boolean playing, int position) {
        if (playerController != null) return;
        this.playing = playing;
        this.position = position;
        active = true;
        open();
    }

    public void switchControlsVisibility() {
        if (mediaController == null) return;
        if (mediaController.isShowing()) mediaController.hide(); else mediaController.show();
    }

    public IMediaPlayerController getMediaPlayerController() {
        return playerController;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public int getCurrentPosition() {
        return playerController != null ? (int) playerController.getCurrentPosition() : position;
    }

    /**
     * @return the stop's {@code audio_description} (its transcript), or null
     */
    public String getDescription() {
        return description;
    }
}
