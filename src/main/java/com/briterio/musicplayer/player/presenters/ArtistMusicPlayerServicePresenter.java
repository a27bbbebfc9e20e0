/*
 * Supplies the tracks of one artist looked up by id, under an id such as "artist42" for artist 42.
 */
package com.briterio.musicplayer.player.presenters;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;

/**
 * Plays the tracks of one artist.
 */
public class ArtistMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter
{
	private final int mArtistId;

	public ArtistMusicPlayerServicePresenter(int artistId)
	{
		mArtistId = artistId;
	}

	@Override
	protected String getDataId()
	{
		return "artist" + mArtistId;
	}

	@Override
	protected MusicTrack[] getData()
	{
		// A missing artist, or one whose stored details have no track list, gives an empty array
		// rather than null.
		Artist artist = DataProviders.from(getContext()).get(ArtistDataProvider.class).get(mArtistId);
		if (artist == null)
		{
			return new MusicTrack[]{};
		}

		// tracks is filled only by deserialise, so it must run before tracks is read.
		artist.deserialise(Api.getGson());
		return artist.tracks != null ? artist.tracks : new MusicTrack[]{};
	}
}
