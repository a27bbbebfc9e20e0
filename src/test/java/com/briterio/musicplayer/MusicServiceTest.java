/*
 * Drives MusicPlayerService directly with MusicPlayerCommands intents. It checks the state
 * broadcasts, the MediaPlayer, audio focus, the notification and the media session. Each test
 * makes the harness first, so every broadcast is recorded. Several commands can be queued before
 * one deliver, which hands them over in order.
 */
package com.briterio.musicplayer;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.briterio.AppTestCase;
import com.briterio.MusicServiceHarness;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.impl.PreviewMusicPlayerImpl;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.musicplayer.player.service.StreamState;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicServiceTest extends AppTestCase
{
    @Test
    public void commandsPlayMoveAndPauseTheQueue() throws Exception
    {
        MusicServiceHarness h = new MusicServiceHarness();
        MusicTrack[] tracks = MusicServiceHarness.tracks();

        // Index 1 starts tracks[1], "Second".
        MusicPlayerCommands.play(h.app, tracks, "test", 1);
        MusicPlayerService service = h.deliver();
        assertTrue(MusicServiceHarness.field(service, "mMusicPlayer") instanceof PreviewMusicPlayerImpl);
        assertEquals(StreamState.Playing, h.last().getState());
        assertEquals(tracks[1], h.last().getTrack());
        // The track's 200000 ms has been replaced with the 30000 ms that the preview media
        // reports.
        assertEquals(30000, h.last().getTrack().duration);
        assertTrue(h.mediaPlayer().isPlaying());

        MusicPlayerCommands.next(h.app, tracks, "test");
        // From index 1, the first next goes to 2 and the second stays at 2, because next does not
        // wrap past the last track.
        MusicPlayerCommands.next(h.app, tracks, "test");
        h.deliver();
        assertEquals(tracks[2], h.last().getTrack());
        assertEquals(StreamState.Playing, h.last().getState());

        MusicPlayerCommands.prev(h.app, tracks, "test");
        MusicPlayerCommands.prev(h.app, tracks, "test");
        // From index 2, three previous commands go to 1, then 0, then stay at 0.
        MusicPlayerCommands.prev(h.app, tracks, "test");
        h.deliver();
        assertEquals(tracks[0], h.last().getTrack());

        MusicPlayerCommands.seekTo(h.app, 12000);
        MusicPlayerCommands.broadcastState(h.app);
        h.deliver();
        // A seek to 12000 ms is broadcast as position 12, so the broadcast position is in seconds.
        assertEquals(12, h.last().getCurrentPosition());

        MusicPlayerCommands.pause(h.app);
        h.deliver();
        assertEquals(StreamState.Paused, h.last().getState());
        // Pausing logs a track stop for the current track, First by Ann, with source "newsfeed"
        // even though the commands used "test".
        assertTrue(analytics().toString(), analytics().get(analytics().size() - 1).startsWith("musicplayer_track_stop: newsfeed, Ann, First"));
    }

    @Test
    public void updateForAnotherDataIdIsIgnoredAndKillClearsTheQueue() throws Exception
    {
        MusicServiceHarness h = new MusicServiceHarness();
        MusicTrack[] tracks = MusicServiceHarness.tracks();
        MusicPlayerCommands.play(h.app, tracks, "test", 0);
        h.deliver();

        // Data sent under the id "other" does not match the playing id "test", so the queue and
        // its track stay the same.
        MusicPlayerCommands.updateData(h.app, new MusicTrack[]{MusicServiceHarness.track("x", "Other", "Dan")}, "other");
        MusicPlayerCommands.broadcastState(h.app);
        h.deliver();
        assertEquals(tracks[0], h.last().getTrack());

        // Data sent under the playing id "test" replaces the queue, so the broadcast track becomes
        // "Other".
        MusicPlayerCommands.updateData(h.app, new MusicTrack[]{MusicServiceHarness.track("x", "Other", "Dan")}, "test");
        MusicPlayerCommands.broadcastState(h.app);
        h.deliver();
        assertEquals("Other", h.last().getTrack().title);

        // The kill intent makes the service stop itself and drop both the queue and its id.
        h.app.startService(MusicPlayerCommands.killIntent(h.app));
        MusicPlayerService service = h.deliver();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(MusicServiceHarness.field(service, "mData"));
        assertNull(MusicServiceHarness.field(service, "mDataId"));

        ((ServiceController<?>) MusicServiceHarness.field(h, "mController")).destroy();
        // The service has just been destroyed through the harness's private controller. A playing
        // state broadcast after that must not bring back a foreground notification.
        MusicPlayerEvents.sendPlayerState(h.app, "test", StreamState.Playing, 0, tracks[1]);
        idle();
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void becomingNoisyAndLostAudioFocusStopPlayback() throws Exception
    {
        MusicServiceHarness h = new MusicServiceHarness();
        MusicPlayerCommands.play(h.app, MusicServiceHarness.tracks(), "test", 0);
        h.deliver();
        AudioManager audio = h.app.getSystemService(AudioManager.class);
        // Starting playback requests audio focus with AUDIOFOCUS_GAIN.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);

        // The becoming-noisy broadcast pauses playback.
        h.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(StreamState.Paused, h.last().getState());

        // Play with null tracks, a null id and index -1 resumes the current queue.
        MusicPlayerCommands.play(h.app, null, null, -1);
        h.deliver();
        assertEquals(StreamState.Playing, h.last().getState());
        // Calls the registered focus listener directly with a permanent loss, which pauses
        // playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertEquals(StreamState.Paused, h.last().getState());
    }

    @Test
    public void notificationShowsTrackAndSendsCommands() throws Exception
    {
        MusicServiceHarness h = new MusicServiceHarness();
        MusicTrack[] tracks = MusicServiceHarness.tracks();
        MusicPlayerCommands.play(h.app, tracks, "test", 1);
        MusicPlayerService service = h.deliver();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification uses the "media" channel and shows the track's title and artist.
        assertEquals("media", notification.getChannelId());
        assertEquals("Second", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ben", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notification.actions.length);
        // While playing, the actions are previous, pause and next, each sending the matching
        // command action.
        String[] actions = {MusicPlayerCommands.ACTION_PREV, MusicPlayerCommands.ACTION_PAUSE, MusicPlayerCommands.ACTION_NEXT};
        String[] labels = {"Previous", "Pause", "Next"};
        for (int i = 0; i < 3; i++)
        {
            assertEquals(labels[i], notification.actions[i].title.toString());
            assertEquals(actions[i], shadowOf(notification.actions[i].actionIntent).getSavedIntent().getAction());
        }
        // Dismissing the notification sends the kill command.
        assertEquals(MusicPlayerCommands.ACTION_KILL, shadowOf(notification.deleteIntent).getSavedIntent().getAction());

        Object notifier = MusicServiceHarness.field(service, "mNotification");
        MediaSessionCompat session = (MediaSessionCompat) MusicServiceHarness.field(notifier, "mMediaSession");
        // The session's playback state follows the service, going from playing to paused.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getController().getPlaybackState().getState());
        MusicPlayerCommands.pause(h.app);
        h.deliver();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getController().getPlaybackState().getState());
        // The session callback is read from the private mImpl and mCallback fields.
        MediaSessionCompat.Callback callback = (MediaSessionCompat.Callback) MusicServiceHarness.field(MusicServiceHarness.field(session, "mImpl"), "mCallback");
        callback.onPause();
        callback.onSkipToNext();
        callback.onSkipToPrevious();
        callback.onPlay();
        callback.onStop();
        // No deliver follows the callbacks, so their five service intents stay queued in call
        // order and are taken off one by one below.
        String[] sent = {MusicPlayerCommands.ACTION_PAUSE, MusicPlayerCommands.ACTION_NEXT, MusicPlayerCommands.ACTION_PREV, MusicPlayerCommands.ACTION_PLAY, MusicPlayerCommands.ACTION_STOP};
        for (String action : sent)
        {
            Intent intent = shadowOf(h.app).getNextStartedService();
            // A missing intent is compared as a null action, so the test fails with an assertion
            // instead of a NullPointerException.
            assertEquals(action, intent == null ? null : intent.getAction());
        }
    }
}
