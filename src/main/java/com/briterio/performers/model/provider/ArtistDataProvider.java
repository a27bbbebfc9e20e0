/*
 * Reads artists from the database, and query turns each row into an Artist through the ARTIST
 * converter. getAll and get read the rows and close the cursor themselves. getLineup returns the
 * open collection, which the caller must close.
 */
package com.briterio.performers.model.provider;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.novemberfive.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.provider.DataProvider;
import com.briterio.performers.model.database.entity.Artist;

import java.util.ArrayList;
import java.util.List;

public class ArtistDataProvider extends DataProvider
{
    private static final CursorCollection.Converter<Artist> ARTIST = new CursorCollection.Converter<Artist>()
    {
        @Override
        public Artist convert(Cursor cursor)
        {
            return Artist.from(cursor);
        }
    };

    @NonNull
    public List<Artist> getAll()
    {
        List<Artist> artists = new ArrayList<>();
        // Each artist is copied into the list before the cursor closes at the end of the block; an
        // empty table gives an empty list.
        try (CursorCollection<Artist> all = query("SELECT " + Artist.COLUMNS + " FROM artist ORDER BY name"))
        {
            for (Artist artist : all)
            {
                artists.add(artist);
            }
        }
        return artists;
    }

    @Nullable
    public Artist get(int artistId)
    {
        try (CursorCollection<Artist> artists = query("SELECT " + Artist.COLUMNS + " FROM artist WHERE id = ?", String.valueOf(artistId)))
        {
            // Returns the first matching row, or null when no artist has that id.
            return artists.size() > 0 ? artists.get(0) : null;
        }
    }

    /**
     * The artists who play on that day, in the order of their start.
     */
    @NonNull
    public CursorCollection<Artist> getLineup(int dateId)
    {
        // Joined on performance, so an artist with two performances that day appears twice, once
        // for each start time. Ties in start are broken by name.
        return query("SELECT " + Artist.COLUMNS + " FROM artist JOIN performance ON performance.artist_id = artist.id WHERE performance.date_id = ? ORDER BY performance.start, artist.name",
            String.valueOf(dateId));
    }

    /**
     * The artists who play on that day on that stage, in the order of their start.
     */
    @NonNull
    public CursorCollection<Artist> getLineup(int dateId, int stageId)
    {
        return query("SELECT " + Artist.COLUMNS + " FROM artist JOIN performance ON performance.artist_id = artist.id WHERE performance.date_id = ? AND performance.stage_id = ? ORDER BY performance.start, artist.name",
            String.valueOf(dateId), String.valueOf(stageId));
    }

    /**
     * Package-private so that FavoritesDataProvider can share the converter; the arguments are
     * bound to the ? placeholders in order.
     */
    @NonNull
    CursorCollection<Artist> query(@NonNull String sql, String... arguments)
    {
        return new CursorCollection<>(getDatabase().rawQuery(sql, arguments), ARTIST);
    }
}
