/*
 * Plugs Spotify playback into the generic music player module: each request gets a new
 * SpotifyMusicPlayerImpl, the display title comes from a string resource, and analytics events are
 * tagged with the fixed prefix "spotify".
 */
package com.briterio.spotify;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briterio.musicplayer.MusicPlayerFactoryInterface;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.spotify.presenter.player.SpotifyMusicPlayerImpl;

public class MusicPlayerFactory implements MusicPlayerFactoryInterface {

    @Override
    public MusicPlayer getMusicPlayer(@NonNull Context context) {
        return new SpotifyMusicPlayerImpl();
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.spotifyradio_title);
    }

    @Override
    public String getAnalyticsPrefix(@NonNull Context context) {
        return "spotify";
    }
}
