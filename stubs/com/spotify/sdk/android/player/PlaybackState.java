package com.spotify.sdk.android.player;

/**
 * Part of the stand-in for the Spotify playback SDK (a device player, not served by any registry).
 */
public class PlaybackState
{
    public final boolean isPlaying;
    public final long positionMs;

    PlaybackState(boolean isPlaying, long positionMs)
    {
        this.isPlaying = isPlaying;
        this.positionMs = positionMs;
    }
}
