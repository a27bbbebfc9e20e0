package com.briterio.musicplayer.view;

import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;

/**
 * What shows the player: its track, duration and progress (in milliseconds), and whether it plays.
 */
public interface MusicPlayerControls
{
    interface EventsListener
    {
        void onPlay();

        void onPause();

        void onPrev();

        void onNext();

        void seekTo(int value);
    }

    void bind(MusicTrack track);

    void setDuration(int duration);

    void setProgress(int progress);

    void showPlaying(boolean playing);

    void setEventsListener(@Nullable EventsListener listener);
}
