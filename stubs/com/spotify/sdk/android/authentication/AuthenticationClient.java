package com.spotify.sdk.android.authentication;

import android.text.TextUtils;

import kaaes.spotify.webapi.android.SpotifyBackend;

/**
 * Stand-in for the Spotify sign-in (a sign-in service, not served by any registry). It shows no
 * login page: it signs in this device's account, "festivalgoer", at the in-memory SpotifyBackend
 * and grants its token, so that the app's login code runs. A request without a client id or a
 * redirect uri is refused, as the real service refuses an unregistered client.
 */
public class AuthenticationClient
{
    public static final String ACCOUNT = "festivalgoer";

    public static AuthenticationResponse login(String clientId, String redirectUri)
    {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUri))
        {
            return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.TOKEN, SpotifyBackend.grantToken(ACCOUNT));
    }
}
