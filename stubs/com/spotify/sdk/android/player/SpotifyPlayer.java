/*
 * Spotify.getPlayer posts onInitialized and then login() to the main thread, so connection
 * callbacks added inside onInitialized still receive the login result. Each playback change
 * notifies the notification callbacks and then completes the operation callback.
 */
package com.spotify.sdk.android.player;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import kaaes.spotify.webapi.android.SpotifyBackend;

/**
 * Part of the stand-in for the Spotify playback SDK (a device player, not served by any registry).
 * It plays nothing: it keeps the uri, whether it plays and the position by the clock. Its login
 * succeeds only for a token of a premium account, as playback needs one.
 */
public class SpotifyPlayer implements Player
{
    public interface InitializationObserver
    {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable throwable);
    }

    private final String mAccessToken;
    private final List<ConnectionStateCallback> mConnectionCallbacks = new ArrayList<>();
    private final List<NotificationCallback> mNotificationCallbacks = new ArrayList<>();
    private boolean mLoggedIn;
    private String mUri;
    private boolean mPlaying;
    private long mPositionMs;
    private long mStartedAt;

    SpotifyPlayer(Config config)
    {
        mAccessToken = config.accessToken;
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback)
    {
        mConnectionCallbacks.add(callback);
    }

    public void addNotificationCallback(NotificationCallback callback)
    {
        mNotificationCallbacks.add(callback);
    }

    void login()
    {
        mLoggedIn = SpotifyBackend.isPremium(mAccessToken);
        for (ConnectionStateCallback callback : new ArrayList<>(mConnectionCallbacks))
        {
            if (mLoggedIn)
            {
                callback.onLoggedIn();
            }
            else
            {
                callback.onLoginFailed(SpotifyBackend.isValid(mAccessToken) ? Error.kSpErrorNeedsPremium : Error.kSpErrorFailed);
            }
        }
    }

    public String getUri()
    {
        return mUri;
    }

    @Override
    public void playUri(OperationCallback callback, String uri, int index, int positionMs)
    {
        // Unlike the real SDK, where index picks the track within the given uri's context, this
        // stub ignores index and keeps only the uri.
        mUri = uri;
        mPositionMs = positionMs;
        mStartedAt = SystemClock.elapsedRealtime();
        mPlaying = true;
        notifyEvent(PlayerEvent.kSpPlaybackNotifyTrackChanged);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
        done(callback, Error.kSpErrorOk);
    }

    @Override
    public void pause(OperationCallback callback)
    {
        if (mPlaying)
        {
            mPositionMs = getPlaybackState().positionMs;
            mPlaying = false;
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPause);
        }
        done(callback, Error.kSpErrorOk);
    }

    @Override
    public void resume(OperationCallback callback)
    {
        if (mUri != null && !mPlaying)
        {
            mStartedAt = SystemClock.elapsedRealtime();
            mPlaying = true;
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
        }
        done(callback, Error.kSpErrorOk);
    }

    @Override
    public void seekToPosition(OperationCallback callback, int positionMs)
    {
        mPositionMs = positionMs;
        mStartedAt = SystemClock.elapsedRealtime();
        done(callback, Error.kSpErrorOk);
    }

    @Override
    public PlaybackState getPlaybackState()
    {
        long position = mPositionMs + (mPlaying ? SystemClock.elapsedRealtime() - mStartedAt : 0);
        return new PlaybackState(mPlaying, position);
    }

    @Override
    public boolean logout()
    {
        mPlaying = false;
        mLoggedIn = false;
        for (ConnectionStateCallback callback : new ArrayList<>(mConnectionCallbacks))
        {
            callback.onLoggedOut();
        }
        return true;
    }

    public boolean isLoggedIn()
    {
        return mLoggedIn;
    }

    @Override
    public void destroy()
    {
        mPlaying = false;
        mConnectionCallbacks.clear();
        mNotificationCallbacks.clear();
    }

    private void notifyEvent(PlayerEvent event)
    {
        for (NotificationCallback callback : new ArrayList<>(mNotificationCallbacks))
        {
            callback.onPlaybackEvent(event);
        }
    }

    private static void done(OperationCallback callback, Error error)
    {
        if (callback == null)
        {
            return;
        }
        if (error == Error.kSpErrorOk)
        {
            callback.onSuccess();
        }
        else
        {
            callback.onError(error);
        }
    }
}
