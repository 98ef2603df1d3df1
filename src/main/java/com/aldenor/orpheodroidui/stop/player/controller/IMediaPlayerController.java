package com.aldenor.orpheodroidui.stop.player.controller;

/**
 * What the player controls and the stop screens ask of a player: play, pause, seek, and where it
 * is (milliseconds).
 */
public interface IMediaPlayerController {

    void start();

    void pause();

    void seekTo(int position);

    int getDuration();

    long getCurrentPosition();

    boolean isPlaying();
}
