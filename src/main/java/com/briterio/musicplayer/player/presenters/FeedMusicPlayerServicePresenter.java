/*
 * Supplies the base presenter with the tracks of the current edition's playlist, under the data id
 * "radio". A receiver registered with EditionDataProvider in onCreate, and unregistered in onStop,
 * reloads the list and then calls notifyDataChanged, which passes the new tracks to the service
 * and the view.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.model.Playlist;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;

/**
 * A {@link BaseMusicPlayerServicePresenter} subclass that plays the tracks of the current edition's playlist.
 */
public class FeedMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter
{
	private MusicTrack[] mData;
	private EditionDataProvider mDataProvider;

	//region Lifecycle

	@Override
	public void onCreate(@NonNull Context context)
	{
		super.onCreate(context);

		mDataProvider = DataProviders.from(context).get(EditionDataProvider.class);
		mDataProvider.subscribe(mReceiver);
	}

	@Override
	public void onStop()
	{
		mDataProvider.unsubscribe(mReceiver);

		super.onStop();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			//reload data from edition
			reloadData();
			// reloadData must come first, because getData reloads only when the cached array is
			// null or empty and would otherwise return the old list.
			notifyDataChanged();
		}
	};

	//endregion Lifecycle

	//region Sync playlist data
	public void reloadData()
	{
		Edition edition = mDataProvider.getEdition();
		Playlist playlist = edition != null ? edition.playlist : null;

		if (playlist != null)
		{
			mData = playlist.tracks;
		}
		else
		{
			// An empty array rather than null, so takeData skips it and getData tries the load
			// again on its next call.
			mData = new MusicTrack[]{};
		}
	}

	//endregion Sync playlist data

	//region MusicPlayerService related

	@Nullable
	@Override
	public MusicTrack[] getData()
	{
		if (mData == null || mData.length == 0)
			reloadData();

		return mData;
	}

	public void setSelectedTrack(MusicTrack track)
	{
		int i = 0;
		int currentIndex = -1;
		// Linear search for the first element equal to track: with [A, B, C] and B, currentIndex
		// becomes 1 and play is sent with index 1, while a track not in the list sends nothing.
		while (i < mData.length && currentIndex == -1)
		{
			if (mData[i].equals(track)) currentIndex = i;
			i += 1;
		}

		if (currentIndex == -1) return;

		MusicPlayerCommands.play(getContext(), getData(), getDataId(), currentIndex);
	}

	@Override
	protected String getDataId()
	{
		return "radio";
	}

	//endregion MusicPlayerService related
}
