/*
 * Connects a MusicPlayerControls view to the music player service: view events become service
 * commands, and service state broadcasts become view updates. onCreate must run first, because it
 * stores the context every other method sends through and subscribes the receiver; onStop
 * unsubscribes it. Subclasses supply the track list and a data id, and only states carrying that
 * same id reach the view. The first non-empty list is shown as a paused first track before the
 * service reports anything, and mTookData guards this.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.Modules;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.model.Presenter;
import com.briterio.musicplayer.player.impl.PreviewMusicPlayerImpl;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.musicplayer.player.service.PlayerState;
import com.briterio.musicplayer.player.service.StreamState;
import com.briterio.musicplayer.view.MusicPlayerControls;

public abstract class BaseMusicPlayerServicePresenter extends Presenter<MusicPlayerControls> implements MusicPlayerControls.EventsListener
{
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			PlayerState state = MusicPlayerEvents.getPlayerState( intent );
			if( state != null )
			{
				onPlayerStateUpdate( state );
			}
		}
	};

	private Context mContext;
	/**
	 * Becomes true once a track has been bound to a view, after which takeData publishes nothing;
	 * onCreate resets it to false.
	 */
	private boolean mTookData = false;
	private DataUpdatedListener mDataUpdatedListener;


	@Override
	public void onCreate( @NonNull Context context )
	{
		super.onCreate( context );

		// Every later command, the subscription and the unsubscribe in onStop all go through this
		// one stored application context.
		mContext = context.getApplicationContext();
		mTookData = false;

		MusicPlayerEvents.subscribe( mContext, mReceiver );
	}

	public Context getContext()
	{
		return mContext;
	}

	public void setDataUpdatedListener( DataUpdatedListener listener )
	{
		mDataUpdatedListener = listener;
	}

	@Override
	public void onTakeView( @Nullable MusicPlayerControls view )
	{
		super.onTakeView( view );
		if( getView() != null )
		{
			getView().setEventsListener( this );

			// Shows the first track before the service answers; startService and broadcastState
			// then make the service report its actual state to the receiver.
			takeData( getData() );

			//Start the service and ask it to broadcast its current state to the UI
			Intent serviceIntent = new Intent( mContext, MusicPlayerService.class );
			mContext.startService( serviceIntent );

			MusicPlayerCommands.broadcastState( mContext );
		}
	}

	protected boolean shouldHandleDataId( @Nullable String dataId )
	{
		return TextUtils.equals( getDataId(), dataId );
	}

	public void notifyDataChanged()
	{
		MusicTrack[] tracks = getData();

		// Runs before the service is told, so a first list is bound locally; once any track has
		// been bound, this step does nothing. When it does run, the listener receives the same
		// array once here and again below.
		takeData( tracks );

		//send a command to the service to update its data
		MusicPlayerCommands.updateData( mContext, tracks, getDataId() );

		//broadcast to the view the updates
		MusicPlayerCommands.broadcastState( mContext );

		if( mDataUpdatedListener != null )
		{
			mDataUpdatedListener.onDataUpdated( tracks );
		}
	}

	private void takeData( @Nullable MusicTrack[] tracks )
	{
		// A null or empty list, or a presenter that has already bound a track, leaves the view
		// untouched.
		if( mTookData || tracks == null || tracks.length == 0 ) return;

		//Limit to 30s unless logged in with a premium account
		int duration = PreviewMusicPlayerImpl.PREVIEW_DURATION;
		IModule moduleFeature = CoreApp.from( mContext ).getModuleFeature( Modules.MUSICPLAYER, IModule.class );
		if( moduleFeature != null )
		{
			Boolean musicLoggedIn = ( Boolean ) moduleFeature.getData( getContext(), "musicloginstatus" );
			Boolean musicPremium = ( Boolean ) moduleFeature.getData( getContext(), "musicpremiumstatus" );
			// Both flags must be present and true; if either is null or false, the preview length
			// is kept, otherwise the first track's own duration is used.
			if( musicLoggedIn != null && musicLoggedIn && musicPremium != null && musicPremium )
			{
				duration = tracks[ 0 ].duration;
			}
		}

		publishState( false );
		publishProgress( 0, duration );
		publishCurrentTrack( tracks[ 0 ] );

		if( mDataUpdatedListener != null )
		{
			mDataUpdatedListener.onDataUpdated( tracks );
		}
	}

	@Override
	public void onStop()
	{
		MusicPlayerEvents.unsubscribe( mContext, mReceiver );

		super.onStop();
		onTakeView( null );
	}

	@Override
	public void onPrev()
	{
		MusicPlayerCommands.prev( mContext, getData(), getDataId() );
	}

	@Override
	public void onNext()
	{
		MusicPlayerCommands.next( mContext, getData(), getDataId() );
	}

	@Override
	public void onPlay()
	{
		// -1 is also what getTrackIndex returns when no index is set, so no particular track is
		// requested.
		MusicPlayerCommands.play( mContext, getData(), getDataId(), -1 );
	}

	@Override
	public void seekTo( int value )
	{
		MusicPlayerCommands.seekTo( mContext, value );
	}

	@Override
	public void onPause()
	{
		MusicPlayerCommands.pause( mContext );
	}

	private void onPlayerStateUpdate( @NonNull PlayerState state )
	{
		//don't handle any data id we don't manage
		if( ! shouldHandleDataId( state.getDataId() ) ) return;

		publishState( state.getState() == StreamState.Playing );

		MusicTrack track = state.getTrack();
		if( track != null )
		{
			publishCurrentTrack( track );
			// The position is scaled by 1000 while the duration is passed unchanged, so a position
			// of 12 becomes progress 12000.
			publishProgress( state.getCurrentPosition() * 1000, track.duration );
		}
	}

	protected abstract String getDataId();

	protected abstract MusicTrack[] getData();

	public void publishCurrentTrack( @Nullable MusicTrack track )
	{
		if( getView() == null || track == null ) return;

		getView().bind( track );
		// Only a successful bind marks the data as taken, so a takeData call made while no view is
		// attached can still publish later.
		mTookData = true;
	}

	public void publishState( boolean isPlaying )
	{
		if( getView() == null ) return;

		getView().showPlaying( isPlaying );
	}

	public void publishProgress( int position, int duration )
	{
		if( getView() == null ) return;

		getView().setDuration( duration );
		getView().setProgress( position );
	}

	public interface DataUpdatedListener
	{
		void onDataUpdated( MusicTrack[] tracks );
	}
}
