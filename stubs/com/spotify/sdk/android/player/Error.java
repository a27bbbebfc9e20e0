package com.spotify.sdk.android.player;

/**
 * Part of the stand-in for the Spotify playback SDK (a device player, not served by any registry).
 */
public enum Error
{
    kSpErrorOk, kSpErrorFailed, kSpErrorNeedsPremium
}
