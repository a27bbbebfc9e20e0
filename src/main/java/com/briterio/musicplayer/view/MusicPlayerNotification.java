/*
 * Keeps an Android media notification and a MediaSessionCompat in step with the music player's
 * broadcast events. A receiver subscribed in initMedia passes each PlayerState to
 * updateNotification, which rebuilds the notification only when the track or stream state changes
 * and always pushes the playback position through setProgress. Session callbacks and notification
 * buttons both turn user input into MusicPlayerCommands service calls. While playing, the owning
 * service runs in the foreground with this notification; otherwise it leaves the foreground but
 * keeps the notification posted. Album art loads asynchronously and is applied only if the same
 * track is still current, and destroy unsubscribes and releases the session.
 */
package com.briterio.musicplayer.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat;

import com.briterio.base.CoreApp;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.PlayerState;
import com.briterio.musicplayer.player.service.StreamState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MusicPlayerNotification implements MusicPlayerControls{
	/**
	 * Serves as the notification id for startForeground and notify, and as the request code of the
	 * delete and button PendingIntents.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Static, so notification building and posting are serialized across every instance of this
	 * class.
	 */
	private static final Object notificationLock = new Object();

	/**
	 * Play, Pause and Stop describe the current stream state handed to buildNotification;
	 * buildAction turns that state into the opposite button, while Next and Previous are fixed
	 * buttons.
	 */
	enum Action{
		Play,Pause,Next,Previous,Stop
	}

	/**
	 * Set at the very start of initMedia, so the setProgress call at its end does not re-enter
	 * initMedia.
	 */
	private boolean mMediaReady = false;
	private Service     mService;
	private NotificationManagerCompat mNotificationManager;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that carry no player state are ignored.
			final PlayerState state = MusicPlayerEvents.getPlayerState(intent);
			if(state!=null){
				updateNotification(state);
			}
		}
	};

	@Nullable
	private MusicPlayerControls.EventsListener mEventsListener;

	private         String            mTxtNext;
	private         String            mTxtPrev;
	private         String            mTxtPlay;
	private         String            mTxtPause;
	private MediaSessionCompat mMediaSession;

    //Keep track of current displayed notification
	private MusicTrack mCurrentTrack;
	/**
	 * Track and stream state the notification was last built for; setProgress and the art callback
	 * read them too.
	 */
	private StreamState mCurrentState;




    /**
     * Rebuilds the notification only when the track or stream state changes; repeated events with
     * the same pair only update the session's position.
     */
    private void updateNotification(PlayerState state) {

		if(!mMediaReady){
			initMedia();
		}
	    // Check if the notification should be updated at all
		if(!equals(state.getTrack(),mCurrentTrack) || mCurrentState!=state.getState()){
			mCurrentTrack = state.getTrack();
			mCurrentState = state.getState();

			// Playing maps to Play and Paused to Pause; every other stream state maps to Stop.
			Action newAction = (state.getState()==StreamState.Playing)?Action.Play:
					state.getState()==StreamState.Paused? Action.Pause:Action.Stop;

			buildNotification(mCurrentTrack, newAction);
		}
		// The event position is treated as seconds and scaled to milliseconds, e.g. 42 becomes
		// 42000.
		setProgress(state.getCurrentPosition() * 1000);
	}

	/**
	 * Null-safe equality: two nulls are equal, and a null never equals a non-null track.
	 */
	private boolean equals(Object a, Object b){
		return (a == b) || (a != null && a.equals(b));
	}

	/**
	 * Subscribes to player events and sets up the media session
	 */
	private void initMedia(){
		mMediaReady=true;
		// Unsubscribing first keeps the receiver from being registered twice if initMedia runs
		// again.
		MusicPlayerEvents.unsubscribe(mService, mReceiver);
		MusicPlayerEvents.subscribe(mService, mReceiver);

		mMediaSession = new MediaSessionCompat( mService, "BriterioMusicPlayer" );
		mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mMediaSession.setCallback( new MediaSessionCompat.Callback() {
			@Override
			public void onPlay() {
				// Sends the same play command, with the same arguments, as the notification's play
				// button.
				MusicPlayerCommands.play(mService, null,null,-1);
			}

			@Override
			public void onPause() {
				MusicPlayerCommands.pause(mService);
			}

			@Override
			public void onSkipToNext() {
				MusicPlayerCommands.next(mService, null,null);
			}

			@Override
			public void onSkipToPrevious() {
				MusicPlayerCommands.prev(mService, null,null);
			}

			@Override
			public void onStop() {
				MusicPlayerCommands.stop(mService);
			}
		} );
		mMediaSession.setActive(true);
		// Publishes an initial state; with no stream state yet, setProgress reports STATE_STOPPED.
		setProgress( 0 );

	}

	@Override
	public void setProgress(int millisecond) {
		if(!mMediaReady){
			initMedia();
		}
		long transportControl =   PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
				| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

		// The state follows the last stream state; while playing it runs at speed 1, stamped with
		// elapsedRealtime, so controllers can advance the position between updates.
		boolean playing = mCurrentState == StreamState.Playing;
		// A null or unrecognised stream state is reported as STATE_STOPPED at speed 0.
		int playbackState = playing ? PlaybackStateCompat.STATE_PLAYING :
				mCurrentState == StreamState.Paused ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_STOPPED;
		PlaybackStateCompat state = new PlaybackStateCompat.Builder()
				.setActions(transportControl)
				.setState(playbackState, millisecond, playing ? 1 : 0, SystemClock.elapsedRealtime())
				.build();

		mMediaSession.setPlaybackState(state);

	}

	@Override
	public void bind(@NonNull MusicTrack track) {

	}

	@Override
	public void setDuration(int millisecond) {

	}

	@Override
	public void showPlaying(boolean play) {

	}

	@Override
	public void setEventsListener(@Nullable EventsListener listener) {
		this.mEventsListener = listener;
	}


	private void buildNotification(@Nullable MusicTrack track, @NonNull Action action){

		// With no track there is nothing to show, so no notification is posted.
		if(track==null){
			return;
		}
		synchronized(notificationLock)
		{
			Notification notification = buildNotificationCompatImpl(track, action, null);

			if (Action.Play.equals(action)) {
				// Only while playing does the service enter the foreground; stopForeground(false)
				// leaves the foreground but keeps the notification, which notify then reposts with
				// the new buttons.
				mService.startForeground(NOTIFICATION_ID, notification);
			} else {
				mService.stopForeground(false);
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}

	}

	@NonNull
	private Notification buildNotificationCompatImpl(@NonNull final MusicTrack track, @NonNull Action action, @Nullable final Bitmap image)
	{
		// Dismissing the notification sends the player's kill command; tapping it opens the app's
		// home activity under its own request code 2.
		final Intent deleteAction = MusicPlayerCommands.killIntent(mService);
		final PendingIntent deletePI  = PendingIntent.getService(mService,NOTIFICATION_ID,deleteAction,0);

		final Intent contentAction = new Intent(mService,CoreApp.from(mService).getHomeActivityClass());
		final PendingIntent contentPI  = PendingIntent.getActivity(mService,2,contentAction,0);

		final NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle();
		style.setMediaSession(mMediaSession.getSessionToken());
		style.setShowActionsInCompactView(0,1,2,3,4);
		final androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(mService,"media")
				.setStyle( style )
				.setSmallIcon(R.drawable.ico_stat_notify)
				.setContentTitle(track.title)
				.setLargeIcon(image)
				.setContentText(track.artist_name)
				.setContentIntent(contentPI)
				.setDeleteIntent(deletePI);

		// The buttons appear in the order previous, play/pause toggle, next.
		builder.addAction( buildAction(Action.Previous) );
		builder.addAction( buildAction( action ) );
		builder.addAction( buildAction(Action.Next) );

		final MediaMetadataCompat.Builder metaDataBuilder =  new MediaMetadataCompat.Builder();

		metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.duration)
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist_name)
		.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, track.image_url);
		// Metadata is set without art first, so the session shows title and artist before the
		// image arrives.
		mMediaSession.setMetadata( metaDataBuilder.build() );

		//Load the icon
		if(image==null){
			Picasso.with(mService).load(track.image_url).into(new Target() {
				@Override
				public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
					try{
						//Still the same track
						if(mCurrentTrack != null && mCurrentTrack.equals(track)){
							    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, loadedImage);
								mMediaSession.setMetadata( metaDataBuilder.build() );
								builder.setLargeIcon(loadedImage);
								mNotificationManager.notify(NOTIFICATION_ID, builder.build());
						}
					}catch (Exception e){}

				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {};

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {};
			});
		}


		return builder.build();
	}

	@Nullable
	private androidx.core.app.NotificationCompat.Action buildAction(@NonNull Action action)
	{
		Intent innerIntent;
		String label;
		int icon;

		switch (action)
		{
			case Previous:
				innerIntent = MusicPlayerCommands.prevIntent(mService,null,null);
				label = mTxtPrev;
				icon = R.drawable.ic_stat_previous;
				break;
			case Next:
				innerIntent = MusicPlayerCommands.nextIntent(mService,null,null);
				label = mTxtNext;
				icon = R.drawable.ic_stat_next;
				break;
			case Play:
				innerIntent = MusicPlayerCommands.pauseIntent(mService);
				label = mTxtPause;
				icon = R.drawable.ic_stat_pause;
				break;
			case Pause:
			case Stop:
				innerIntent = MusicPlayerCommands.playIntent(mService,null,null,-1);
				label = mTxtPlay;
				icon = R.drawable.ic_stat_play;
				break;
			default:
				return null;
		}
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists.
		PendingIntent pendingIntent = PendingIntent.getService(mService, NOTIFICATION_ID, innerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return new androidx.core.app.NotificationCompat.Action.Builder(icon, label, pendingIntent)
				.build();
	}


	/**
	 * Labels are loaded once; initMedia runs here so the session token exists before any
	 * notification is built.
	 */
	public MusicPlayerNotification(@NonNull Service service){
		mService = service;
		mNotificationManager = NotificationManagerCompat.from(mService);
		mTxtNext  = service.getString(R.string.spotify_player_next);
		mTxtPrev  = service.getString(R.string.spotify_player_prev);
		mTxtPlay  = service.getString(R.string.spotify_player_play);
		mTxtPause = service.getString(R.string.spotify_player_pause);

		initMedia();
	}

	/**
	 * Stops event delivery and releases the session; the posted notification is not cancelled
	 * here.
	 */
	public void destroy(){
		MusicPlayerEvents.unsubscribe(mService, mReceiver);
		if(mMediaSession!=null){
			mMediaSession.setActive(false);
			mMediaSession.release();
		}

	}

}
