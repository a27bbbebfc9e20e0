/*
 * Sends and receives the player state as app-local broadcasts through LocalBroadcastManager under
 * ACTION_STATE. A sender calls sendPlayerState, which wraps the state into a PlayerState extra.
 * Receivers registered with subscribe read it back with getPlayerState and are removed with
 * unsubscribe.
 */
package com.briterio.musicplayer.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.base.model.model.MusicTrack;

/**
 * The service's state broadcasts, sent and heard within the app.
 */
public class MusicPlayerEvents
{
    public static final String ACTION_STATE = "com.briterio.event.playerstate";
    private static final String KEY_STATE = "state";

    public static void subscribe(@NonNull Context context, @NonNull BroadcastReceiver receiver)
    {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_STATE));
    }

    public static void unsubscribe(@NonNull Context context, @NonNull BroadcastReceiver receiver)
    {
        // Removes the receiver from every filter it was registered for, not only ACTION_STATE.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendPlayerState(@NonNull Context context, @Nullable String dataId, @NonNull StreamState state, int progressInSeconds, @Nullable MusicTrack track)
    {
        Intent intent = new Intent(ACTION_STATE);
        intent.putExtra(KEY_STATE, new PlayerState(dataId, state, progressInSeconds, track));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Nullable
    public static PlayerState getPlayerState(@NonNull Intent intent)
    {
        // Null for an intent without the state extra, such as one not sent by sendPlayerState.
        return (PlayerState) intent.getSerializableExtra(KEY_STATE);
    }
}
