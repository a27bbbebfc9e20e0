/*
 * Reports Spotify login state to the music player through getData as a Boolean, or null for any
 * other key.
 */
package com.briterio.spotify;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.IModule;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.model.api.SpotifyAuthenticator;

/**
 * Answers "musicloginstatus" (logged in with Spotify) and "musicpremiumstatus" (logged in with a
 * premium account).
 */
public class SpotifyModule implements IModule
{
    @Nullable
    @Override
    public Object getData(@NonNull Context context, @NonNull String key)
    {
        SpotifyAuthenticator authenticator = SpotifyClient.from(context).getAuthenticator();
        if ("musicloginstatus".equals(key))
        {
            return authenticator.isAuthenticated();
        }
        else if ("musicpremiumstatus".equals(key))
        {
            // Premium is reported only for an authenticated user, so a premium account that is not
            // authenticated yields false.
            return authenticator.isAuthenticated() && authenticator.isPremium();
        }

        return null;
    }
}
