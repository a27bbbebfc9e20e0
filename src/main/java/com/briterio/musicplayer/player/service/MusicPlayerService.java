/*
 * Runs as a started Android service that holds a queue of music tracks and drives a MusicPlayer
 * through play, pause, seek, next, previous, stop and kill commands that arrive as intents.
 * onStartCommand routes each action to a handler that updates shared state (the queue array, its
 * id, the current index and the playing, paused and was-playing flags), calls the player and
 * reports state through MusicPlayerEvents. The player is chosen lazily: a premium player when the
 * module reports a logged-in premium user, otherwise a preview player. The player calls back
 * through MusicPlayerImplEvents to start and stop a 250 ms progress loop and to advance on
 * completion. Audio focus and a becoming-noisy receiver are requested on play and released on
 * pause, stop or completion.
 */
package com.briterio.musicplayer.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import co.novemberfive.android.serviceprovider.core.ServiceProvider;
import co.novemberfive.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.Modules;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.MusicPlayerFactory;
import com.briterio.musicplayer.MusicPlayerFactoryInterface;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.musicplayer.player.impl.PreviewMusicPlayerImpl;
import com.briterio.musicplayer.view.MusicPlayerNotification;
import com.squareup.picasso.Picasso;

/**
 * Serves as both the player's event listener and the audio focus listener, so every callback works
 * on the same fields without locking; mHandler is created in onCreate, so the runnables posted to
 * it run on the service's main thread.
 */
public class MusicPlayerService extends Service
        implements MusicPlayerImplEvents, AudioManager.OnAudioFocusChangeListener
{
    private Handler mHandler;
    /**
     * Null until the first play, next or prev intent brings tracks; an index into it is valid only
     * after the bounds checks used below.
     */
    private MusicTrack[] mData;
    /**
     * Identifies the current queue; compared with TextUtils.equals, so a new array with the same
     * id does not replace the queue in the play, next and prev handlers.
     */
    private String mDataId;
    private int mCurrentTrackIndex = 0;
    private int mCurrentTrackProgress = 0;
    private int mCurrentTrackDuration = 0;
    /**
     * Set by onPrev and onNext to carry "keep playing" across a track change; cleared by onPlay
     * and onPause.
     */
    private boolean mWasPlaying = false;
    private boolean mPlaying = false;
    private boolean mPaused = false;
    /**
     * Becomes false in onPlaybackDenied, and nothing in this class sets it back, so premium
     * creation is not retried for this service instance.
     */
    private boolean mPremiumPlayerCreationAllowed = true;
    private MusicPlayer mMusicPlayer;
    private MusicPlayerNotification mNotification;

    /**
     * Start time of the current timed playback in milliseconds, 0 meaning nothing is being timed;
     * set in onPlay and reset to 0 by every trackTrackStop call.
     */
    public static long sPlaybackStartedTimestamp = 0;
    /**
     * Both counters add up the last known progress, in milliseconds, of each track left through
     * selectTrackWithIndex.
     */
    private int mTrackingPlayerProgress = 0;
    private int mTrackingOverallProgress = 0;

    private Runnable mProgressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // If sendPlaybackStateEvent throws IllegalStateException, postDelayed is never
            // reached, so the loop ends quietly instead of rescheduling.
            try {
                sendPlaybackStateEvent();
                mHandler.postDelayed(this, 250);            // update four times a second, so UI doesn't seem stale
            } catch (IllegalStateException ex) {
            }
        }
    };

    private Runnable mPlayTrackRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            onPlay();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; clients control the service only through start intents.
        return null;
    }

    private AudioFocusRequest mAudioFocusRequest;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mNotification = new MusicPlayerNotification(this);

        // Runs before mHandler exists; with no queue the switch only resets the index fields, and
        // sendPlaybackStateEvent reports nothing while mDataId is null.
        checkMusicPlayerImpl();

        mHandler = new Handler();
        onBroadcastIntent();        // init service states and events from last state
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    @Nullable
    private MusicPlayer newPremiumPlayer()
    {
        IModule musicPlayerModule = CoreApp.from(this).getModuleFeature(Modules.MUSICPLAYER, IModule.class);
        // Both flags must be Boolean TRUE; a null or false value from the module yields no premium
        // player.
        Boolean loginStatus = (Boolean) musicPlayerModule.getData(this, "musicloginstatus");
        Boolean musicPremiumStatus = (Boolean) musicPlayerModule.getData(this, "musicpremiumstatus");
        if (loginStatus != null && loginStatus && musicPremiumStatus != null && musicPremiumStatus) {
            MusicPlayerFactoryInterface musicPlayerFactory = CoreApp.from(this).getModuleFeature(Modules.MUSICPLAYER, MusicPlayerFactory.class);
            if (musicPlayerFactory != null) {
                // A missing factory also yields null, which makes checkMusicPlayerImpl fall back
                // to or keep the preview player.
                return musicPlayerFactory.getMusicPlayer(this);
            }
        }
        return null;
    }

    private boolean isPremiumPlayer(@Nullable MusicPlayer musicPlayer)
    {
        // Every caller passes mMusicPlayer, so the result is whether the active player is anything
        // other than the preview player.
        if (musicPlayer == null) return false;

        // we assume, that the music player is not the preview player
        return !(mMusicPlayer instanceof PreviewMusicPlayerImpl);
    }

    /**
     * Check if we can change the music player.
     */
    private void checkMusicPlayerImpl()
    {
        // A premium player is kept once installed; a preview player is not swapped out while
        // playing, so a running track is not cut off.
        if (mMusicPlayer != null && isPremiumPlayer(mMusicPlayer)) return;                  // premium player set right now
        if (mPlaying && !isPremiumPlayer(mMusicPlayer)) return;
        if (!mPremiumPlayerCreationAllowed) return;                                         // playback was denied before

        MusicPlayer premiumPlayer = newPremiumPlayer();
        // The preview player is only a fallback when no player exists yet, e.g. the first call
        // from onCreate for a logged-out user; if a preview already exists and no premium is
        // available, nothing changes.
        if (premiumPlayer == null && mMusicPlayer == null) premiumPlayer = new PreviewMusicPlayerImpl();
        if (premiumPlayer == null) return;

        switchMusicPlayer(premiumPlayer);
    }

    private void switchMusicPlayer(@Nullable MusicPlayer musicPlayer)                 // switch premium or preview music player
    {
        if (musicPlayer == null) return;

        // Switching to a player of the same class is a no-op, so a working player is not destroyed
        // and recreated.
        if (mMusicPlayer != null && musicPlayer.getClass().equals(mMusicPlayer.getClass())) return;

        if (mMusicPlayer != null) {
            // The listener is detached before destroy so events raised during teardown do not
            // reach this service.
            mMusicPlayer.setEventListener(null);
            mMusicPlayer.destroy();
        }

        mMusicPlayer = musicPlayer;
        // The listener is set before create so events raised during creation are received.
        mMusicPlayer.setEventListener(this);
        mMusicPlayer.create(this);

        // Reselecting the current index on the new player refreshes the duration from it and
        // reports the state.
        selectTrackWithIndex(mCurrentTrackIndex);
        sendPlaybackStateEvent();

        onPlayerChanged();
    }

    private void onPlayerChanged()
    {
        // nothing to do now
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId)
    {
        // A null intent is what a sticky restart delivers, so it falls through to the default
        // handling.
        if (intent == null) return super.onStartCommand(null, flags, startId);

        String action = intent.getAction();

        if (MusicPlayerCommands.ACTION_PLAY.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PLAY");
            logData(intent);
            logDataId(intent);
            logTrackIndex(intent);

            onPlayIntent(MusicPlayerCommands.getData(intent),
                    MusicPlayerCommands.getDataId(intent),
                    MusicPlayerCommands.getTrackIndex(intent));
            // Command actions return START_STICKY so the system recreates the service if it is
            // killed; the kill and logout actions return START_NOT_STICKY.
            return START_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_SEEK.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_SEEK");
            onSeekIntent(MusicPlayerCommands.getSeekData(intent));
            return START_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_PAUSE.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PAUSE");

            onPauseIntent();
            return START_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_NEXT.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_NEXT");
            logData(intent);
            logDataId(intent);

            onNextIntent(MusicPlayerCommands.getData(intent),
                    MusicPlayerCommands.getDataId(intent));
            return START_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_PREV.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PREV");
            logData(intent);
            logDataId(intent);

            onPrevIntent(MusicPlayerCommands.getData(intent),
                    MusicPlayerCommands.getDataId(intent));
            return START_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_STOP.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_STOP");

            onStopIntent();
            return START_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_BROADCAST.equals(action)) {
            // The player choice is rechecked first, so a premium player can replace the preview
            // one when the login state allows it and nothing is playing.
            checkMusicPlayerImpl();
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_BROADCAST");

            onBroadcastIntent();
            return START_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_UPDATEDATA.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_UPDATEDATA");
            logData(intent);
            logDataId(intent);
            onUpdateDataIntent(MusicPlayerCommands.getData(intent),
                    MusicPlayerCommands.getDataId(intent));
            return START_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_KILL.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_KILL");

            onKillIntent();
            return START_NOT_STICKY;
        }
        else if (MusicPlayerCommands.ACTION_LOGOUT_SPOTIFY.equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_LOGOUT_SPOTIFY");

            onLogoutIntent();
            return START_NOT_STICKY;
        }
        // else: just ignore intent
        return super.onStartCommand(intent, flags, startId);
    }

    private void onLogoutIntent()
    {
        // Passes the logout action to the active player, which decides what it means.
        mMusicPlayer.handleSpecialEvent(MusicPlayerCommands.ACTION_LOGOUT_SPOTIFY);
    }

    private void onSeekIntent(int seekPosition)
    {
        // The position goes straight to the player without a range check here.
        mMusicPlayer.seekTo(seekPosition);
    }

    private void logData(Intent intent) {
        ServiceProvider.get(LoggingService.class).log(this, MusicPlayerCommands.getData(intent));
    }

    private void logDataId(Intent intent) {
        ServiceProvider.get(LoggingService.class).log(this, MusicPlayerCommands.getDataId(intent));
    }

    private void logTrackIndex(Intent intent) {
        ServiceProvider.get(LoggingService.class).log(this, "index:" + MusicPlayerCommands.getTrackIndex(intent));
    }

    private void sendPlaybackStateEvent()
    {
        // Playing wins over paused; when neither flag is set the state is None.
        final StreamState streamState = mPlaying ? StreamState.Playing : (mPaused ? StreamState.Paused : StreamState.None);
        // The index is bounds-checked against the array, so a stale index after a queue change
        // yields no track instead of an exception.
        final MusicTrack currentTrack = (mData != null && mData.length > mCurrentTrackIndex && mCurrentTrackIndex >= 0 ? mData[mCurrentTrackIndex] : null);
        // Writes the player's duration into the shared track object, so the track sent below
        // carries the current player's value.
        if (currentTrack != null) currentTrack.duration = mMusicPlayer.getDuration(currentTrack);

        // Nothing is reported until a queue id exists.
        if (mDataId != null) {
            // The state and track were captured as finals above, so the callback reports the
            // snapshot taken at call time even if the fields change before progress arrives.
            mMusicPlayer.getProgress(new MusicPlayer.OnProgressUpdate()
            {
                @Override
                public void onProgressUpdate(int progress)
                {
                    mCurrentTrackProgress = progress;
                    // Integer division truncates; 12750 ms is reported as 12 s.
                    int progressInSeconds = progress / 1000;

                    MusicPlayerEvents.sendPlayerState(MusicPlayerService.this,
                            mDataId, streamState, progressInSeconds, currentTrack);
                }
            });
        }
    }

    private void onPlayIntent(@Nullable MusicTrack[] musicTracks, @Nullable String dataId, int index)
    {
        // A new queue is taken only when tracks are supplied and the id differs; the flags are
        // cleared so onPlay starts the selected track instead of resuming.
        if (musicTracks != null && !TextUtils.equals(mDataId, dataId))                  // update id and tracks, if changed
        {
            mData = musicTracks;
            onDataIdChanged();
            mDataId = dataId;
            mPlaying = false;
            mPaused = false;
            selectTrackWithIndex(index);
            sendPlaybackStateEvent();
        }

        // An index of -1 keeps the current track; e.g. on track 3 a play intent with index 3 skips
        // reselection and onPlay resumes if paused.
        if (index != -1)                                        // intent specified a track index, just start this
        {
            if (mCurrentTrackIndex != index) selectTrackWithIndex(index);
        }
        else announceTrack();       // let everyone know which track is playing

        // start playback
        onPlay();
    }

    private void onPauseIntent()
    {
        onPause(); // will pause player
    }

    private void onNextIntent(@Nullable MusicTrack[] audioTracks, @Nullable String dataId)
    {
        // Same replacement rule as onPlayIntent, but no track is selected here; onNext steps from
        // the old index within the new array and clamps it.
        if (audioTracks != null && !TextUtils.equals(mDataId, dataId))                  // update id and tracks, if changed
        {
            mData = audioTracks;
            onDataIdChanged();
            mDataId = dataId;
            mPlaying = false;
            mPaused = false;
        }

        onNext();
        sendPlaybackStateEvent();
    }

    private void onPrevIntent(@Nullable MusicTrack[] audioTracks, @Nullable String dataId)
    {
        // Same replacement rule as onNextIntent; onPrev then steps back from the old index.
        if (audioTracks != null && !TextUtils.equals(mDataId, dataId))                  // update id and tracks, if changed
        {
            mData = audioTracks;
            onDataIdChanged();
            mDataId = dataId;
            mPlaying = false;
            mPaused = false;
        }

        onPrev();
        sendPlaybackStateEvent();
    }

    private void onStopIntent()
    {
        // Timing is closed first so the stop event covers playback up to this point.
        trackTrackStop();
        mMusicPlayer.destroy();
        sendPlaybackStateEvent();
    }

    private void onKillIntent()
    {
        mMusicPlayer.destroy();
        // State is sent while the queue id is still set, so listeners get a last report before the
        // queue is cleared.
        sendPlaybackStateEvent();
        mData = null;
        mDataId = null;
        mCurrentTrackIndex = 0;
        // stopSelf leads to onDestroy, which also destroys the notification and releases audio
        // focus.
        stopSelf();
    }

    private void onBroadcastIntent()
    {
        sendPlaybackStateEvent();
        announceTrack();
    }

    private void announceTrack()
    {
        // announce track to UI
        sendPlaybackStateEvent();
    }

    private void onUpdateDataIntent(MusicTrack[] newData, String dataId)
    {
        // Updates for another queue id are dropped; a matching id replaces the array even while
        // playing.
        if (!TextUtils.equals(mDataId, dataId)) return; // ignore updates for other data

        mData = newData;

        // reselect the current track only when not playing
        if (!mPlaying) {
            // While playing, the index is kept as is, so the track under it may change at the next
            // selection.
            selectTrackWithIndex(mCurrentTrackIndex);
            sendPlaybackStateEvent();
        }
    }

    @Override
    public void onDestroy()
    {
        // Requires a player, which onCreate always installs through checkMusicPlayerImpl.
        mMusicPlayer.destroy();
        if (mNotification != null) mNotification.destroy();

        releaseAudioFocus();

        super.onDestroy();
    }

    public void onPrev()
    {
        // Captured before the pause below, because the player's onStopPlaying callback clears
        // mPlaying; a skip during playback therefore keeps playing.
        boolean wasPlaying = mWasPlaying || mPlaying;
        checkMusicPlayerImpl();

        trackTrackStop();

        mHandler.removeCallbacks(mPlayTrackRunnable);
        mMusicPlayer.pause();

        // At index 0 the index is clamped to 0, so a playing service restarts the first track.
        selectPrevTrack();

        mWasPlaying = wasPlaying;

        if (mWasPlaying) {
            mPaused = false;
            onPlay();
        } else {
            // Clearing both flags reports None rather than Paused for a skip made while stopped.
            mPlaying = false;
            mPaused = false;
            sendPlaybackStateEvent();
        }
    }

    public void onNext()
    {
        // Captured before the pause for the same reason as in onPrev; the ORed mWasPlaying keeps
        // the intent across quick repeated skips.
        boolean wasPlaying = mWasPlaying || mPlaying;
        checkMusicPlayerImpl();

        trackTrackStop();

        mHandler.removeCallbacks(mPlayTrackRunnable);

        mMusicPlayer.pause();

        // At the last index the index stays, so a playing service restarts the last track.
        selectNextTrack();

        mWasPlaying = wasPlaying;
        if (mWasPlaying) {
            mPaused = false;
            onPlay();
        } else {
            mPlaying = false;
            mPaused = false;
            sendPlaybackStateEvent();
        }
    }

    public void onPlay()
    {
        checkMusicPlayerImpl();

        trackTrackStop();

        mHandler.removeCallbacks(mPlayTrackRunnable);

        mWasPlaying = false;
        // An empty queue returns after closing the timing but leaves the flags untouched.
        if (mData == null || mData.length == 0) return;                  // no tracks in queue, no need to play

        // start playback
        if (mPaused) mMusicPlayer.resume();
        else {
            MusicTrack track = getCurrentTrack();
            if (track == null) {
                mMusicPlayer.pause();
            } else {
                mMusicPlayer.play(track);
                Analytics.getAnalytics().trackMusicplayerTrackStart(BriterioAnalytics.MusicplayerTrackStartScreenName.NEWSFEED, track.artist_name, track.title);
            }
        }
        mPlaying = true;
        mPaused = false;

        // Focus is requested after the play call; losing it later ends playback through
        // onAudioFocusChange.
        requestAudioFocus();

        sendPlaybackStateEvent();

        // trackTrackStop above resets the timestamp, so timing restarts here for the next stop
        // event.
        if (sPlaybackStartedTimestamp <= 0L) {
            sPlaybackStartedTimestamp = System.currentTimeMillis();
        }
    }

    public void onPause()
    {
        trackTrackStop();

        mHandler.removeCallbacks(mPlayTrackRunnable);

        mPaused = true;
        mPlaying = false;
        // Clearing mWasPlaying makes a later next or prev stay stopped.
        mWasPlaying = false;

        mMusicPlayer.pause();

        releaseAudioFocus();

        sendPlaybackStateEvent();
    }

    private void trackTrackStop() {
        MusicTrack musicTrack = getCurrentTrack();
        if (musicTrack != null && sPlaybackStartedTimestamp > 0) {
            // Elapsed milliseconds are truncated to whole seconds; 83400 ms since start is sent as
            // 83.
            int durationInSeconds = (int) ((System.currentTimeMillis() - sPlaybackStartedTimestamp) / 1000);
            Analytics.getAnalytics().trackMusicplayerTrackStop(BriterioAnalytics.MusicplayerTrackStopScreenName.NEWSFEED, musicTrack.artist_name, musicTrack.title, durationInSeconds);
        }
        // Reset even when no event was sent, so one playback span is never reported twice.
        sPlaybackStartedTimestamp = 0;
    }

    private void selectTrackWithIndex(int index)
    {
        if (mData == null || mData.length == 0)
        {
            mCurrentTrackIndex = 0;
            mCurrentTrackProgress = 0;
            mCurrentTrackDuration = 0;
        }
        else {
            // Clamps into the array; with 5 tracks, index 7 becomes 4 and -1 becomes 0.
            mCurrentTrackIndex = Math.max(0, Math.min(mData.length - 1, index));

            // prefetch the cover of the next track
            if (index >= 0 && index + 1 < mData.length) {
                Picasso.with(MusicPlayerService.this).load(mData[index + 1].image_url).fetch();
            }

            // The outgoing track's last known progress is added before it is reset for the new
            // track.
            mTrackingPlayerProgress += mCurrentTrackProgress;
            mTrackingOverallProgress += mCurrentTrackProgress;

            mCurrentTrackProgress = 0;
            // Needs mMusicPlayer to be set whenever the queue is non-empty.
            mCurrentTrackDuration = mMusicPlayer.getDuration(mData[mCurrentTrackIndex]);
            announceTrack();
        }
    }

    private boolean selectPrevTrack()
    {
        int oldTrack = mCurrentTrackIndex;
        selectTrackWithIndex(mCurrentTrackIndex - 1);
        // True only when the index actually moved; at the first track it returns false.
        return oldTrack > mCurrentTrackIndex;
    }

    private boolean selectNextTrack()
    {
        int oldTrack = mCurrentTrackIndex;
        selectTrackWithIndex(mCurrentTrackIndex + 1);
        // True only when the index moved; at the last track it returns false, which
        // onCompletedPlaying uses to stop.
        return oldTrack < mCurrentTrackIndex;
    }

    @Nullable
    private MusicTrack getCurrentTrack() {
        return (mData != null && mCurrentTrackIndex >= 0 && mCurrentTrackIndex < mData.length ? mData[mCurrentTrackIndex] : null);
    }

    @Override
    public void onStartPlaying()
    {
        // Starts the self-rescheduling progress loop while the player reports playback.
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void onStopPlaying()
    {
        mHandler.removeCallbacks(mProgressRunnable);
        // A player-side stop is reported as Paused, so a later onPlay resumes instead of
        // restarting.
        mPaused = true;
        mPlaying = false;
        releaseAudioFocus();
        sendPlaybackStateEvent();
    }

    @Override
    public void onCompletedPlaying()
    {
        mHandler.removeCallbacks(mProgressRunnable);
        // Advances and plays when a next track exists; after the last track both flags are cleared
        // and the state becomes None.
        if (selectNextTrack()) onPlay();
        else {
            mPaused = false;
            mPlaying = false;

            releaseAudioFocus();
            sendPlaybackStateEvent();
        }
    }

    private void onDataIdChanged()
    {
        // nothing to do, now
    }

    @Override
    public void onPlaybackDenied()
    {
        // Blocks later premium creation, then falls back to the preview player if the active one
        // is not already the preview player.
        mPremiumPlayerCreationAllowed = false;
        if (isPremiumPlayer(mMusicPlayer)) switchMusicPlayer(new PreviewMusicPlayerImpl());
    }

    /**
     * Start listening for external changes
     */
    private void requestAudioFocus()
    {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On API 26 and up the focus request is built once and reused until releaseAudioFocus
            // clears it; older versions use the stream-based call.
            if (mAudioFocusRequest == null) {
                mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(this)
                        .setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build())
                        .setWillPauseWhenDucked(false)
                        .build();
            }

            manager.requestAudioFocus(mAudioFocusRequest);
        }
        else {
            manager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered on each request; releaseAudioFocus unregisters it.
        registerReceiver(mNoisyReceiver, intentFilter);
    }

    private void releaseAudioFocus()
    {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mAudioFocusRequest != null)
        {
            manager.abandonAudioFocusRequest(mAudioFocusRequest);
            // Cleared so the next request builds a new focus request object.
            mAudioFocusRequest = null;
        } else manager.abandonAudioFocus(this);

        try {
            // Unregistering fails when the receiver is not registered, e.g. on a pause with no
            // prior play, so the exception is swallowed.
            unregisterReceiver(mNoisyReceiver);
        } catch (Exception ignored) {}
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) return;

        // Short losses only lower the volume, muted at 0.0 or ducked to 0.2, and a regained focus
        // restores 1.0, while a permanent loss runs the stop command.
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                // restore full volume
                mMusicPlayer.setVolume(1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: in our case, stop playback and release media player
                onStopIntent();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: mute, playback is likely to resume
                mMusicPlayer.setVolume(0.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing at an attenuated level
                mMusicPlayer.setVolume(0.2f);
                break;
        }
    }

    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Stop audio on ACTION_AUDIO_BECOMING_NOISY
            if (TextUtils.equals(intent.getAction(), AudioManager.ACTION_AUDIO_BECOMING_NOISY)) onStopIntent();
        }
    };
}
