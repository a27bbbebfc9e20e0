/*
 * A player view whose layout is R.layout.music_player and whose analytics events fall under the
 * category "musicplayer".
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.briterio.musicplayer.R;

/**
 * The compact player controls of the music widgets and the radio.
 */
public class PlayerView extends BasePlayerView
{
    public PlayerView(@NonNull Context context)
    {
        super(context);
    }

    public PlayerView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public String getAnalyticsCategory()
    {
        return "musicplayer";
    }

    @NonNull
    @Override
    protected View getPlayerLayout()
    {
        // Inflated with this as parent for its layout parameters but not attached; adding the
        // returned view is left to the caller.
        return LayoutInflater.from(getContext()).inflate(R.layout.music_player, this, false);
    }
}
