/*
 * Each call holds the SpotifyBackend class lock, resolves the caller's account from the token
 * through userId(), then reads or changes the shared static maps. Writes to a playlist go through
 * own(), which runs the account check before find()'s lookup. The callback forms wrap the same
 * synchronous bodies in answer().
 */
package kaaes.spotify.webapi.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import kaaes.spotify.webapi.android.SpotifyBackend.StoredPlaylist;
import kaaes.spotify.webapi.android.models.Artist;
import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.CursorPager;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistFollowPrivacy;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.PlaylistTracksInformation;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.UserPrivate;
import kaaes.spotify.webapi.android.models.UserPublic;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Stand-in for the Spotify Web API service (not served by any registry): the calls this app
 * makes, answered from the in-memory SpotifyBackend for the account of the access token. A call
 * without a valid token fails with 401, one on another account's data with 403, one on a missing
 * playlist with 404, each as a RetrofitError; callback forms answer on the main thread.
 */
public class SpotifyService
{
    private static final String URL = "https://api.spotify.com/v1";

    private final String mAccessToken;

    SpotifyService(String accessToken)
    {
        mAccessToken = accessToken;
    }

    public UserPrivate getMe()
    {
        synchronized (SpotifyBackend.class)
        {
            UserPrivate stored = SpotifyBackend.sUsers.get(userId());
            UserPrivate user = new UserPrivate();
            user.id = stored.id;
            user.product = stored.product;
            return user;
        }
    }

    public void getMe(Callback<UserPrivate> callback)
    {
        answer(this::getMe, callback);
    }

    public void followPlaylist(String ownerId, String playlistId, PlaylistFollowPrivacy privacy)
    {
        synchronized (SpotifyBackend.class)
        {
            // The privacy argument is ignored here, whereas the real client sends it to the server
            // with the follow request.
            SpotifyBackend.sFollowedPlaylists.get(userId()).add(ownerId + ":" + playlistId);
        }
    }

    public Boolean[] areFollowingPlaylist(String ownerId, String playlistId, String userIds)
    {
        synchronized (SpotifyBackend.class)
        {
            userId();
            String[] ids = userIds.split(",");
            Boolean[] result = new Boolean[ids.length];
            for (int i = 0; i < ids.length; i++)
            {
                result[i] = SpotifyBackend.sFollowedPlaylists.containsKey(ids[i]) && SpotifyBackend.sFollowedPlaylists.get(ids[i]).contains(ownerId + ":" + playlistId);
            }
            return result;
        }
    }

    public void followArtists(String artistIds)
    {
        synchronized (SpotifyBackend.class)
        {
            SpotifyBackend.sFollowedArtists.get(userId()).addAll(Arrays.asList(artistIds.split(",")));
        }
    }

    public ArtistsCursorPager getFollowedArtists()
    {
        synchronized (SpotifyBackend.class)
        {
            ArtistsCursorPager result = new ArtistsCursorPager();
            result.artists = new CursorPager<>();
            for (String id : SpotifyBackend.sFollowedArtists.get(userId()))
            {
                // Unlike the real Web API, which returns full artist objects, each artist here
                // carries only its id, with a null name.
                Artist artist = new Artist();
                artist.id = id;
                result.artists.items.add(artist);
            }
            return result;
        }
    }

    public Playlist createPlaylist(String userId, Map<String, Object> body)
    {
        synchronized (SpotifyBackend.class)
        {
            if (!userId().equals(userId))
            {
                throw error(403, "Forbidden");
            }
            StoredPlaylist playlist = new StoredPlaylist();
            playlist.id = SpotifyBackend.nextId();
            // Only the "name" entry of the body is read; the real client sends the whole body, so
            // entries such as "public" take no effect here.
            playlist.name = String.valueOf(body.get("name"));
            playlist.ownerId = userId;
            SpotifyBackend.sPlaylists.put(playlist.id, playlist);
            return toPlaylist(playlist);
        }
    }

    public void createPlaylist(final String userId, final Map<String, Object> body, Callback<Playlist> callback)
    {
        answer(() -> createPlaylist(userId, body), callback);
    }

    public Playlist getPlaylist(String userId, String playlistId)
    {
        synchronized (SpotifyBackend.class)
        {
            userId();
            return toPlaylist(find(userId, playlistId));
        }
    }

    public Pager<PlaylistTrack> addTracksToPlaylist(String userId, String playlistId, Map<String, Object> queryParameters, Map<String, Object> body)
    {
        synchronized (SpotifyBackend.class)
        {
            StoredPlaylist playlist = own(userId, playlistId);
            // The queryParameters are ignored, so tracks are always appended at the end, whereas
            // the real client passes them on, for example a "position" to insert at.
            for (Object uri : (Collection<?>) body.get("uris"))
            {
                playlist.trackUris.add(String.valueOf(uri));
            }
            return toPlaylist(playlist).tracks;
        }
    }

    public void addTracksToPlaylist(final String userId, final String playlistId, final Map<String, Object> queryParameters, final Map<String, Object> body, Callback<Pager<PlaylistTrack>> callback)
    {
        answer(() -> addTracksToPlaylist(userId, playlistId, queryParameters, body), callback);
    }

    public void replaceTracksInPlaylist(String userId, String playlistId, String trackUris, Object body)
    {
        synchronized (SpotifyBackend.class)
        {
            StoredPlaylist playlist = own(userId, playlistId);
            // The body argument is ignored; only the comma-separated trackUris string sets the new
            // contents.
            playlist.trackUris.clear();
            if (!trackUris.isEmpty())
            {
                playlist.trackUris.addAll(Arrays.asList(trackUris.split(",")));
            }
        }
    }

    /**
     * The playlists that the account owns or follows, as one page.
     */
    public void getMyPlaylists(Callback<Pager<PlaylistSimple>> callback)
    {
        answer(() -> {
            synchronized (SpotifyBackend.class)
            {
                String userId = userId();
                Pager<PlaylistSimple> pager = new Pager<>();
                for (StoredPlaylist stored : SpotifyBackend.sPlaylists.values())
                {
                    if (stored.ownerId.equals(userId) || SpotifyBackend.sFollowedPlaylists.get(userId).contains(stored.ownerId + ":" + stored.id))
                    {
                        PlaylistSimple playlist = new PlaylistSimple();
                        fill(playlist, stored);
                        playlist.tracks = new PlaylistTracksInformation();
                        playlist.tracks.total = stored.trackUris.size();
                        pager.items.add(playlist);
                    }
                }
                pager.total = pager.items.size();
                return pager;
            }
        }, callback);
    }

    private String userId()
    {
        String userId = SpotifyBackend.sTokens.get(mAccessToken);
        if (mAccessToken == null || userId == null)
        {
            throw error(401, "Unauthorized");
        }
        return userId;
    }

    private StoredPlaylist find(String userId, String playlistId)
    {
        StoredPlaylist playlist = SpotifyBackend.sPlaylists.get(playlistId);
        if (playlist == null || !playlist.ownerId.equals(userId))
        {
            throw error(404, "Not Found");
        }
        return playlist;
    }

    private StoredPlaylist own(String userId, String playlistId)
    {
        if (!userId().equals(userId))
        {
            throw error(403, "Forbidden");
        }
        return find(userId, playlistId);
    }

    private static void fill(kaaes.spotify.webapi.android.models.PlaylistBase playlist, StoredPlaylist stored)
    {
        playlist.id = stored.id;
        playlist.name = stored.name;
        playlist.owner = new UserPublic();
        playlist.owner.id = stored.ownerId;
    }

    private static Playlist toPlaylist(StoredPlaylist stored)
    {
        Playlist playlist = new Playlist();
        fill(playlist, stored);
        playlist.tracks = new Pager<>();
        for (String uri : stored.trackUris)
        {
            PlaylistTrack item = new PlaylistTrack();
            item.track = new Track();
            item.track.uri = uri;
            playlist.tracks.items.add(item);
        }
        playlist.tracks.total = playlist.tracks.items.size();
        return playlist;
    }

    private static RetrofitError error(int status, String reason)
    {
        return RetrofitError.httpError(URL, new Response(URL, status, reason, Collections.<Header>emptyList(), null), null, null);
    }

    private static <T> void answer(final Callable<T> call, final Callback<T> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                T result;
                try
                {
                    result = call.call();
                }
                catch (RetrofitError e)
                {
                    callback.failure(e);
                    return;
                }
                catch (Exception e)
                {
                    callback.failure(RetrofitError.unexpectedError(URL, e));
                    return;
                }
                callback.success(result, new Response(URL, 200, "OK", new ArrayList<Header>(), null));
            }
        });
    }
}
