package kaaes.spotify.webapi.android;

/**
 * Stand-in for the Spotify Web API client (not served by any registry): its service answers from
 * the in-memory SpotifyBackend, as the account of the access token set here.
 */
public class SpotifyApi
{
    private String mAccessToken;

    public void setAccessToken(String accessToken)
    {
        mAccessToken = accessToken;
    }

    public SpotifyService getService()
    {
        return new SpotifyService(mAccessToken);
    }
}
