/*
 * Exercises the Spotify switch on the settings screen. Switching it on starts the login screen,
 * which finishes at once, marks the music module as logged in and fills the feed with
 * recommendations for followed artists. Switching it off clears the login status and starts the
 * player service with the logout action. A second test turns the network off and checks that
 * switching on starts nothing. Settings is reached through the feed's menu, and mHome, the feed
 * activity from that step, also serves the module-data and card helpers.
 */
package com.briterio.spotify;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.briterio.AppTestCase;
import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.feed.view.FeedActivity;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.profile.view.SettingsActivity;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;
import com.spotify.sdk.android.authentication.AuthenticationClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpotifyLoginTest extends AppTestCase
{
    private FeedActivity mHome;

    private SettingsActivity openSettings()
    {
        mHome = Robolectric.buildActivity(FeedActivity.class).setup().get();
        shadowOf(mHome).clickMenuItem(com.briterio.base.R.id.menu_settings);
        Intent settings = shadowOf(mHome).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    }

    private static SwitchCompat toggle(Activity settings)
    {
        ViewGroup items = settings.findViewById(com.briterio.base.R.id.settings_items);
        // The switch is taken as the first child of the first settings item, so this lookup
        // depends on the order of the settings layout.
        return (SwitchCompat) ((ViewGroup) items.getChildAt(0)).getChildAt(0);
    }

    private Object music(String key)
    {
        // Reads a value by key through the music module's IModule feature, for the feed activity.
        return CoreApp.from(mHome).getModuleFeature("com.briterio.musicplayer", IModule.class).getData(mHome, key);
    }

    private List<String> cards()
    {
        return texts(mHome.findViewById(com.briterio.base.R.id.feed_cards));
    }

    @Test
    public void loginRecommendsFollowedFestivalArtistsAndLogoutTellsThePlayer() throws Exception
    {
        SpotifyApi api = new SpotifyApi();
        api.setAccessToken(SpotifyBackend.grantToken(AuthenticationClient.ACCOUNT));
        // Three artists are followed on the backend before login; only two of them appear in the
        // feed below.
        api.getService().followArtists("3mIrAsOl00000000000003,0nOtAtThEfEsTiVaL00000,1nOrThErNlIgHtS0000001");

        SettingsActivity settings = openSettings();
        SwitchCompat toggle = toggle(settings);
        assertEquals("Spotify", toggle.getText().toString());
        assertFalse(toggle.isChecked());

        toggle.performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(SpotifyLoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<SpotifyLoginActivity> loginScreen = Robolectric.buildActivity(SpotifyLoginActivity.class, login).setup();
        idle();
        assertTrue(loginScreen.get().isFinishing());
        assertTrue(toggle.isChecked());
        assertEquals(true, music("musicloginstatus"));
        assertEquals(false, music("musicpremiumstatus"));

        await(() -> cards().size() == 4);
        // Four texts: the name of each recommended artist, followed by its reason line.
        assertEquals(List.of("Mira Sol", "Because you follow Mira Sol on Spotify", "Northern Lights", "Because you follow Northern Lights on Spotify"), cards());

        // Clearing the services started earlier makes the next started service the one sent by
        // switching off.
        shadowOf(settings.getApplication()).clearStartedServices();
        toggle.performClick();
        idle();
        assertFalse(toggle.isChecked());
        assertEquals(false, music("musicloginstatus"));
        assertEquals(MusicPlayerCommands.ACTION_LOGOUT_SPOTIFY, shadowOf(settings.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void offlineSwitchingOnOpensNothing()
    {
        SettingsActivity settings = openSettings();
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        toggle(settings).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(toggle(settings).isChecked());
        assertEquals(false, music("musicloginstatus"));
    }
}
