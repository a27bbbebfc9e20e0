package kaaes.spotify.webapi.android.models;

/**
 * Part of the in-memory replacement for the Spotify Web API client (not served by any registry).
 */
public class Artist
{
    public String id;
    public String name;
}
