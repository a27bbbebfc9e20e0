/*
 * Builds the radio widget only when the name asked for is RADIO_MUSIC_WIDGET. Every other name
 * gets null.
 */
package com.briterio.spotifyradio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.spotify.R;

/**
 * The Spotify radio module's widget: the radio's player and playlist.
 */
public class WidgetFactory implements com.briterio.base.WidgetFactory
{
    /**
     * Left empty because this factory has nothing to set up.
     */
    @Override
    public void init(@NonNull Context context)
    {
    }

    @Nullable
    @Override
    public View build(@NonNull Context context, @Nullable String name, @Nullable ViewGroup parent, @Nullable Bundle parameters)
    {
        // The constant is on the left, so a null name returns null instead of throwing.
        if (RADIO_MUSIC_WIDGET.equals(name))
        {
            // attachToRoot is false: the parent, which may be null, only supplies layout params,
            // and the caller adds the view itself.
            return LayoutInflater.from(context).inflate(R.layout.radio_widget, parent, false);
        }

        return null;
    }
}
