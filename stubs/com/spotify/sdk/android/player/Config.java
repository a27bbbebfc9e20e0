package com.spotify.sdk.android.player;

import android.content.Context;

/**
 * Part of the stand-in for the Spotify playback SDK (a device player, not served by any registry).
 */
public class Config
{
    final String accessToken;
    final String clientId;

    public Config(Context context, String accessToken, String clientId)
    {
        this.accessToken = accessToken;
        this.clientId = clientId;
    }
}
