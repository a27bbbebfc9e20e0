/*
 * Plays Spotify tracks through the Spotify Android SDK player behind the app's generic MusicPlayer
 * interface. create builds the SDK player from the client's access token and client id, and
 * registers this object for connection and playback callbacks once initialization finishes. play,
 * pause, resume and seek forward to the SDK with a callback that ignores results. Start, stop and
 * completion go to the optional event listener, and play and resume rebuild the player once if the
 * SDK call throws.
 */
package com.briterio.spotify.presenter.player;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents;
import com.briterio.spotify.model.SpotifyClient;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class SpotifyMusicPlayerImpl implements MusicPlayer, Player.NotificationCallback, ConnectionStateCallback {

    private Context mContext;
    private Player mPlayer;
    private String mCurrentTrack;
    private boolean mWasPlaying;
    private MusicPlayerImplEvents mListener;
    private boolean mPlayerReady = false;
    /**
     * One shared no-op callback for every SDK operation, so neither success nor errors from play,
     * pause, seek or resume are reported anywhere.
     */
    private Player.OperationCallback mEmptyOperationCallback = new Player.OperationCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(com.spotify.sdk.android.player.Error error) {

        }
    };

    @Override
    public void create(@NonNull Context context) {

        mContext = context.getApplicationContext();

        SpotifyClient spotifyClient = SpotifyClient.from(context);
        // Any previous SDK player is destroyed first, so repeated create calls, including the
        // recovery path in play and resume, do not leave two players alive.
        if(mPlayer != null){
            mPlayer.destroy();
            mPlayer = null;
        }
        mPlayerReady = false;
        mPlayer = Spotify.getPlayer(new Config(context, spotifyClient.getAuthenticator().getAccessToken(), spotifyClient.getClientId()), this, new SpotifyPlayer.InitializationObserver() {
            @Override
            public void onInitialized(SpotifyPlayer spotifyPlayer) {
                spotifyPlayer.addConnectionStateCallback(SpotifyMusicPlayerImpl.this);
                spotifyPlayer.addNotificationCallback(SpotifyMusicPlayerImpl.this);
                mPlayerReady = true;
            }

            @Override
            public void onError(Throwable throwable) {
                mPlayerReady = false;
            }
        });
    }

    @Override
    public void destroy() {
        Spotify.destroyPlayer(this);
    }

    @Override
    public int getDuration(@NonNull MusicTrack track){
        return track.duration;
    }


    @Override
    public void play(@NonNull MusicTrack track) {
        // The track is prefixed with "spotify:track:", so a streaming_uri of "abc" plays
        // "spotify:track:abc"; the value is kept for resume's recovery path.
        mCurrentTrack = "spotify:track:" + track.streaming_uri;

        try {
            mPlayer.playUri(mEmptyOperationCallback, mCurrentTrack, 0, 0);
        } catch (Exception e) {
            // On failure the player is rebuilt with the current access token and the same URI is
            // played once more; a second failure is not caught and reaches the caller.
            destroy();
            create(mContext);
            mPlayer.playUri(mEmptyOperationCallback, mCurrentTrack, 0, 0);
        }
        // Listeners hear about the start as soon as the request is sent, not when the SDK confirms
        // playback.
        publishStartPlaying();
    }

    @Override
    public void pause() {
        mPlayer.pause(mEmptyOperationCallback);
        publishStopPlaying();
    }

    @Override
    public void seekTo(int progress){
        mPlayer.seekToPosition(mEmptyOperationCallback, progress);
    }

    @Override
    public void setVolume(float volume) {
        // Volume is emulated by pausing and resuming playback.
        if(volume > 0.9f){
            if(mWasPlaying){
                mPlayer.resume(mEmptyOperationCallback);
                mWasPlaying = false;
            }
        }
        else{
            // Any volume at or below 0.9 pauses playback, and the OR keeps the flag set across
            // repeated lowerings. Playing at 0.5 sets it true and pauses; a later 0.3 sees the
            // paused state but keeps it true; 1.0 then resumes once and clears it.
            mWasPlaying = mWasPlaying || mPlayer.getPlaybackState().isPlaying;
            mPlayer.pause(mEmptyOperationCallback);
        }
    }

    @Override
    public void resume() {
        try {
            mPlayer.resume(mEmptyOperationCallback);
        } catch (Exception e) {
            destroy();
            create(mContext);
            // Recovery restarts the stored track at position 0 rather than where playback stopped.
            mPlayer.playUri(mEmptyOperationCallback, mCurrentTrack, 0, 0);
        }
        publishStartPlaying();
    }

    @Override
    public void getProgress(OnProgressUpdate onProgressUpdate) {

        try {
            // The SDK position in milliseconds is cast to int; on errors such as a missing
            // playback state, the trace is printed and the callback is not invoked.
            int progress = (int) mPlayer.getPlaybackState().positionMs;
            onProgressUpdate.onProgressUpdate(progress);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEventListener(@Nullable MusicPlayerImplEvents listener) {
        mListener = listener;
    }

    @Override
    public void handleSpecialEvent(@NonNull String eventType) {
        if (eventType.equals(MusicPlayerCommands.ACTION_LOGOUT_SPOTIFY)) {
            if (mPlayer != null) {
                // On the logout command, playback is paused with no callback before the SDK logs
                // out; nothing happens if no player exists.
                mPlayer.pause(null);
                mPlayer.logout();
            }
        }
    }

    //region player observers
    @Override
    public void onLoggedIn() {
        Log.e("MusicPlayerImpl", "onLoggedIn");
    }

    @Override
    public void onLoggedOut() {
        Log.e("MusicPlayerImpl", "onLoggedOut");
    }

    @Override
    public void onLoginFailed(com.spotify.sdk.android.player.Error error) {
        if (mListener != null) {
            mListener.onPlaybackDenied();
        }
    }

    @Override
    public void onTemporaryError() {
        Log.e("error", "spotifyError");
    }

    @Override
    public void onConnectionMessage(String message) {
        Log.e("MusicPlayerImpl", "onConnectionMessage " + message);
    }

    @Override
    public void onPlaybackEvent(PlayerEvent event) {
        Log.e("SpotifyMusicPlayer", "Event: " + event.name());
        // Only the track-delivered event counts as completion; every other event is just logged.
        if (event == PlayerEvent.kSpPlaybackNotifyTrackDelivered) {
            publishCompletedPlaying();
        }
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {
        Log.e("MusicPlayerImpl", "onPlaybackError " + error.name());
    }
    //endregion

    //region listener helpers
    private void publishStartPlaying() {
        if (mListener != null) {
            mListener.onStartPlaying();
        }
    }

    private void publishStopPlaying() {
        if (mListener != null) {
            mListener.onStopPlaying();
        }
    }

    private void publishCompletedPlaying() {
        if (mListener != null) {
            mListener.onCompletedPlaying();
        }
    }
    //endregion
}
