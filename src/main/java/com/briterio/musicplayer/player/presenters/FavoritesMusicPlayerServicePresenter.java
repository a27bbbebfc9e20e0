/*
 * Supplies one flat track list for all favourite artists, under the fixed id "favorites".
 */
package com.briterio.musicplayer.player.presenters;

import co.novemberfive.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.FavoritesDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the tracks of the user's favourite artists.
 */
public class FavoritesMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter
{
	@Override
	protected String getDataId()
	{
		return "favorites";
	}

	@Override
	protected MusicTrack[] getData()
	{
		List<MusicTrack> tracks = new ArrayList<>();
		// The collection is closed by try-with-resources once read. Artists come in name order,
		// each adding its tracks in stored order. With no favourites, or no tracks, the result is
		// an empty array.
		try (CursorCollection<Artist> artists = DataProviders.from(getContext()).get(FavoritesDataProvider.class).getFavoriteArtists())
		{
			for (Artist artist : artists)
			{
				// Details are parsed for each artist, since tracks stays null until deserialise
				// runs.
				artist.deserialise(Api.getGson());
				if (artist.tracks != null)
				{
					tracks.addAll(Arrays.asList(artist.tracks));
				}
			}
		}
		return tracks.toArray(new MusicTrack[0]);
	}
}
