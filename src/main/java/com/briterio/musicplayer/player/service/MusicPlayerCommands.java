/*
 * Builds explicit intents for MusicPlayerService, with one action string per command, and either
 * starts the service with them or returns the intent to the caller. Track lists and the data id
 * travel under KEY_DATA and KEY_DATAID. The static getters read the same keys back on the
 * receiving side, so senders and readers must agree on these names and value types.
 */
package com.briterio.musicplayer.player.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;

import java.util.Arrays;

/**
 * Helper to dispatch commands to a {@link MusicPlayerService} via intents.
 */
public class MusicPlayerCommands
{
	/**
	 * KEY_DATA carries a track array for play, prev, next and update, but an int for seek, so
	 * which getter applies depends on the action.
	 */
	public static final String KEY_DATA = "data";
	public static final String KEY_DATAID = "dataid";
	public static final String KEY_TRACKINDEX = "trackindex";
	public static final String ACTION_PLAY = "com.briterio.command.play";
	public static final String ACTION_LOGOUT_SPOTIFY = "com.briterio.command.logout_spotify";
	public static final String ACTION_SEEK = "com.briterio.command.seek";
	public static final String ACTION_PAUSE = "com.briterio.command.pause";
	public static final String ACTION_PREV = "com.briterio.command.prev";
	public static final String ACTION_NEXT = "com.briterio.command.next";
	public static final String ACTION_STOP = "com.briterio.command.stop";
	public static final String ACTION_KILL = "com.briterio.command.kill";
	public static final String ACTION_UPDATEDATA = "com.briterio.command.update";
	public static final String ACTION_BROADCAST = "com.briterio.command.broadcast";

	public static void play( @NonNull Context context, @Nullable MusicTrack[] tracks, @Nullable String dataId, int trackIndex)
	{
		context.startService( playIntent( context, tracks, dataId, trackIndex ) );
	}

	@NonNull
	public static Intent playIntent( @NonNull Context context, @Nullable MusicTrack[] tracks, @Nullable String dataId, int trackIndex )
	{
		Intent result = new Intent( context, MusicPlayerService.class );
		result.setAction( ACTION_PLAY );
		result.putExtra( KEY_DATA, tracks );
		result.putExtra( KEY_DATAID, dataId );
		result.putExtra( KEY_TRACKINDEX, trackIndex );
		return result;
	}

	public static void logoutSpotify( @NonNull Context context )
	{
		context.startService( logoutIntent( context ) );
	}

	private static Intent logoutIntent( @NonNull Context context )
	{
		Intent result = new Intent( context, MusicPlayerService.class );
		result.setAction( ACTION_LOGOUT_SPOTIFY );
		return result;
	}

	public static void seekTo( @NonNull Context context, int value )
	{
		context.startService( seekIntent( context, value ) );
	}

	private static Intent seekIntent( Context context, int value )
	{
		Intent result = new Intent( context, MusicPlayerService.class );
		result.setAction( ACTION_SEEK );
		// The seek value shares KEY_DATA with the track arrays and is read back by getSeekData,
		// which yields 0 when the extra is absent.
		result.putExtra( KEY_DATA, value );
		return result;
	}

	public static void pause( @NonNull Context context )
	{
		context.startService( pauseIntent( context ) );
	}

	@NonNull
	public static Intent pauseIntent( @NonNull Context context )
	{
		Intent result = new Intent( context, MusicPlayerService.class );
		result.setAction( ACTION_PAUSE );
		return result;
	}

	public static void prev( @NonNull Context context, @Nullable MusicTrack[] tracks, @Nullable String dataId )
	{
		context.startService( prevIntent( context, tracks, dataId ) );
	}

	@NonNull
	public static Intent prevIntent( @NonNull Context context, @Nullable MusicTrack[] tracks, @Nullable String dataId )
	{
		Intent result = new Intent( context, MusicPlayerService.class );
		result.setAction( ACTION_PREV );
		result.putExtra( KEY_DATA, tracks );
		result.putExtra( KEY_DATAID, dataId );
		return result;
	}

	public static void next( @NonNull Context context, @Nullable MusicTrack[] tracks, @Nullable String dataId )
	{
		context.startService( nextIntent( context, tracks, dataId ) );
	}

	@NonNull
	public static Intent nextIntent( @NonNull Context context, @Nullable MusicTrack[] tracks, @Nullable String dataId )
	{
		Intent result = new Intent( context, MusicPlayerService.class );
		result.setAction( ACTION_NEXT );
		result.putExtra( KEY_DATA, tracks );
		result.putExtra( KEY_DATAID, dataId );
		return result;
	}

	public static void stop( @NonNull Context context )
	{
		context.startService( stopIntent( context ) );
	}

	@NonNull
	public static Intent stopIntent( @NonNull Context context )
	{
		Intent result = new Intent( context, MusicPlayerService.class );
		result.setAction( ACTION_STOP );
		return result;
	}

	/**
	 * No method here starts the service with this intent, so callers must send it themselves.
	 */
	@NonNull
	public static Intent killIntent( @NonNull Context context )
	{
		Intent result = new Intent( context, MusicPlayerService.class );
		result.setAction( ACTION_KILL );
		return result;
	}

	public static void broadcastState( @NonNull Context context )
	{
		// Carries only the action; the presenters send it to make the service report its current
		// state to their receivers.
		Intent intent = new Intent( context, MusicPlayerService.class );
		intent.setAction( ACTION_BROADCAST );
		context.startService( intent );
	}

	public static void updateData( @NonNull Context context, @NonNull MusicTrack[] tracks, @NonNull String dataId )
	{
		Intent intent = new Intent( context, MusicPlayerService.class );
		intent.setAction( ACTION_UPDATEDATA );
		intent.putExtra( KEY_DATA, tracks );
		intent.putExtra( KEY_DATAID, dataId );
		context.startService( intent );
	}

	@Nullable
	public static MusicTrack[] getData( @NonNull Intent intent )
	{
		try
		{
			// A missing extra leaves data null, so data.length throws; a non-array extra, such as
			// a seek int, fails the cast. Both cases land in the catch and return null.
			Object[] data = ( Object[] ) intent.getSerializableExtra( KEY_DATA );
			// The copy yields a MusicTrack[] whatever array type the extra came back as: an
			// Object[] of three tracks becomes a MusicTrack[] of three. An element that is not a
			// MusicTrack makes copyOf throw, which also ends in null.
			return Arrays.copyOf( data, data.length, MusicTrack[].class );
		}
		catch( Exception e )
		{
			return null;
		}
	}

	@Nullable
	public static String getDataId( @NonNull Intent intent )
	{
		return intent.getStringExtra( KEY_DATAID );
	}

	public static int getTrackIndex( @NonNull Intent intent )
	{
		// -1 is returned when no index was put, which is also the value onPlay sends on purpose.
		return intent.getIntExtra( KEY_TRACKINDEX, -1 );
	}

	public static int getSeekData( @NonNull Intent intent )
	{
		return intent.getIntExtra( KEY_DATA, 0 );
	}
}
