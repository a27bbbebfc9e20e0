package kaaes.spotify.webapi.android.models;

/**
 * Part of the in-memory replacement for the Spotify Web API client (not served by any registry).
 */
public class Track
{
    public String uri;
}
