package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the Spotify playback SDK (a device player, not served by any registry).
 * Hands out one player per owner and reports its initialization on the main thread.
 */
public class Spotify
{
    private static final Map<Object, SpotifyPlayer> sPlayers = new HashMap<>();

    public static SpotifyPlayer getPlayer(Config config, Object owner, final SpotifyPlayer.InitializationObserver observer)
    {
        destroyPlayer(owner);
        final SpotifyPlayer player = new SpotifyPlayer(config);
        sPlayers.put(owner, player);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                observer.onInitialized(player);
                player.login();
            }
        });
        return player;
    }

    public static void destroyPlayer(Object owner)
    {
        SpotifyPlayer player = sPlayers.remove(owner);
        if (player != null)
        {
            player.destroy();
        }
    }
}
