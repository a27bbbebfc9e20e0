package com.briterio.base.model.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One track of a playlist or an artist. streaming_uri is the bare Spotify track id.
 */
public class MusicTrack implements Serializable
{
    public String title;
    public String artist_name;
    public String artist_spotify_id;
    public String streaming_uri;
    public String preview_url;
    public String image_url;
    /**
     * In milliseconds; the music player sets it to what it can play.
     */
    public int duration;

    /**
     * Tracks are equal by their content; the duration is left out, as the player changes it.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof MusicTrack)) return false;
        MusicTrack other = (MusicTrack) o;
        return Objects.equals(title, other.title) && Objects.equals(artist_name, other.artist_name)
            && Objects.equals(artist_spotify_id, other.artist_spotify_id) && Objects.equals(streaming_uri, other.streaming_uri)
            && Objects.equals(preview_url, other.preview_url) && Objects.equals(image_url, other.image_url);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(title, artist_name, artist_spotify_id, streaming_uri, preview_url, image_url);
    }

    @Override
    public String toString()
    {
        return artist_name + " - " + title;
    }
}
