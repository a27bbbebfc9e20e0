/*
 * Stores a Spotify access token and a premium flag in a private preferences file for one festival,
 * and clears them on logout. The factory only forwards to the private constructor. setAccessToken
 * writes both values together, and isAuthenticated and isPremium read them back. logout empties
 * the file, then tells the SpotifyClient and the music player.
 */
package com.briterio.spotify.model.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.spotify.model.SpotifyClient;

/**
 * Keeps the Spotify access token of this festival's app in its preferences.
 */
public class SpotifyAuthenticator
{
    /**
     * The application context is kept rather than the caller's, so holding this object does not
     * keep an activity alive.
     */
    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final String mRedirectUri;

    public static SpotifyAuthenticator from(@NonNull Context context, @NonNull String festivalId, @NonNull String clientId, @NonNull String redirectUri)
    {
        return new SpotifyAuthenticator(context, festivalId, clientId, redirectUri);
    }

    private SpotifyAuthenticator(@NonNull Context context, @NonNull String festivalId, @NonNull String clientId, @NonNull String redirectUri)
    {
        mContext = context.getApplicationContext();
        // Each festival gets its own file, for example festivalId "abc" gives "spotify_abc", so
        // tokens of different festivals never mix.
        mPreferences = mContext.getSharedPreferences("spotify_" + festivalId, Context.MODE_PRIVATE);
        mRedirectUri = redirectUri;
    }

    @NonNull
    public String getRedirectUri()
    {
        return mRedirectUri;
    }

    @Nullable
    public String getAccessToken()
    {
        // Null when no token was ever stored or after logout has cleared the file.
        return mPreferences.getString("access_token", null);
    }

    public boolean isAuthenticated()
    {
        // True only for a non-null, non-empty token, so a stored empty string counts as logged
        // out.
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Whether the logged in account is premium, as read at login.
     */
    public boolean isPremium()
    {
        // Defaults to false when the key is missing, as it is before the first login and after
        // logout.
        return mPreferences.getBoolean("premium", false);
    }

    public void setAccessToken(@NonNull String accessToken, boolean premium)
    {
        // Both keys go into one edit so they change together, and commit writes synchronously, so
        // the next read already sees them.
        mPreferences.edit().putString("access_token", accessToken).putBoolean("premium", premium).commit();
    }

    /**
     * Forgets the token, and tells the app and the music player.
     */
    public void logout()
    {
        // The file is cleared and committed before anyone is notified, so listeners that call
        // isAuthenticated already get false.
        mPreferences.edit().clear().commit();
        SpotifyClient.from(mContext).notifyLoginStateChanged();
        MusicPlayerCommands.logoutSpotify(mContext);
    }
}
