/*
 * Plays a track's preview_url with a fresh MediaPlayer for each play; the player is prepared
 * asynchronously and started in onPrepared. The mPrepared flag gates the calls that MediaPlayer
 * allows only after preparing: pause, seek and position. The listener hears onStartPlaying when
 * playback starts or resumes, and onStopPlaying on pause or teardown. Errors and failed setup go
 * through destroy, which keeps the current track so that resume can play it again.
 */
package com.briterio.musicplayer.player.impl;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents;

/**
 * Plays the 30 s preview of each track with Android's MediaPlayer.
 */
public class PreviewMusicPlayerImpl implements MusicPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    /**
     * 30 × 1000 = 30000 ms, returned by getDuration for every track whatever its real length.
     */
    public static final int PREVIEW_DURATION = 30 * 1000;

    @Nullable private MediaPlayer mMediaPlayer;
    @Nullable private MusicTrack mCurrentTrack;
    @Nullable private MusicPlayerImplEvents mListener;
    /**
     * True only between onPrepared and the next release or replacement of the player.
     */
    private boolean mPrepared = false;
    /**
     * Kept so that a player created later starts at the last volume set, applied in onPrepared.
     */
    private float mVolume = 1.0f;

    @Override
    public void create(@NonNull Context context)
    {
    }

    @Override
    public void destroy()
    {
        // With no player this does nothing and publishes nothing.
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
            publishStopPlaying();
        }
    }

    @Override
    public int getDuration(@NonNull MusicTrack track)
    {
        return PREVIEW_DURATION;
    }

    @Override
    public void play(@NonNull MusicTrack track)
    {
        if (mMediaPlayer != null)
        {
            // The old player is released without publishing a stop; the new player's start is
            // published once it is prepared.
            mMediaPlayer.release();
        }

        mCurrentTrack = track;
        mPrepared = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        try
        {
            mMediaPlayer.setDataSource(track.preview_url);
            mMediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            // Covers a failing setDataSource or prepareAsync: the new player is released and a
            // stop is published, while mCurrentTrack stays set for resume.
            destroy();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        mPrepared = true;
        mediaPlayer.setVolume(mVolume, mVolume);
        mediaPlayer.start();
        publishStartPlaying();
    }

    @Override
    public void pause()
    {
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
        }
        // Published even when nothing was playing, so listeners see a stop on every pause.
        publishStopPlaying();
    }

    /**
     * Resumes where it paused; after a stop, the current track plays again from its start.
     */
    @Override
    public void resume()
    {
        // A player that is still preparing is left alone, since onPrepared starts it anyway.
        if (mMediaPlayer != null && mPrepared)
        {
            mMediaPlayer.start();
            publishStartPlaying();
        }
        else if (mMediaPlayer == null && mCurrentTrack != null)
        {
            play(mCurrentTrack);
        }
    }

    @Override
    public void seekTo(int progress)
    {
        if (mMediaPlayer != null && mPrepared)
        {
            mMediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void setVolume(float volume)
    {
        mVolume = volume;
        if (mMediaPlayer != null)
        {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void getProgress(OnProgressUpdate onProgressUpdate)
    {
        // Answers at once, with 0 while no prepared player exists.
        onProgressUpdate.onProgressUpdate(mMediaPlayer != null && mPrepared ? mMediaPlayer.getCurrentPosition() : 0);
    }

    @Override
    public void setEventListener(@Nullable MusicPlayerImplEvents listener)
    {
        mListener = listener;
    }

    @Override
    public void handleSpecialEvent(@NonNull String eventType)
    {
        // The preview needs no account, so there is nothing to log out of.
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // The player is kept and no stop is published; the listener gets only onCompletedPlaying.
        if (mListener != null)
        {
            mListener.onCompletedPlaying();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        destroy();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void publishStartPlaying()
    {
        if (mListener != null)
        {
            mListener.onStartPlaying();
        }
    }

    private void publishStopPlaying()
    {
        if (mListener != null)
        {
            mListener.onStopPlaying();
        }
    }
}
