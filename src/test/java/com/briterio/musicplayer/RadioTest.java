/*
 * Drives the radio screen end to end under Robolectric. The feed screen opens the "audioradio"
 * path, the intent it starts builds the radio activity, and a service harness delivers the
 * player's state broadcasts to it. The test checks the title and the playlist rows, then taps a
 * row and confirms that the service plays that track and that the row is highlighted. It ends by
 * leaving through the home button and checking that an unknown path is refused.
 */
package com.briterio.musicplayer;

import android.view.View;
import android.widget.ListView;

import com.briterio.AppTestCase;
import com.briterio.MusicServiceHarness;
import com.briterio.base.CoreApp;
import com.briterio.feed.view.FeedActivity;
import com.briterio.musicplayer.player.service.StreamState;
import com.briterio.musicplayer.view.radio.MusicRadioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadioTest extends AppTestCase
{
    @Test
    public void radioListsPlaylistPlaysTappedRowAndHighlightsIt()
    {
        // The shadow media player can only prepare a source that has media info registered; this
        // gives the preview URL a 30000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://p.scdn.co/mp3-preview/6fEaThErS0000000000003"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MusicServiceHarness service = new MusicServiceHarness();
        FeedActivity home = Robolectric.buildActivity(FeedActivity.class).setup().get();
        assertTrue(CoreApp.from(home).open(home, CoreApp.from(home).getUriBuilder().setPath("audioradio").build()));
        MusicRadioActivity radio = Robolectric.buildActivity(MusicRadioActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        service.deliver();

        assertEquals("Festival radio", radio.getTitle().toString());
        ListView playlist = radio.findViewById(R.id.playlist);
        // Measuring and laying out creates the row views; without this, getChildAt has no rows to
        // return.
        playlist.measure(0, 0);
        playlist.layout(0, 0, 480, 2000);
        // Three rows give six texts, a title and an artist for each row, so position 1 is the
        // "Feathers" row.
        assertEquals(3, playlist.getCount());
        List<String> rows = texts(playlist);
        assertEquals(List.of("Aurora Road", "Northern Lights", "Feathers", "The Velvet Owls", "Sunday Sun", "Mira Sol"), rows.subList(0, 6));

        View second = playlist.getChildAt(1);
        playlist.performItemClick(second, 1, 1);
        service.deliver();
        assertEquals(StreamState.Playing, service.last().getState());
        assertEquals("Feathers", service.last().getTrack().title);
        assertEquals("radio", service.last().getDataId());
        // The list is laid out again so the row views reflect the state delivered after the tap.
        playlist.layout(0, 0, 480, 2000);
        assertTrue(playlist.getChildAt(1).isActivated());
        assertFalse(playlist.getChildAt(0).isActivated());

        shadowOf(radio).clickMenuItem(android.R.id.home);
        assertTrue(radio.isFinishing());
        assertFalse(CoreApp.from(home).open(home, CoreApp.from(home).getUriBuilder().setPath("nowhere").build()));
    }
}
