/*
 * Reads and writes the user's settings in the private shared preferences file "user". Setters use
 * apply, so the new value is readable at once while the disk write happens in the background.
 */
package com.briterio.base.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserPreferences
{
    private static SharedPreferences get(@NonNull Context context)
    {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static void setSpotifyLoggedIn(@NonNull Context context, boolean loggedIn)
    {
        get(context).edit().putBoolean("spotify_logged_in", loggedIn).apply();
    }

    /**
     * The id of the festival playlist made on the user's Spotify account, or null.
     */
    @Nullable
    public static String getSpotifyPlaylist(@NonNull Context context)
    {
        return get(context).getString("spotify_playlist", null);
    }

    /**
     * Passing null removes the key, after which getSpotifyPlaylist returns null again.
     */
    public static void setSpotifyPlaylist(@NonNull Context context, @Nullable String playlistId)
    {
        get(context).edit().putString("spotify_playlist", playlistId).apply();
    }
}
