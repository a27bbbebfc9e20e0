package com.spotify.sdk.android.player;

/**
 * Part of the stand-in for the Spotify playback SDK (a device player, not served by any registry).
 */
public interface ConnectionStateCallback
{
    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Error error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
