package com.briterio.musicplayer.player.service;

/**
 * What a music player tells the service.
 */
public interface MusicPlayerImplEvents
{
    void onStartPlaying();

    void onStopPlaying();

    void onCompletedPlaying();

    /**
     * The player may not play for this account.
     */
    void onPlaybackDenied();
}
