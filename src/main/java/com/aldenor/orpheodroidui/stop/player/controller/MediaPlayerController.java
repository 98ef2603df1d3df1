/*
 * Lets callers start, pause and seek before the asynchronous prepare has finished. Each call
 * records the request in a field and acts on the player only once prepared is set. The prepared
 * listener then applies the recorded seek and start. Until then, the getters answer from the
 * recorded requests instead of the player.
 */
package com.aldenor.orpheodroidui.stop.player.controller;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * {@link IMediaPlayerController} over an {@link MediaPlayer} playing a local file. It prepares
 * the file in the background; a start, pause or seek asked before that is applied once prepared.
 */
public class MediaPlayerController implements IMediaPlayerController {

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * Milliseconds to seek to once prepared, and the position reported until then; a value of 0
     * skips the seek on prepare.
     */
    private int seekWhenPrepared;

    public MediaPlayerController(String path) throws IOException {
        player.setDataSource(path);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekWhenPrepared > 0) mp.seekTo(seekWhenPrepared);
            if (startWhenPrepared) mp.start();
        });
        player.prepareAsync();
    }

    @Override
    public void start() {
        startWhenPrepared = true;
        if (prepared) player.start();
    }

    @Override
    public void pause() {
        // Clearing the flag cancels a start asked before prepare; pause is sent to a prepared
        // player only while it plays.
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    @Override
    public void seekTo(int position) {
        seekWhenPrepared = position;
        if (prepared) player.seekTo(position);
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    @Override
    public boolean isPlaying() {
        return prepared ? player.isPlaying() : startWhenPrepared;
    }

    public void release() {
        // Clearing prepared means later calls only record requests and never reach the released
        // player.
        prepared = false;
        startWhenPrepared = false;
        player.release();
    }
}
