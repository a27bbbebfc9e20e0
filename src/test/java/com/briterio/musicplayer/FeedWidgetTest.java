/*
 * Tests the feed screen's music widget against a service run by the harness. It covers the play,
 * pause, next and previous buttons, the progress display, a login invitation shown only once,
 * offline handling, opening the radio, the more menu, and a PlayerView wired by hand to a
 * FeedMusicPlayerServicePresenter. Each click only starts a service intent, so the tests call
 * deliver before they check the result.
 */
package com.briterio.musicplayer;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briterio.AppTestCase;
import com.briterio.MusicServiceHarness;
import com.briterio.feed.view.FeedActivity;
import com.briterio.musicplayer.player.presenters.FeedMusicPlayerServicePresenter;
import com.briterio.musicplayer.player.service.StreamState;
import com.briterio.musicplayer.view.BasePlayerView;
import com.briterio.musicplayer.view.PlayerView;
import com.briterio.musicplayer.view.radio.MusicRadioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class FeedWidgetTest extends AppTestCase
{
    private FeedActivity mActivity;
    private MusicServiceHarness mService;

    private BasePlayerView start()
    {
        for (String id : new String[]{"6aUrOrArOaD00000000001", "6fEaThErS0000000000003", "6sUnDaYsUn000000000004"})
        {
            // Registers three preview URLs with the MediaPlayer shadow as 30000 ms media so the
            // service can prepare them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://p.scdn.co/mp3-preview/" + id), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        // The harness is made before the activity, so it hears the states sent while the activity
        // starts.
        mService = new MusicServiceHarness();
        mActivity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // Hands the service the intents that the activity started, so the widget shows its first
        // track.
        mService.deliver();
        return mActivity.findViewById(R.id.player);
    }

    private String text(int id)
    {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void playShowsProgressNextChangesTrackAndInvitesToLoginOnce()
    {
        start();
        assertEquals("Aurora Road", text(R.id.txt_song));
        // "00:30" comes from the 30000 ms preview media.
        assertEquals("00:30", text(R.id.txt_duration));

        mActivity.findViewById(R.id.btn_play).performClick();
        mService.deliver();
        assertEquals(StreamState.Playing, mService.last().getState());
        assertTrue(mActivity.findViewById(R.id.btn_pause).isShown());
        assertFalse(mActivity.findViewById(R.id.btn_play).isShown());
        // The event reads source, artist, title.
        assertTrue(analytics().contains("musicplayer_play: newsfeed, Northern Lights, Aurora Road"));

        // Six seconds of looper time move the progress to "00:06", and by then the login
        // invitation is showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("00:06", text(R.id.txt_progress));
        AlertDialog invitation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(invitation.isShowing());
        assertEquals("Log in", invitation.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        invitation.dismiss();

        // After next, six more seconds pass, but the latest dialog is still the dismissed
        // invitation, so it is shown only once.
        mActivity.findViewById(R.id.btn_next).performClick();
        mService.deliver();
        assertEquals("Feathers", text(R.id.txt_song));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        mActivity.findViewById(R.id.btn_prev).performClick();
        mService.deliver();
        assertEquals("Aurora Road", text(R.id.txt_song));

        // The pause button is visible because playback was running.
        mActivity.findViewById(R.id.btn_pause).performClick();
        mService.deliver();
        assertEquals(StreamState.Paused, mService.last().getState());
        assertTrue(mActivity.findViewById(R.id.btn_play).isShown());
    }

    @Test
    public void offlineTapShowsSnackbarWidgetTapOpensRadioMoreOpensMenu()
    {
        BasePlayerView player = start();
        // A null active network means the device is offline.
        shadowOf((ConnectivityManager) mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        mActivity.findViewById(R.id.btn_play).performClick();
        idle();
        // While offline the play click starts no service intent and shows the "No internet
        // connection" text instead.
        assertNull(shadowOf(mActivity.getApplication()).getNextStartedService());
        assertTrue(texts(mActivity.getWindow().getDecorView()).contains("No internet connection"));

        // A click on the widget itself records a start of the radio activity, which is checked but
        // not launched.
        player.performClick();
        Intent radio = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MusicRadioActivity.class.getName(), radio.getComponent().getClassName());

        mActivity.findViewById(R.id.btn_more).performClick();
        idle();
        // The more button opens a popup whose items are read in order.
        PopupWindow menu = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View items = menu.getContentView();
        assertEquals("[Open track in Spotify, Open artist in Spotify]", texts(items).toString());
    }

    @Test
    public void playerMadeInCodeShowsTheTrackAndPlays()
    {
        start();
        // The view is added to the content view so it is attached and can be shown.
        PlayerView player = new PlayerView(mActivity);
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(player);
        FeedMusicPlayerServicePresenter presenter = new FeedMusicPlayerServicePresenter();
        // The presenter is driven by hand: onCreate, then onTakeView with the view, then
        // notifyDataChanged. deliver then passes any intents it started to the service.
        presenter.onCreate(mActivity);
        presenter.onTakeView(player);
        presenter.notifyDataChanged();
        mService.deliver();
        assertEquals("Aurora Road", ((TextView) player.findViewById(R.id.txt_song)).getText().toString());

        player.findViewById(R.id.btn_play).performClick();
        mService.deliver();
        assertEquals(StreamState.Playing, mService.last().getState());
    }
}
