package kaaes.spotify.webapi.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kaaes.spotify.webapi.android.models.UserPrivate;

/**
 * Stand-in for Spotify's servers behind the Web API replacement (no such server can be reached
 * here): keeps, in memory, the accounts, the access tokens granted to them, the playlists with
 * their tracks, and each account's followed playlists and artists. Accounts are free; only a
 * test's own call to setProduct makes one premium.
 */
public class SpotifyBackend
{
    static class StoredPlaylist
    {
        String id;
        String name;
        String ownerId;
        List<String> trackUris = new ArrayList<>();
    }

    static final Map<String, String> sTokens = new HashMap<>();
    static final Map<String, UserPrivate> sUsers = new HashMap<>();
    static final Map<String, StoredPlaylist> sPlaylists = new LinkedHashMap<>();
    static final Map<String, Set<String>> sFollowedPlaylists = new HashMap<>();
    static final Map<String, Set<String>> sFollowedArtists = new HashMap<>();
    private static int sNextId = 1;

    /**
     * Signs the account in, making it on its first sign-in, and returns a new access token for
     * it.
     */
    public static synchronized String grantToken(String userId)
    {
        if (!sUsers.containsKey(userId))
        {
            UserPrivate user = new UserPrivate();
            user.id = userId;
            user.product = "free";
            sUsers.put(userId, user);
            sFollowedPlaylists.put(userId, new LinkedHashSet<String>());
            sFollowedArtists.put(userId, new LinkedHashSet<String>());
        }
        String token = "token-" + userId + "-" + nextId();
        sTokens.put(token, userId);
        return token;
    }

    public static synchronized void setProduct(String userId, String product)
    {
        sUsers.get(userId).product = product;
    }

    public static synchronized boolean isValid(String token)
    {
        return token != null && sTokens.containsKey(token);
    }

    public static synchronized boolean isPremium(String token)
    {
        return isValid(token) && "premium".equals(sUsers.get(sTokens.get(token)).product);
    }

    static synchronized String nextId()
    {
        return Integer.toString(sNextId++, 36) + "x" + Long.toString(System.nanoTime() % 100000, 36);
    }
}
