/*
 * Calls the streaming module's widget factory once for each name it should answer and checks what
 * each call gives back. Most names return a view of a given type or with given content. The dialog
 * and popup names return null and show their UI as a side effect. One feed activity hosts every
 * call, most calls pass the same container, and idle() runs between a build and the check wherever
 * the widget fills itself in later.
 */
package com.briterio.musicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.briterio.AppTestCase;
import com.briterio.base.CoreApp;
import com.briterio.base.WidgetFactory;
import com.briterio.feed.view.FeedActivity;
import com.briterio.musicplayer.view.FeedWidgetView;
import com.briterio.musicplayer.view.MusicWidgetView;
import com.briterio.profile.view.SettingsActivity;
import com.briterio.spotify.view.SpotifyRecommendationDetailView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetFactoryTest extends AppTestCase
{
    @Test
    public void everyForwardedNameIsAnsweredByTheStreamingModule()
    {
        Activity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The module's own factory is held through the base type, so every build goes through the
        // shared interface.
        WidgetFactory factory = new com.briterio.musicplayer.WidgetFactory();

        assertTrue(factory.build(activity, WidgetFactory.FEED_WIDGET, container, null) instanceof FeedWidgetView);

        Bundle artist = new Bundle();
        artist.putInt("artistId", 3);
        View artistWidget = factory.build(activity, WidgetFactory.ARTIST_MUSIC_WIDGET, container, artist);
        idle();
        assertTrue(artistWidget instanceof MusicWidgetView);
        assertEquals("Sunday Sun", ((TextView) artistWidget.findViewById(R.id.txt_song)).getText().toString());

        View favorites = factory.build(activity, WidgetFactory.FAVORITES_MUSIC_WIDGET, container, null);
        idle();
        assertEquals("Aurora Road", ((TextView) favorites.findViewById(R.id.txt_song)).getText().toString());

        // A null container still yields a radio widget with both its player part and its playlist
        // part.
        View radio = factory.build(activity, WidgetFactory.RADIO_MUSIC_WIDGET, null, null);
        assertTrue(radio.findViewById(R.id.player) != null && radio.findViewById(R.id.playlist) != null);

        Bundle more = new Bundle();
        more.putString("trackId", "6aUrOrArOaD00000000001");
        more.putInt("createPlaylist", 0);
        // Without a bundle the more menu shows nothing; with the track bundle it still returns
        // null but opens a popup window.
        assertNull(factory.build(activity, WidgetFactory.MUSIC_MORE_DIALOG, container, null));
        assertNull(factory.build(activity, WidgetFactory.MUSIC_MORE_DIALOG, container, more));
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

        // The popup is an alert dialog whose positive button leads to the settings screen.
        assertNull(factory.build(activity, WidgetFactory.MUSIC_POPUP, null, null));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View toggle = factory.build(activity, WidgetFactory.FEATURETOGGLE, container, null);
        // The toggle is attached to the given container, and its first child is the switch.
        assertTrue(toggle.getParent() == container && texts(toggle).contains("Spotify"));
        assertTrue(((FrameLayout) toggle).getChildAt(0) instanceof SwitchCompat);

        Bundle recommendation = new Bundle();
        recommendation.putString("artistName", "Mira Sol");
        SpotifyRecommendationDetailView detail = (SpotifyRecommendationDetailView) factory.build(activity, WidgetFactory.ARTIST_RECOMMENDATION_WIDGET, null, recommendation);
        assertEquals("Because you follow Mira Sol on Spotify", detail.getText().toString());

        // A name the factory does not know returns null.
        assertNull(factory.build(activity, "unknown", container, null));
    }
}
