/*
 * Shows the radio player widget with its playlist and wires both to a shared radio presenter and a
 * feed player presenter. Both presenters are static, so they outlive a single activity instance;
 * the feed presenter is created lazily and re-bound on every resume. onResume starts the feed
 * presenter and attaches this activity, and onPause detaches it and stops the feed presenter.
 * Track data may arrive through setData before or after the playlist exists, and mData holds it
 * until then.
 */
package com.briterio.musicplayer.view.radio;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.Modules;
import com.briterio.base.WidgetFactory;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.view.DrawerActivity;
import com.briterio.musicplayer.MusicPlayerFactory;
import com.briterio.musicplayer.MusicPlayerFactoryInterface;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.model.MusicRadioPresenter;
import com.briterio.musicplayer.player.presenters.FeedMusicPlayerServicePresenter;
import com.briterio.musicplayer.view.BasePlayerView;

public class MusicRadioActivity extends DrawerActivity {

    /**
     * Static, so the same presenter serves every instance of this activity.
     */
    private static final MusicRadioPresenter mPresenter = new MusicRadioPresenter();

    private static FeedMusicPlayerServicePresenter mFeedPlayerPresenter;

    private MusicTrack[] mData;

    private PlaylistView mPlaylist;
    private BasePlayerView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBurgers = false;

        View contentView = CoreApp.from(this).getWidget(this, Modules.MUSICPLAYER, WidgetFactory.RADIO_MUSIC_WIDGET, null, null);
        // When the module provides no widget, the activity closes and its views stay unset.
        if (contentView == null)
            finish();
        else {
            setContentView(contentView);

            final MusicPlayerFactoryInterface factory = CoreApp.from(this).getModuleFeature(Modules.MUSICPLAYER, MusicPlayerFactory.class);
            if (factory != null) {
                String title = factory.getTitle(this);
                setToolbarTitle(title);
            }

            this.mView = ButterKnife.findById(this, R.id.player);
            this.mPlaylist = ButterKnife.findById(this, R.id.playlist);

            // The radio presenter receives track events from both the player view and the
            // playlist.
            mView.setTrackListener(mPresenter);
            mPlaylist.setEventsListener(mPresenter);

            // Applies data that setData stored before the playlist existed.
            if (mData != null) {
                mPlaylist.setData(mData);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startUpPresenter();
        mPresenter.attachView(this);
    }

    @Override
    protected void onPause() {
        // Detaching first stops the presenter from calling into this activity while it is paused.
        mPresenter.attachView(null);
        shutdownPresenter();
        super.onPause();
    }

    public void setData(MusicTrack[] data) {
        mData = data;
        if (mPlaylist != null) {
            mPlaylist.setData(data);
        }
    }


    /**
     * Unlike setSelectedTrack, this also hands the track to the feed player presenter, not just
     * the playlist highlight.
     */
    public void selectTrack(@NonNull final MusicTrack track) {
        mFeedPlayerPresenter.setSelectedTrack(track);
        mPlaylist.setSelectedTrack(track);
    }

    public void setSelectedTrack(@NonNull MusicTrack track) {
        mPlaylist.setSelectedTrack(track);
    }

    private void startUpPresenter() {
        // Created once and reused; its listener, context and view are bound again on each resume.
        if (mFeedPlayerPresenter == null) {
            mFeedPlayerPresenter = new FeedMusicPlayerServicePresenter();
        }

        mFeedPlayerPresenter.setDataUpdatedListener(mPresenter);
        mFeedPlayerPresenter.onCreate(this);
        mFeedPlayerPresenter.onTakeView(mView);
    }

    private void shutdownPresenter() {
        if (mFeedPlayerPresenter != null) {
            mFeedPlayerPresenter.onStop();
        }
    }
}
