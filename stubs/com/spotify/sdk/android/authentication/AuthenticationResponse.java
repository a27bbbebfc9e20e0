package com.spotify.sdk.android.authentication;

/**
 * Part of the stand-in for the Spotify sign-in (a sign-in service, not served by any registry).
 */
public class AuthenticationResponse
{
    public enum Type
    {
        TOKEN, ERROR
    }

    private final Type mType;
    private final String mAccessToken;

    AuthenticationResponse(Type type, String accessToken)
    {
        mType = type;
        mAccessToken = accessToken;
    }

    public Type getType()
    {
        return mType;
    }

    public String getAccessToken()
    {
        return mAccessToken;
    }
}
