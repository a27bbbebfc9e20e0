/*
 * Tests the "more" menu of the music widgets against a fake Spotify backend. It covers following
 * the festival playlist, saving favourites as a playlist, adding a track to one of the user's own
 * playlists, and opening a track or artist in the Spotify app or on its store page. Each test sets
 * mHost to the activity that shows the widget, logs in through the login screen, and keeps a
 * service client with the same token to check results on the backend. Helpers open a widget's
 * menu, find its list, read the item titles, tap by title and collect playlist URIs, while await()
 * waits for work that finishes later.
 */
package com.briterio.spotify;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briterio.AppTestCase;
import com.briterio.base.CoreApp;
import com.briterio.base.WidgetFactory;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.feed.view.FeedActivity;
import com.briterio.profile.view.SettingsActivity;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.view.SpotifyAddToPlaylistActivity;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;
import com.spotify.sdk.android.authentication.AuthenticationClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyBackend;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpotifyPlaylistTest extends AppTestCase
{
    /**
     * The account the fake authentication client logs in as, used as the owner in the logged-in
     * user's playlist calls.
     */
    private static final String USER = AuthenticationClient.ACCOUNT;

    /**
     * The activity that widgets are shown on; tests replace it when they switch screens, and
     * openMore and the preference calls use it.
     */
    private Activity mHost;

    private SpotifyService logIn()
    {
        // Running the login screen stores a token in the app's authenticator; the returned service
        // uses that same token, so its checks see what the app did.
        Robolectric.buildActivity(SpotifyLoginActivity.class).setup();
        idle();
        SpotifyApi api = new SpotifyApi();
        api.setAccessToken(SpotifyClient.from(mHost).getAuthenticator().getAccessToken());
        return api.getService();
    }

    /**
     * Taps "more" on a music widget shown on the host screen and returns the menu's items.
     */
    private ListView openMore(String widget)
    {
        // A fresh container replaces the content each time, so the btn_more lookup finds only the
        // newly built widget.
        FrameLayout container = new FrameLayout(mHost);
        mHost.setContentView(container);
        CoreApp.from(mHost).getWidget(mHost, "com.briterio.musicplayer", widget, container, null);
        idle();
        mHost.findViewById(com.briterio.musicplayer.R.id.btn_more).performClick();
        idle();
        // The menu opens as a popup window, and its content view is searched for the list of
        // items.
        PopupWindow popup = shadowOf(mHost.getApplication()).getLatestPopupWindow();
        return find(popup.getContentView());
    }

    private static ListView find(View view)
    {
        // Depth-first search that returns the first ListView found, or null when the tree has
        // none; the loop only runs for view groups.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static List<String> items(ListView menu)
    {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
        {
            // Each adapter item of the menu list is a MenuItem, so its title is the text the user
            // sees.
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private static void tap(ListView menu, String title)
    {
        // The title's index in the menu is used as both the position and the id, and no row view
        // is passed.
        int position = items(menu).indexOf(title);
        menu.performItemClick(null, position, position);
    }

    private static List<String> uris(Playlist playlist)
    {
        List<String> uris = new ArrayList<>();
        for (PlaylistTrack item : playlist.tracks.items) uris.add(item.track.uri);
        return uris;
    }

    private static AlertDialog dialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void followFromTheFeedAndSaveFavouritesElsewhere() throws Exception
    {
        mHost = Robolectric.buildActivity(FeedActivity.class).setup().get();
        SpotifyService spotify = logIn();
        ListView menu = openMore(WidgetFactory.FEED_WIDGET);
        assertEquals(List.of("Follow festival playlist", "Add to playlist", "Open track in Spotify", "Open artist in Spotify"), items(menu));
        tap(menu, "Follow festival playlist");
        await(() -> dialog() != null && dialog().isShowing());
        assertEquals("OK", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The logged-in user now follows the festival playlist on the backend.
        assertArrayEquals(new Boolean[]{true}, spotify.areFollowingPlaylist("briterio", "0bRiTeRiOfEsT2027pLaY1", USER));
        // Tapping also logs an analytics event naming the screen, the artist, the track and the
        // chosen action.
        assertTrue(analytics().contains("musicplayer_more: newsfeed, Northern Lights, Aurora Road, follow"));
        dialog().dismiss();

        // The favourites widget is shown on the settings screen, so mHost changes here.
        mHost = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        menu = openMore(WidgetFactory.FAVORITES_MUSIC_WIDGET);
        assertEquals("Save favourites as playlist", items(menu).get(0));
        tap(menu, "Save favourites as playlist");
        // Saving stores the new playlist id in preferences, and the wait watches for that value.
        await(() -> UserPreferences.getSpotifyPlaylist(mHost) != null);
        String playlistId = UserPreferences.getSpotifyPlaylist(mHost);
        Playlist saved = spotify.getPlaylist(USER, playlistId);
        assertEquals("Briterio Festival favourites", saved.name);
        assertEquals(3, saved.tracks.total);
        assertTrue(uris(saved).containsAll(List.of("spotify:track:6aUrOrArOaD00000000001", "spotify:track:6pOlArNiGhT00000000002", "spotify:track:6fEaThErS0000000000003")));

        Map<String, Object> extra = new HashMap<>();
        extra.put("uris", List.of("spotify:track:6sUnDaYsUn000000000004"));
        // A fourth track is added outside the app. The next save brings the total back to 3 and
        // keeps the id, so saving replaces the contents of the stored playlist rather than adding
        // to them.
        spotify.addTracksToPlaylist(USER, playlistId, null, extra);
        menu = openMore(WidgetFactory.FAVORITES_MUSIC_WIDGET);
        tap(menu, "Save favourites as playlist");
        await(() -> spotify.getPlaylist(USER, playlistId).tracks.total == 3);
        assertEquals(playlistId, UserPreferences.getSpotifyPlaylist(mHost));

        // An id the backend does not know makes the next save create a new playlist, with a new id
        // and the three favourites.
        UserPreferences.setSpotifyPlaylist(mHost, "deleted");
        tap(openMore(WidgetFactory.FAVORITES_MUSIC_WIDGET), "Save favourites as playlist");
        await(() -> !"deleted".equals(UserPreferences.getSpotifyPlaylist(mHost)));
        assertNotEquals(playlistId, UserPreferences.getSpotifyPlaylist(mHost));
        assertEquals(3, spotify.getPlaylist(USER, UserPreferences.getSpotifyPlaylist(mHost)).tracks.total);
    }

    @Test
    public void failedFollowShowsLoginErrorLeadingToSettings() throws Exception
    {
        mHost = Robolectric.buildActivity(FeedActivity.class).setup().get();
        logIn();
        // Logging out and then setting a token the backend rejects makes the follow call fail.
        SpotifyClient.from(mHost).getAuthenticator().logout();
        SpotifyClient.from(mHost).getAuthenticator().setAccessToken("token-revoked", false);
        tap(openMore(WidgetFactory.FEED_WIDGET), "Follow festival playlist");
        await(() -> dialog() != null && dialog().isShowing());
        // The failure dialog's positive button reads "Settings", and tapping it starts the
        // settings screen.
        assertEquals("Settings", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // With the edition's playlist URI removed, following fails even when logged in, and the
        // same Settings dialog appears.
        DataProviders.from(mHost).get(EditionDataProvider.class).getEdition().playlist_uri = null;
        // The earlier dialog is kept so the wait can tell a new dialog apart from the one already
        // shown, which getLatestDialog would otherwise return at once.
        final AlertDialog loginError = dialog();
        tap(openMore(WidgetFactory.FEED_WIDGET), "Follow festival playlist");
        await(() -> dialog() != loginError && dialog().isShowing());
        assertEquals("Settings", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    private SpotifyAddToPlaylistActivity addToPlaylist(String trackId)
    {
        tap(openMore(WidgetFactory.FEED_WIDGET), "Add to playlist");
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals("6aUrOrArOaD00000000001", intent.getStringExtra("trackId"));
        // The intent first carries the widget's current track; swapping the extra lets tests add
        // another track, or an empty id, through the same path.
        intent.putExtra("trackId", trackId);
        SpotifyAddToPlaylistActivity activity = Robolectric.buildActivity(SpotifyAddToPlaylistActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> rows(Activity activity)
    {
        RecyclerView list = activity.findViewById(R.id.add_to_playlist_list);
        // Measuring and laying out the recycler creates its row views, which the text read needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1000);
        return texts(list);
    }

    @Test
    public void addToPlaylistListsOwnPlaylistsOrMakesOne() throws Exception
    {
        mHost = Robolectric.buildActivity(FeedActivity.class).setup().get();
        SpotifyService spotify = logIn();
        SpotifyApi other = new SpotifyApi();
        // A second account creates a playlist that the test user follows but does not own.
        other.setAccessToken(SpotifyBackend.grantToken("someoneelse"));
        Map<String, Object> body = new HashMap<>();
        body.put("name", "Not mine");
        Playlist notMine = other.getService().createPlaylist("someoneelse", body);
        spotify.followPlaylist("someoneelse", notMine.id, null);

        SpotifyAddToPlaylistActivity activity = addToPlaylist("6aUrOrArOaD00000000001");
        // Only the user's own playlist is listed, as a name and a track count; the followed
        // playlist from the other account is left out.
        assertEquals(List.of("Briterio Festival favourites", "0 tracks"), rows(activity));
        RecyclerView list = activity.findViewById(R.id.add_to_playlist_list);
        list.getChildAt(0).performClick();
        idle();
        assertEquals("Added", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The second of the user's playlists is the one the screen listed, and its owner is the
        // test account.
        PlaylistSimple own = spotifyPlaylists(spotify).get(1);
        assertEquals(USER, own.owner.id);
        assertEquals(List.of("spotify:track:6aUrOrArOaD00000000001"), uris(spotify.getPlaylist(USER, own.id)));
        // The other account's playlist is left with no tracks.
        assertEquals(0, other.getService().getPlaylist("someoneelse", notMine.id).tracks.total);

        activity = addToPlaylist("6sUnDaYsUn000000000004");
        // The same playlist is listed again with one track, and no further playlist was created.
        assertEquals(List.of("Briterio Festival favourites", "1 tracks"), rows(activity));
        assertEquals(2, spotifyPlaylists(spotify).size());
        // Counting the shown dialogs before the tap lets the test prove that closing the screen
        // straight after tapping shows no result dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        ((RecyclerView) activity.findViewById(R.id.add_to_playlist_list)).getChildAt(0).performClick();
        activity.findViewById(R.id.btn_close).performClick();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // An empty track id makes the add fail, and confirming the "Not added" dialog finishes the
        // screen.
        activity = addToPlaylist("");
        assertEquals("Not added", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private static List<PlaylistSimple> spotifyPlaylists(SpotifyService spotify)
    {
        final List<PlaylistSimple> result = new ArrayList<>();
        // The result arrives through the callback; a failure leaves the list empty.
        spotify.getMyPlaylists(new Callback<Pager<PlaylistSimple>>()
        {
            @Override
            public void success(Pager<PlaylistSimple> pager, Response response)
            {
                result.addAll(pager.items);
            }

            @Override
            public void failure(RetrofitError error)
            {
            }
        });
        // The list is returned only after idle(), because it is filled from the callback.
        idle();
        return result;
    }

    @Test
    public void openTrackAndArtistInSpotifyOrItsStorePage()
    {
        mHost = Robolectric.buildActivity(FeedActivity.class).setup().get();
        tap(openMore(WidgetFactory.FEED_WIDGET), "Open track in Spotify");
        Intent store = shadowOf(mHost).getNextStartedActivity();
        // Without the Spotify app installed, the track opens its store details page.
        assertEquals("market://details?id=com.spotify.music", store.getDataString());

        PackageInfo spotifyApp = new PackageInfo();
        spotifyApp.packageName = "com.spotify.music";
        // Once the package is installed, the artist opens as a Spotify URI aimed at that package,
        // without the new-task flag.
        shadowOf(mHost.getPackageManager()).installPackage(spotifyApp);
        tap(openMore(WidgetFactory.FEED_WIDGET), "Open artist in Spotify");
        Intent app = shadowOf(mHost).getNextStartedActivity();
        assertEquals("spotify:artist:1nOrThErNlIgHtS0000001", app.getDataString());
        assertEquals("com.spotify.music", app.getPackage());
        assertNotEquals(Intent.FLAG_ACTIVITY_NEW_TASK, app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
