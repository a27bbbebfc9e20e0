/*
 * An artist row plus its track list. from reads the row from a cursor, and deserialise fills the
 * track list from the JSON in data.
 */
package com.briterio.performers.model.database.entity;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.briterio.base.model.model.MusicTrack;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class Artist
{
    /**
     * Order matters: from reads these columns by position 0 to 3, so this list and from must
     * change together.
     */
    public static final String COLUMNS = "artist.id, artist.name, artist.spotify_artist_id, artist.data";

    public int id;
    public String name;
    public String spotify_artist_id;
    /**
     * The artist's details as stored, read into the fields below by deserialise.
     */
    public String data;
    public MusicTrack[] tracks;

    /**
     * Reads a row of the columns COLUMNS.
     */
    @NonNull
    public static Artist from(@NonNull Cursor cursor)
    {
        Artist artist = new Artist();
        artist.id = cursor.getInt(0);
        artist.name = cursor.getString(1);
        artist.spotify_artist_id = cursor.getString(2);
        artist.data = cursor.getString(3);
        return artist;
    }

    public void deserialise(@NonNull Gson gson)
    {
        JsonObject details = gson.fromJson(data, JsonObject.class);
        // tracks becomes null when data is null or has no "tracks" key, and it replaces any
        // earlier value on each call.
        tracks = details != null && details.has("tracks") ? gson.fromJson(details.get("tracks"), MusicTrack[].class) : null;
    }
}
