/*
 * Lists music tracks in a ListView through an inner adapter, highlights one selected track, and
 * reports taps to an optional listener. setData replaces the whole adapter, and setSelectedTrack
 * stores the selection in the current adapter, then redraws the visible rows. Each row is a
 * TrackView bound to its track and activated when it equals the selected one.
 */
package com.briterio.musicplayer.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;

public class PlaylistView extends ListView implements AdapterView.OnItemClickListener
{

    /**
     * Kept alongside the adapter, which holds its own reference to the same array.
     */
    private MusicTrack[] mData;

    @Nullable
    private EventsListener mListener;

    public interface EventsListener
    {

        void onTrackSelected(@NonNull MusicTrack track);

    }


    private PlaylistViewAdapter mPlaylistViewAdapter;

    public PlaylistView(@NonNull Context context)
    {
        super(context);
        this.init(context, null);
    }

    public PlaylistView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        this.init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {

        // Starts with an empty adapter, which reports a count of 0.
        this.mPlaylistViewAdapter = new PlaylistViewAdapter(null);
        this.setAdapter(this.mPlaylistViewAdapter);

        this.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The adapter returns null for positions past the data, and sendTrackSelected drops those
        // taps.
        this.sendTrackSelected(this.mPlaylistViewAdapter.getItem(position));
    }

    private void sendTrackSelected(@Nullable MusicTrack item)
    {
        if (item == null)
        {
            return;
        }

        if (this.mListener != null)
        {
            mListener.onTrackSelected(item);
        }
    }


    public void setData(@Nullable MusicTrack[] data)
    {
        mData = data;
        // A new adapter starts with no selection, so any earlier highlight is gone until
        // setSelectedTrack is called again.
        this.mPlaylistViewAdapter = new PlaylistViewAdapter(data);
        this.setAdapter(this.mPlaylistViewAdapter);
    }

    public void setSelectedTrack(MusicTrack track)
    {
        mPlaylistViewAdapter.setSelectedTrack(track);
        // The data is unchanged, so redrawing the visible rows is enough for getView to reapply
        // the activated state.
        invalidateViews();
    }


    public void setEventsListener(@Nullable EventsListener listener)
    {
        this.mListener = listener;
    }


    class PlaylistViewAdapter extends BaseAdapter
    {

        private MusicTrack[] mData;
        private MusicTrack mSelectedTrack;

        public PlaylistViewAdapter(@Nullable MusicTrack[] data)
        {
            this.mData = data;
        }

        public void setSelectedTrack(MusicTrack track)
        {
            mSelectedTrack = track;
        }

        @Override
        public int getCount()
        {
            return this.mData == null ? 0 : this.mData.length;
        }

        @Override
        public MusicTrack getItem(int position)
        {
            // With no data, or a position at or past the end, the result is null.
            if (this.mData == null || this.mData.length <= position)
            {
                return null;
            }

            return this.mData[position];
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TrackView track;
            if (convertView != null)
            {
                // Recycled rows are reused as they are; the row layout's root must be a TrackView.
                track = (TrackView) convertView;
            }
            else
            {
                track = (TrackView) LayoutInflater.from(getContext()).inflate(R.layout.radio_li_track, parent, false);
            }

            track.setData(getItem(position));
            // A row is activated only if its track equals the selected one; with no selection, no
            // row is.
            track.setActivated(getItem(position).equals(mSelectedTrack));

            return track;
        }

    }
}
