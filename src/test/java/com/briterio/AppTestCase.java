/*
 * Base for the Robolectric tests. Before each test it resets static singletons and maps in app and
 * library classes by reflection, zeroes the service's playback timestamp and clears the captured
 * logs. idle runs the main-looper tasks that are due. await polls a condition while moving the
 * looper clock forward. texts gathers the visible text of a view tree depth-first. analytics pulls
 * event lines out of the LoggingService log.
 */
package com.briterio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.musicplayer.view.FeedWidgetView;
import com.briterio.musicplayer.view.radio.MusicRadioActivity;
import com.briterio.spotify.model.SpotifyClient;
import com.spotify.sdk.android.player.Spotify;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kaaes.spotify.webapi.android.SpotifyBackend;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs each test on a new app: the process-wide objects that the app keeps in statics are
 * cleared first, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
    @Before
    public void resetProcess() throws Exception
    {
        clear(SpotifyClient.class, "sSpotifyClient");
        clear(FeedWidgetView.class, "mFeedPlayerPresenter");
        clear(MusicRadioActivity.class, "mFeedPlayerPresenter");
        clear(LocalBroadcastManager.class, "mInstance");
        clear(Picasso.class, "singleton");
        clear(Spotify.class, "sPlayers");
        // The Spotify backend's five static maps are emptied so that tokens, users, playlists and
        // follows from one test never reach the next.
        for (String map : new String[]{"sTokens", "sUsers", "sPlaylists", "sFollowedPlaylists", "sFollowedArtists"})
        {
            clear(SpotifyBackend.class, map);
        }
        MusicPlayerService.sPlaybackStartedTimestamp = 0;
        // Clearing the log means that analytics() sees only events from the current test.
        ShadowLog.clear();
    }

    private static void clear(Class<?> type, String name) throws Exception
    {
        // getDeclaredField looks only at the given class. A wrong name throws NoSuchFieldException
        // and fails the setup of every test.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver reads a static field. An instance field would throw here.
        Object value = field.get(null);
        // A Map is emptied in place, which also works when the field is final and could not be
        // set. Any other value is replaced with null.
        if (value instanceof Map)
        {
            ((Map<?, ?>) value).clear();
        }
        else
        {
            field.set(null, null);
        }
    }

    protected static void idle()
    {
        // Runs the tasks that are due now without moving the looper clock.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Lets the main thread run until the condition holds, as work on background threads ends.
     */
    protected static void await(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // At most 500 rounds, each sleeping 10 ms of real time and idling 10 ms of looper time, so
        // about five seconds of each. The loop stops as soon as the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        // The condition is checked once more after the loop, so a success in the last round still
        // passes.
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The texts that the view shows, in order.
     */
    protected static List<String> texts(View view)
    {
        List<String> texts = new ArrayList<>();
        // isShown needs the view and all its ancestors to be visible, and empty texts are skipped.
        // A view's own text comes before its children's, which are taken in child order.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The analytics events recorded so far, as the logging service wrote them.
     */
    protected static List<String> analytics()
    {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoggingService"))
        {
            // Only messages with the prefix are kept, and the prefix is cut off: "analytics
            // lineup_select_stage: Club" becomes "lineup_select_stage: Club".
            if (item.msg.startsWith("analytics "))
            {
                events.add(item.msg.substring("analytics ".length()));
            }
        }
        return events;
    }
}
