/*
 * Reuses ArtistDataProvider's query, so favourite rows (favorite = 1) become Artist objects the
 * same way, sorted by name.
 */
package com.briterio.performers.model.provider;

import androidx.annotation.NonNull;

import co.novemberfive.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;

public class FavoritesDataProvider extends com.briterio.base.model.provider.DataProvider
{
    /**
     * The user's favourite artists; the caller closes the collection.
     */
    @NonNull
    public CursorCollection<Artist> getFavoriteArtists()
    {
        // Possible because both classes share this package and query is package-private.
        return DataProviders.from(getContext()).get(ArtistDataProvider.class)
            .query("SELECT " + Artist.COLUMNS + " FROM artist WHERE favorite = 1 ORDER BY name");
    }
}
