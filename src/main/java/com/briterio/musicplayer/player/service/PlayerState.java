/*
 * An immutable snapshot of the player, Serializable so it can travel as an intent extra in
 * MusicPlayerEvents.
 */
package com.briterio.musicplayer.player.service;

import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;

import java.io.Serializable;

/**
 * The service's state as broadcast: the data id, the stream state, the position in seconds and
 * the current track.
 */
public class PlayerState implements Serializable
{
    /**
     * Null when the sender gave no data id.
     */
    private final String mDataId;
    private final StreamState mState;
    /**
     * In seconds, as passed by MusicPlayerEvents.sendPlayerState, unlike the milliseconds used by
     * MusicPlayer.
     */
    private final int mCurrentPosition;
    private final MusicTrack mTrack;

    public PlayerState(@Nullable String dataId, StreamState state, int currentPosition, @Nullable MusicTrack track)
    {
        mDataId = dataId;
        mState = state;
        mCurrentPosition = currentPosition;
        mTrack = track;
    }

    @Nullable
    public String getDataId()
    {
        return mDataId;
    }

    public StreamState getState()
    {
        return mState;
    }

    public int getCurrentPosition()
    {
        return mCurrentPosition;
    }

    @Nullable
    public MusicTrack getTrack()
    {
        return mTrack;
    }
}
