/*
 * Keeps the latest track list and selected track and pushes them into a MusicRadioActivity while
 * one is attached. Lists arrive through onDataUpdated and track changes through onTrackChanged and
 * onTrackSelected. Each handler stores its value before touching the view, so a view attached
 * later still receives the stored list in onViewAttached.
 */
package com.briterio.musicplayer.model;

import androidx.annotation.NonNull;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;
import com.briterio.musicplayer.view.BasePlayerView;
import com.briterio.musicplayer.view.radio.MusicRadioActivity;
import com.briterio.musicplayer.view.radio.PlaylistView;

public class MusicRadioPresenter extends com.briterio.base.presenter.Presenter<MusicRadioActivity> implements BasePlayerView.TrackListener, PlaylistView.EventsListener, BaseMusicPlayerServicePresenter.DataUpdatedListener
{
	private MusicTrack mMusicTrack;
	private MusicTrack[] mData;

	@Override
	protected void onViewAttached( @NonNull MusicRadioActivity view )
	{
		super.onViewAttached( view );
		// Nothing is pushed until onDataUpdated has stored a list, so a view attached before the
		// first update keeps its own content.
		if( mData != null ) {
			view.setData( mData );
		}
	}

	@Override
	protected void onViewDetached()
	{
		super.onViewDetached();
	}

	@Override
	public void onDataUpdated( MusicTrack[] data )
	{
		mData = data;
		if(getView() != null) {
			getView().setData( data );
		}
	}

	@Override
	public void onTrackChanged( MusicTrack track )
	{
		mMusicTrack = track;
		if( getView() != null ) {
			getView().setSelectedTrack( track );
		}
	}

	@Override
	public void onTrackSelected( @NonNull MusicTrack track )
	{
		mMusicTrack = track;
		if( getView() != null )
		{
			getView().selectTrack( track );
		}
	}
}
