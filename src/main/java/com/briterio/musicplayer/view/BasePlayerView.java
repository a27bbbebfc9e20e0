/*
 * A FrameLayout that shows the current music track with play, pause, previous and next controls, a
 * seek bar and elapsed and total times, and forwards user actions to an EventsListener. The
 * subclass supplies the layout through getPlayerLayout, which init adds before onFinishInflate
 * looks up the child views by id. Playback state arrives through bind, setDuration, setProgress
 * and showPlaying. While the user drags the seek bar, progress updates stop moving the thumb, and
 * the final position goes out through seekTo. A tracking class taken from the hosting context
 * picks the analytics screen names and the more dialog's playlist mode, and a shared preference
 * gates a popup once progress passes 5000.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.novemberfive.android.utils.network.ConnectivityUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.Modules;
import com.briterio.base.WidgetFactory;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.view.BriterioSnackbar;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.service.MusicPlayerService;

public abstract class BasePlayerView extends FrameLayout implements View.OnClickListener, MusicPlayerControls
{
    public abstract String getAnalyticsCategory();

    /**
     * Called by bind whenever the new track is not equal to the current one, including with null
     * when the track is cleared.
     */
    public interface TrackListener
    {
        void onTrackChanged(@Nullable MusicTrack track);
    }

    /**
     * Called from init inside the base constructor, before the subclass's own field initializers
     * have run, so it must not depend on them; the returned view must contain every id looked up
     * in onFinishInflate.
     */
    protected abstract @NonNull View getPlayerLayout();


    View container;

    TextView txtArtist;
    TextView txtSong;
    View btnMore;

    TextView txtProgress;
    TextView txtDuration;
    SeekBar scrubber;

    View btnPlay;
    View btnPause;
    View btnPrev;
    View btnNext;

    /**
     * Null means clicks on the buttons do nothing; only a click on the view itself still acts.
     */
    @Nullable private EventsListener mListener;
    private TrackListener mTrackListener;

    /**
     * Last track given to bind; used to skip rebinding an equal track and to fill the analytics
     * events and the more dialog.
     */
    private MusicTrack mCurrentTrack;

    /**
     * Starts at -1 so that the first setProgress(0), from onAttachedToWindow, is not skipped by
     * the equality check.
     */
    private long progress = -1;
    /**
     * A first setDuration(1) returns early because it matches this starting value.
     */
    private int duration = 1;
    /**
     * False while the user drags the seek bar, so progress updates still change the time text but
     * leave the thumb where the user holds it.
     */
    private boolean mShouldHandleScrubberUpdates = true;
    /**
     * One of "newsfeed", "playlist", "bio" or "profile", set once in init.
     */
    private String mTrackingClass;

    /**
     * Holds the flag that lets the music popup in setProgress show only once.
     */
    private SharedPreferences mPreferences;

    public BasePlayerView(@NonNull Context context)
    {
        super(context);
        init(context, null);
        // Nothing inflates this view, so the views are bound here.
        onFinishInflate();
    }

    public BasePlayerView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        mPreferences = getContext().getSharedPreferences("music_settings", Context.MODE_PRIVATE);

        // Added before onFinishInflate runs, so the id lookups there can find the subclass's
        // views.
        addView(getPlayerLayout());

        // Lower-cased so matching ignores case; the checks run in order, so a class name holding
        // both "feed" and "artist" maps to "newsfeed", and one holding none of the words maps to
        // "profile".
        String trackingClass = getContext().getClass().getName().toLowerCase();

        if (trackingClass.contains("feed"))
        {
            mTrackingClass = "newsfeed";
        } else if (trackingClass.contains("radio"))
        {
            mTrackingClass = "playlist";
        } else if (trackingClass.contains("artist"))
        {
            mTrackingClass = "bio";
        } else
        {
            mTrackingClass = "profile";
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Every id must exist in the player layout; a missing seek bar or button makes the
        // listener registration below throw.
        container = ButterKnife.findById(this, R.id.music_container);
        txtArtist = ButterKnife.findById(this, R.id.txt_artist);
        txtSong = ButterKnife.findById(this, R.id.txt_song);
        btnMore = ButterKnife.findById(this, R.id.btn_more);
        txtProgress = ButterKnife.findById(this, R.id.txt_progress);
        txtDuration = ButterKnife.findById(this, R.id.txt_duration);
        scrubber = ButterKnife.findById(this, R.id.music_scrubber);
        btnPlay = ButterKnife.findById(this, R.id.btn_play);
        btnPause = ButterKnife.findById(this, R.id.btn_pause);
        btnPrev = ButterKnife.findById(this, R.id.btn_prev);
        btnNext = ButterKnife.findById(this, R.id.btn_next);

        scrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                mShouldHandleScrubberUpdates = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The seek bar's max is the value from setDuration, so the position sent is in the
                // same units as setProgress.
                mShouldHandleScrubberUpdates = true;

                if (mListener != null)
                {
                    mListener.seekTo(seekBar.getProgress());
                }
            }
        });

        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        // A click on the view outside its buttons reaches the first branch of onClick.
        setOnClickListener(this);

        // Stays hidden until bind receives a non-null track.
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Resets the time text and thumb to 0 on each attach; on the first attach this works only
        // because progress starts at -1.
        setProgress(0);
    }

    @Override
    public void setEventsListener(@Nullable EventsListener listener)
    {
        mListener = listener;
    }

    public void setTrackListener(TrackListener listener)
    {
        this.mTrackListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        // Handled before the listener check, so this works even with no listener.
        if (v == this)
        {
            Uri uri = CoreApp.from(getContext()).getUriBuilder().setPath("radio").build();
            CoreApp.from(getContext()).open(getContext(), uri);
            return;
        }
        // Without a listener every button, including the more button, does nothing.
        if (mListener == null)
        {
            return;
        }

        if (v == btnMore)
        {
            if (mCurrentTrack != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("artistId", mCurrentTrack.artist_spotify_id);
                bundle.putString("trackId", mCurrentTrack.streaming_uri);
                bundle.putString("trackName", mCurrentTrack.title);
                bundle.putString("artistName", mCurrentTrack.artist_name);
                bundle.putString("trackingClass", mTrackingClass);

                boolean shouldShowPlaylist = "newsfeed".equals(mTrackingClass) || "playlist".equals(mTrackingClass);
                boolean shouldRemovePlaylist = "bio".equals(mTrackingClass);
                // Gives -1 for "bio", 0 for "newsfeed" or "playlist", and 1 for "profile".
                bundle.putInt("createPlaylist", shouldRemovePlaylist ? -1 : (shouldShowPlaylist ? 0 : 1));
                // The dialog widget gets the more button's parent as its container.
                CoreApp.from(getContext()).getWidget(getContext(), Modules.MUSICPLAYER, WidgetFactory.MUSIC_MORE_DIALOG, (ViewGroup)btnMore.getParent(), bundle);
            }
        } else if (!ConnectivityUtils.hasNetworkConnection(getContext()))
        {
            BriterioSnackbar.showInternetSnackBar(this);
        } else if (v == btnPlay)
        {
            // Analytics is recorded before the listener acts, and only while a track is bound.
            trackMusicplayerPlay();
            mListener.onPlay();
        } else if (v == btnPause)
        {
            trackMusicplayerPause();
            mListener.onPause();
        } else if (v == btnPrev)
        {
            trackMusicplayerPrevious();
            mListener.onPrev();
        } else if (v == btnNext)
        {
            trackMusicplayerNext();
            mListener.onNext();
        }
    }

    private void trackMusicplayerPlay()
    {
        // Each tracking helper maps mTrackingClass onto its own enum, with any unmatched value
        // counted as the newsfeed screen.
        BriterioAnalytics.MusicplayerPlayScreenName screenName = null;

        switch (mTrackingClass)
        {
            case "bio":
                screenName = BriterioAnalytics.MusicplayerPlayScreenName.BIO;
                break;
            case "profile":
                screenName = BriterioAnalytics.MusicplayerPlayScreenName.PROFILE;
                break;
            case "playlist":
                screenName = BriterioAnalytics.MusicplayerPlayScreenName.PLAYLIST;
                break;
            case "newsfeed":
            default:
                screenName = BriterioAnalytics.MusicplayerPlayScreenName.NEWSFEED;
                break;
        }

        if (mCurrentTrack != null)
            Analytics.getAnalytics().trackMusicplayerPlay(screenName, mCurrentTrack.artist_name, mCurrentTrack.title);
    }

    private void trackMusicplayerPause()
    {
        BriterioAnalytics.MusicplayerTrackStopScreenName screenName = null;

        switch (mTrackingClass)
        {
            case "bio":
                screenName = BriterioAnalytics.MusicplayerTrackStopScreenName.BIO;
                break;
            case "profile":
                screenName = BriterioAnalytics.MusicplayerTrackStopScreenName.PROFILE;
                break;
            case "playlist":
                screenName = BriterioAnalytics.MusicplayerTrackStopScreenName.PLAYLIST;
                break;
            case "newsfeed":
            default:
                screenName = BriterioAnalytics.MusicplayerTrackStopScreenName.NEWSFEED;
                break;
        }

        // Uses the start timestamp held in a static field of the service, then zeroes it, so a
        // second pause with no new start sends no event.
        if (mCurrentTrack != null && MusicPlayerService.sPlaybackStartedTimestamp > 0)
        {
            // Integer division truncates: a start 90,800 ms ago reports 90 seconds.
            int elapsedTimeInSeconds = (int) ((System.currentTimeMillis() - MusicPlayerService.sPlaybackStartedTimestamp) / 1000);
            Analytics.getAnalytics().trackMusicplayerTrackStop(screenName, mCurrentTrack.artist_name, mCurrentTrack.title, elapsedTimeInSeconds);
            MusicPlayerService.sPlaybackStartedTimestamp = 0;
        }
    }

    private void trackMusicplayerNext()
    {
        BriterioAnalytics.MusicplayerNextScreenName screenName = null;

        switch (mTrackingClass)
        {
            case "bio":
                screenName = BriterioAnalytics.MusicplayerNextScreenName.BIO;
                break;
            case "profile":
                screenName = BriterioAnalytics.MusicplayerNextScreenName.PROFILE;
                break;
            case "playlist":
                screenName = BriterioAnalytics.MusicplayerNextScreenName.PLAYLIST;
                break;
            case "newsfeed":
            default:
                screenName = BriterioAnalytics.MusicplayerNextScreenName.NEWSFEED;
                break;
        }

        if (mCurrentTrack != null)
            Analytics.getAnalytics().trackMusicplayerNext(screenName, mCurrentTrack.artist_name, mCurrentTrack.title);
    }

    private void trackMusicplayerPrevious()
    {
        BriterioAnalytics.MusicplayerPreviousScreenName screenName = null;

        switch (mTrackingClass)
        {
            case "bio":
                screenName = BriterioAnalytics.MusicplayerPreviousScreenName.BIO;
                break;
            case "profile":
                screenName = BriterioAnalytics.MusicplayerPreviousScreenName.PROFILE;
                break;
            case "playlist":
                screenName = BriterioAnalytics.MusicplayerPreviousScreenName.PLAYLIST;
                break;
            case "newsfeed":
            default:
                screenName = BriterioAnalytics.MusicplayerPreviousScreenName.NEWSFEED;
                break;
        }

        if (mCurrentTrack != null)
            Analytics.getAnalytics().trackMusicplayerPrevious(screenName, mCurrentTrack.artist_name, mCurrentTrack.title);
    }

    @Override
    public void bind(@Nullable MusicTrack track)
    {
        // An equal track returns early, leaving the texts and listener untouched; null is never
        // skipped, so repeated nulls reset the view each time.
        if (track != null && track.equals(mCurrentTrack))
        {
            return;
        }

        if (mTrackListener != null)
        {
            mTrackListener.onTrackChanged(track);
        }

        if (track != null)
        {
            // A null artist or title leaves the text from the previous track on screen.
            if (track.artist_name != null)
            {
                txtArtist.setText(track.artist_name);
            }

            if (track.title != null)
            {
                txtSong.setText(track.title);
            }

            setVisibility(VISIBLE);
        } else
        {
            txtArtist.setText("");
            txtSong.setText("");
            // Also clears the elapsed text and thumb, so a later track starts from 00:00.
            setProgress(0);

            setVisibility(GONE);
        }

        // Stored after the listener call, so during onTrackChanged the old track is still current.
        mCurrentTrack = track;
    }

    public void setHasData(boolean hasData)
    {
        // INVISIBLE keeps the container's layout space, unlike GONE.
        container.setVisibility(hasData ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setDuration(int duration)
    {
        if (this.duration == duration)
        {
            return;
        }

        this.duration = duration;
        // The max matches the duration, so thumb positions and the values passed to setProgress
        // share units.
        scrubber.setMax(duration);
        txtDuration.setText(formatProgress(duration));
    }

    @Override
    public void showPlaying(boolean playing)
    {
        if (playing)
        {
            btnPlay.setVisibility(GONE);
            btnPause.setVisibility(VISIBLE);
        } else
        {
            btnPlay.setVisibility(VISIBLE);
            btnPause.setVisibility(GONE);
        }
    }

    @Override
    public void setProgress(int progress)
    {
        // Repeated values return early, so neither the text nor the popup check runs again.
        if (this.progress == progress)
        {
            return;
        }

        txtProgress.setText(formatProgress(progress));
        if (mShouldHandleScrubberUpdates)
        {
            setScrubberProgress(progress);
        }

        /*
         * Once playback passes five seconds, show the music popup a single time to users who are not logged in
         */
        if (progress > 5000)
        {
            if (mPreferences.getBoolean("shouldShowMusicPopup", true))
            {
                // The flag is cleared before the login check, so a logged-in user also uses up the
                // single chance.
                mPreferences.edit().putBoolean("shouldShowMusicPopup", false).apply();

                IModule module = CoreApp.from(getContext()).getModuleFeature(Modules.MUSICPLAYER, IModule.class);
                // A null result counts as not logged in, so the popup is shown.
                Boolean isLoggedIn = (Boolean)module.getData(getContext(), "musicloginstatus");
                if (!(isLoggedIn != null && isLoggedIn))
                {
                    Bundle bundle = new Bundle();
                    if (mCurrentTrack != null)
                    {
                        bundle.putString("trackId", mCurrentTrack.streaming_uri);
                    }

                    CoreApp.from(getContext()).getWidget(getContext(), Modules.MUSICPLAYER, WidgetFactory.MUSIC_POPUP, null, bundle);
                }
            }
        }

        // Stored only after the popup check, so the equality check above sees the previous value.
        this.progress = progress;
    }

    private void setScrubberProgress(int progress)
    {
        scrubber.setProgress(progress);
    }

    private String formatProgress(int progress)
    {
        // Example: 125300 gives 125 seconds, 5 left over and 2 minutes, so "02:05"; minutes are
        // not capped, so 3725000 gives "62:05".
        int seconds = progress / 1000;
        int secondsFraction = seconds % 60;
        int minutes = (seconds - secondsFraction) / 60;

        return String.format("%02d", minutes) + ":" + String.format("%02d", secondsFraction);
    }

}
