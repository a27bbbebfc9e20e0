/*
 * Test driver for MusicPlayerService. It creates the service on the first started intent and
 * passes each pending intent to onStartCommand with rising start ids. It records every player
 * state broadcast in order and reads private fields by reflection. track and tracks register
 * 30-second preview media with the MediaPlayer shadow so the service can prepare and play them.
 */
package com.briterio;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.musicplayer.player.service.PlayerState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the music service as Android would: each intent that the app starts it with is delivered
 * as a start command, and its state broadcasts are heard as the app hears them.
 */
public class MusicServiceHarness
{
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in arrival order for the harness's whole life and never cleared, so last() is always
     * the newest state.
     */
    public final List<PlayerState> states = new ArrayList<>();
    private ServiceController<MusicPlayerService> mController;
    /**
     * Start ids count up from 1 across all deliveries.
     */
    private int mStartId = 0;

    public MusicServiceHarness()
    {
        // The receiver is registered in the constructor, so only broadcasts sent after the harness
        // exists are recorded. Create it before issuing commands.
        MusicPlayerEvents.subscribe(app, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                states.add(MusicPlayerEvents.getPlayerState(intent));
            }
        });
    }

    public static MusicTrack track(String id, String title, String artist)
    {
        MusicTrack track = new MusicTrack();
        track.streaming_uri = id;
        track.title = title;
        track.artist_name = artist;
        // The preview URL comes from the id, for example "t0" gives ".../mp3-preview/t0".
        track.preview_url = "https://p.scdn.co/mp3-preview/" + id;
        // The track claims 200000 ms, but the registered media lasts 30000 ms. MusicServiceTest
        // expects the broadcast track to show 30000 once it plays.
        track.duration = 200000;
        // MediaInfo takes a duration of 30000 ms and a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.preview_url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        return track;
    }

    public static MusicTrack[] tracks()
    {
        return new MusicTrack[]{track("t0", "First", "Ann"), track("t1", "Second", "Ben"), track("t2", "Third", "Cat")};
    }

    /**
     * Delivers the intents started since the last call, then lets the main thread run.
     */
    public MusicPlayerService deliver()
    {
        Intent intent;
        // Each call takes one pending intent off the queue, so the loop runs until it is empty.
        // Intents started while a command is handled are delivered in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            if (mController == null)
            {
                // The service is created only once, so every later intent reaches the same
                // instance, as with one running service.
                mController = Robolectric.buildService(MusicPlayerService.class).create();
            }
            mController.get().onStartCommand(intent, 0, ++mStartId);
            // Idling after each command records its broadcasts before the next command is handled.
            AppTestCase.idle();
        }
        // Runs even when nothing was pending, so calling deliver with an empty queue just drains
        // the looper and may return null.
        AppTestCase.idle();
        return service();
    }

    public MusicPlayerService service()
    {
        // Null until the first intent has been delivered.
        return mController == null ? null : mController.get();
    }

    public PlayerState last()
    {
        // Throws IndexOutOfBoundsException if no state has arrived yet.
        return states.get(states.size() - 1);
    }

    public MediaPlayer mediaPlayer() throws Exception
    {
        // Two steps: the service's mMusicPlayer, then that object's mMediaPlayer.
        Object player = field(service(), "mMusicPlayer");
        return (MediaPlayer) field(player, "mMediaPlayer");
    }

    public static Object field(Object owner, String name) throws Exception
    {
        // Walks from the runtime class up to Object, and the first class that declares the name
        // wins, so a subclass field hides a superclass field with the same name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
        {
            try
            {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                // declared higher up
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
