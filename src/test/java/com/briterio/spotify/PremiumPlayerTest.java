/*
 * Checks which player the music service picks after a Spotify login. A premium account plays
 * through the Spotify SDK player, while a free account, or a player login that fails, plays
 * previews instead. Each test builds a fresh service harness and track list, then logs in by
 * setting the fake backend's product and running the login screen. It then sends commands to the
 * service and reads both the delivered state and the private player field.
 */
package com.briterio.spotify;

import android.media.AudioManager;

import com.briterio.AppTestCase;
import com.briterio.MusicServiceHarness;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.impl.PreviewMusicPlayerImpl;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.StreamState;
import com.briterio.spotify.presenter.player.SpotifyMusicPlayerImpl;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.player.SpotifyPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import kaaes.spotify.webapi.android.SpotifyBackend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumPlayerTest extends AppTestCase
{
    private MusicServiceHarness mService;
    private MusicTrack[] mTracks;

    @Before
    public void startApp()
    {
        mService = new MusicServiceHarness();
        mTracks = MusicServiceHarness.tracks();
    }

    private void logIn(String product)
    {
        SpotifyBackend.grantToken(AuthenticationClient.ACCOUNT);
        SpotifyBackend.setProduct(AuthenticationClient.ACCOUNT, product);
        Robolectric.buildActivity(SpotifyLoginActivity.class).setup();
        idle();
    }

    /**
     * Reads the service's private player field by reflection, so a test can see which
     * implementation is active after a command.
     */
    private Object player() throws Exception
    {
        return MusicServiceHarness.field(mService.service(), "mMusicPlayer");
    }

    @Test
    public void premiumAccountPlaysThroughTheSpotifyPlayer() throws Exception
    {
        logIn("premium");
        MusicPlayerCommands.play(mService.app, mTracks, "test", 1);
        mService.deliver();
        assertTrue(player() instanceof SpotifyMusicPlayerImpl);
        SpotifyPlayer sdk = (SpotifyPlayer) MusicServiceHarness.field(player(), "mPlayer");
        assertEquals("spotify:track:t1", sdk.getUri());
        assertTrue(sdk.isLoggedIn());
        assertEquals(StreamState.Playing, mService.last().getState());
        // This is the full track length, compared with the 30000 ms that a preview reports.
        assertEquals(200000, mService.last().getTrack().duration);

        // Advancing the main looper by five seconds moves the reported position to 5, so positions
        // are given in seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, mService.last().getCurrentPosition());

        AudioManager.OnAudioFocusChangeListener focus = shadowOf(mService.app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // Ducking is sent first, then a transient loss; the SDK player is paused after both, and
        // regaining focus resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(sdk.getPlaybackState().isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(sdk.getPlaybackState().isPlaying);

        MusicPlayerCommands.pause(mService.app);
        mService.deliver();
        assertEquals(StreamState.Paused, mService.last().getState());
        assertFalse(sdk.getPlaybackState().isPlaying);

        // The seek is given in milliseconds: 60000 ms reads back as position 60 once play resumes.
        MusicPlayerCommands.seekTo(mService.app, 60000);
        // Null tracks with index -1 ask the service to resume, and the position read afterwards
        // shows that the seek was kept.
        MusicPlayerCommands.play(mService.app, null, null, -1);
        mService.deliver();
        assertEquals(StreamState.Playing, mService.last().getState());
        assertEquals(60, mService.last().getCurrentPosition());
        assertTrue(sdk.getPlaybackState().isPlaying);

        MusicPlayerCommands.logoutSpotify(mService.app);
        mService.deliver();
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void failedPlayerLoginFallsBackToPreviewForGood() throws Exception
    {
        logIn("premium");
        // The token was granted as premium, but the product turns free before play, so the player
        // login fails and the service falls back to the preview player.
        SpotifyBackend.setProduct(AuthenticationClient.ACCOUNT, "free");
        MusicPlayerCommands.play(mService.app, mTracks, "test", 0);
        mService.deliver();
        assertTrue(player() instanceof PreviewMusicPlayerImpl);

        // Restoring premium and sending more commands still leaves the preview player in place.
        SpotifyBackend.setProduct(AuthenticationClient.ACCOUNT, "premium");
        MusicPlayerCommands.pause(mService.app);
        MusicPlayerCommands.broadcastState(mService.app);
        mService.deliver();
        assertTrue(player() instanceof PreviewMusicPlayerImpl);
    }

    @Test
    public void loggedInWithoutPremiumPlaysThePreview() throws Exception
    {
        logIn("free");
        MusicPlayerCommands.play(mService.app, mTracks, "test", 0);
        mService.deliver();
        assertTrue(player() instanceof PreviewMusicPlayerImpl);
        assertEquals(30000, mService.last().getTrack().duration);
    }
}
