/*
 * Shows a track's title and artist name in two child text views.
 */
package com.briterio.musicplayer.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;

/**
 * A row of the radio's playlist; its background shows when it is activated, as the playing track.
 */
public class TrackView extends LinearLayout
{
    public TrackView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setData(@Nullable MusicTrack track)
    {
        // The children are looked up on each call, so both ids must already be in the layout when
        // setData is called.
        TextView title = ButterKnife.findById(this, R.id.txt_track_title);
        TextView artist = ButterKnife.findById(this, R.id.txt_track_artist);
        // A null track clears both texts, so a recycled row shows nothing left over.
        title.setText(track == null ? "" : track.title);
        artist.setText(track == null ? "" : track.artist_name);
    }
}
