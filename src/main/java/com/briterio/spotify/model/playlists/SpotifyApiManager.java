package com.briterio.spotify.model.playlists;

import android.content.Context;

import androidx.annotation.NonNull;

import co.novemberfive.android.collections.collections.observable.CursorCollection;
import co.novemberfive.android.serviceprovider.core.ServiceProvider;
import co.novemberfive.android.serviceprovider.core.logging.LoggingService;
import co.novemberfive.android.utils.StringUtils;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.spotify.R;
import com.briterio.spotify.model.SpotifyClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistFollowPrivacy;
import kaaes.spotify.webapi.android.models.UserPrivate;

/**
 * This file is the spotify api manager. It is used to follow and create playlists and to fetch the artists the user follows.
 */
public class SpotifyApiManager extends DataProvider {

    private SpotifyApi mSpotifyApi;

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);
        mSpotifyApi = new SpotifyApi();
    }

    //region following a playlist

    /**
     * Follows some festival's playlist. Returns true if the operation was successful.
     */
    public boolean followFestivalPlaylist(@NonNull String spotifyPlaylistId) {

        // Any failure in the steps below, including a malformed playlist id, is logged and
        // reported as false.
        try {
            // Step 1: Fetch access token.
            String accessToken = SpotifyClient.from(getContext()).getAuthenticator().getAccessToken();

            // Step 2: Initialize spotify api.
            mSpotifyApi.setAccessToken(accessToken);

            // Step 3: Fetch login details.
            mSpotifyApi.getService().getMe();

            // Step 4: Follow playlist.
            String[] playlistDetails = spotifyPlaylistId.split(":");

            PlaylistFollowPrivacy privacy = new PlaylistFollowPrivacy();
            privacy.is_public = true;
            // The id is split on ':'. Part 2 is used as the owner and the last part as the
            // playlist. For example, "spotify:user:owner1:playlist:abc" gives owner "owner1" and
            // playlist "abc". An id with fewer than three parts throws and returns false.
            mSpotifyApi.getService().followPlaylist(playlistDetails[2], playlistDetails[playlistDetails.length - 1], privacy);

            // Done!
            return true;
        }
        catch (Exception e) {
            ServiceProvider.get(LoggingService.class).log(e);
        }
        return false;
    }

    //endregion following a playlist

    //region creating a playlist

    /**
     * Creates a playlist for the user's favorite artists with spotify. Returns true if the operation was successful.
     */
    public boolean createFestivalPlaylist() {

        // Get title for the playlist.
        String title = getContext().getString(R.string.playlist_title).replace("%@", getContext().getString(R.string.applicationName));

        // Replaces the tracks of the playlist stored in preferences. If there is no stored id, or
        // the replace fails, a new playlist is created and its id is stored for next time.
        try {
            // Step 1: Initialize spotify api.
            String accessToken = SpotifyClient.from(getContext()).getAuthenticator().getAccessToken();
            mSpotifyApi.setAccessToken(accessToken);
            // The current user's id is needed as the owner for the replace, create and add calls.
            UserPrivate userDetails = mSpotifyApi.getService().getMe();

            // Step 2: Fetch existing playlist's id in case that exists.
            String spotifyPlaylistId = UserPreferences.getSpotifyPlaylist(getContext());

            // Prepare request to create playlist.
            HashMap<String,Object> playlistSettings = new HashMap<>();
            playlistSettings.put("name", title);
            playlistSettings.put("public", true);


            // Step 3: Collect all track uris.
            Set<String> trackUris = new HashSet<>();
            // A Set is used so that a track shared by several favourite artists is added only
            // once.
            CursorCollection<Artist> artists = DataProviders.from(getContext()).get(FavoritesDataProvider.class).getFavoriteArtists();
            if (artists != null) {
                for (Artist artist : artists) {

                    // Deserialize all artist details so we can access the tracks array.
                    artist.deserialise(Api.getGson());

                    // Collect all track details;
                    if (artist.tracks != null) {
                        for (MusicTrack track : artist.tracks) {
                            // Each track is stored as a bare id, so it is turned into a full
                            // "spotify:track:<id>" URI here.
                            trackUris.add("spotify:track:" + track.streaming_uri);
                        }
                    }
                }

                // Close cursor.
                artists.close();
            }

            // We're going to check if we need to replace an old list or create a new one. If that for some reason fails we'll just create a fresh one.
            boolean successful = false;
            if (spotifyPlaylistId != null) {
                try {
                    // A failed replace is not fatal; the code falls through to creating a fresh
                    // playlist.
                    replaceTracks(userDetails.id, spotifyPlaylistId, trackUris);
                    successful = true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Step 4: Create playlist.
            if (!successful) {
                Playlist newPlaylist = mSpotifyApi.getService().createPlaylist(userDetails.id, playlistSettings);

                // Step 5: Add tracks to the playlist.
                addTracks(userDetails.id, newPlaylist.id, trackUris);

                // Step 6: Store playlist id.
                UserPreferences.setSpotifyPlaylist(getContext(), newPlaylist.id);
            }

            // Done!
            return true;
        }
        catch (Exception e) {
            ServiceProvider.get(LoggingService.class).log(e);
        }
        return false;
    }

    /**
     * Adds tracks to an existing playlist.
     */
    private void addTracks(@NonNull String userId, @NonNull String playlistId, @NonNull Set<String> trackUris) {

        HashMap<String,Object> trackSettings = new HashMap<>();
        trackSettings.put("uris", trackUris);
        mSpotifyApi.getService().addTracksToPlaylist(userId, playlistId, null, trackSettings);
    }


    private void replaceTracks(@NonNull String userId, @NonNull String playlistId, @NonNull Set<String> trackUris) {
        // The replace call takes the URIs as one comma-separated string rather than as a request
        // body.
        mSpotifyApi.getService().replaceTracksInPlaylist(userId, playlistId, StringUtils.implode(trackUris, ",", null, null), "");
    }

    //endregion creating a playlist

    //region fetching user details

    /**
     * Fetches a list of all artist ids that the user follows.
     */
    public @NonNull List<String> fetchFollowedArtists() {

        // On any failure this returns an empty list rather than null, so callers can iterate over
        // the result without a check.
        try {
            // Step 1: Initialize spotify api.
            String accessToken = SpotifyClient.from(getContext()).getAuthenticator().getAccessToken();
            mSpotifyApi.setAccessToken(accessToken);
            ArtistsCursorPager artists = mSpotifyApi.getService().getFollowedArtists();

            List<String> ids = new ArrayList<>();
            for (kaaes.spotify.webapi.android.models.Artist artist : artists.artists.items) {
                ids.add(artist.id);
            }
            return ids;
        }
        catch (Exception e) {
            ServiceProvider.get(LoggingService.class).log(e);
        }

        return Collections.emptyList();
    }

    //endregion fetching user details
}
