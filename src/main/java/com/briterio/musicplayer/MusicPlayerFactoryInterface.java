package com.briterio.musicplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.musicplayer.player.core.MusicPlayer;

/**
 * What a streaming module gives the music player: its player, its title and its analytics prefix.
 */
public interface MusicPlayerFactoryInterface
{
    @Nullable
    MusicPlayer getMusicPlayer(@NonNull Context context);

    String getTitle(@NonNull Context context);

    String getAnalyticsPrefix(@NonNull Context context);
}
