/*
 * Implementations are set up by create and torn down by destroy. Between them, play, pause,
 * resume, seekTo and setVolume drive playback, and state changes reach the listener given to
 * setEventListener.
 */
package com.briterio.musicplayer.player.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents;

/**
 * A player that the music service plays through; times are in milliseconds.
 */
public interface MusicPlayer
{
    interface OnProgressUpdate
    {
        void onProgressUpdate(int progress);
    }

    void create(@NonNull Context context);

    void destroy();

    int getDuration(@NonNull MusicTrack track);

    void play(@NonNull MusicTrack track);

    void pause();

    void resume();

    void seekTo(int progress);

    void setVolume(float volume);

    /**
     * The position comes back through the callback rather than as a return value, so an
     * implementation may answer later; the preview player answers at once.
     */
    void getProgress(OnProgressUpdate onProgressUpdate);

    void setEventListener(@Nullable MusicPlayerImplEvents listener);

    void handleSpecialEvent(@NonNull String eventType);
}
