package com.spotify.sdk.android.player;

/**
 * Part of the stand-in for the Spotify playback SDK (a device player, not served by any registry).
 */
public interface Player
{
    interface OperationCallback
    {
        void onSuccess();

        void onError(Error error);
    }

    interface NotificationCallback
    {
        void onPlaybackEvent(PlayerEvent event);

        void onPlaybackError(Error error);
    }

    void playUri(OperationCallback callback, String uri, int index, int positionMs);

    void pause(OperationCallback callback);

    void resume(OperationCallback callback);

    void seekToPosition(OperationCallback callback, int positionMs);

    PlaybackState getPlaybackState();

    boolean logout();

    void destroy();
}
