/*
 * Holds one process-wide Spotify client, built on the application context, that owns the
 * authenticator and the client id read from resources. On a login or logout,
 * notifyLoginStateChanged broadcasts ACTION locally and stores the login flag in preferences. Off
 * the main thread, it then turns followed Spotify artists into recommendation cards and rebuilds
 * the card list. Listeners get those broadcasts through subscribe and detach with unsubscribe,
 * passing the same receiver.
 */
package com.briterio.spotify.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.base.CoreApp;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.spotify.R;
import com.briterio.spotify.model.api.SpotifyAuthenticator;
import com.briterio.spotify.model.playlists.SpotifyApiManager;
import com.briterio.user.model.provider.RecommendationsProvider;

import java.util.ArrayList;
import java.util.List;

public class SpotifyClient {

    public static final String ACTION = "com.briterio.spotify.model.SpotifyClient";
    private static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    /**
     * Filled lazily by from and then reused, so the festival id and client id are read only when
     * the first instance is built.
     */
    private static SpotifyClient sSpotifyClient;

    public static SpotifyClient from(@NonNull Context context) {
        if (sSpotifyClient == null) {
            sSpotifyClient = new SpotifyClient(context.getApplicationContext());
        }
        return sSpotifyClient;
    }

    private Context mContext;
    private SpotifyAuthenticator mSpotifyAuthenticator;
    private String mClientId;

    private SpotifyClient(@NonNull Context context) {

        mContext = context;

        String festivalId = Api.festival(mContext);

        mClientId = mContext.getString(R.string.spotifyClientId);
        mSpotifyAuthenticator = SpotifyAuthenticator.from(mContext, festivalId, mClientId, CoreApp.from(mContext).getUrlScheme() +"spotifylogin");
    }

    public String getClientId(){
        return mClientId;
    }

    @NonNull
    public SpotifyAuthenticator getAuthenticator() {
        return mSpotifyAuthenticator;
    }

    /**
     * Notifies the SpotifyClient when the user logs in or out.
     */
    public void notifyLoginStateChanged() {
        // Send broadcast.
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // Save state in preferences
        UserPreferences.setSpotifyLoggedIn(mContext, mSpotifyAuthenticator.isAuthenticated());

        // Perform some extra actions asynchronously.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // Initialize Recommendations.
                if(mSpotifyAuthenticator.isAuthenticated()){
                    // Recommendations are created only for an authenticated user, since fetching
                    // followed artists needs an access token; the card list is rebuilt in both
                    // cases so it reflects the new login state.
                    createRecommendationCards();
                }
                DataProviders.from(mContext).get(CardDataProvider.class).rebuildCardslist();
                return null;
            }
        }.execute();
    }

    /**
     * Creates cards based on which artists the user follows.
     */
    private void createRecommendationCards() {
        DataProviders providers = DataProviders.from(mContext);
        SpotifyApiManager spotifyManager = providers.get(SpotifyApiManager.class);
        List<String> spotifyArtistIds = spotifyManager.fetchFollowedArtists();
        List<Integer> dbArtistIds = new ArrayList<>();
        for(Artist artist : providers.get(ArtistDataProvider.class).getAll()){
            // Keeps local artists whose spotify_artist_id is among the followed ids, so followed
            // ids ["x","y"] and a local artist with id 7 and Spotify id "y" give [7]. Artists
            // without a Spotify id are skipped, and when fetching fails the followed list is
            // empty, so no ids are added.
            if(!TextUtils.isEmpty(artist.spotify_artist_id) && spotifyArtistIds.contains(artist.spotify_artist_id)){
                dbArtistIds.add(artist.id);
            }
        }
        providers.get(RecommendationsProvider.class).addArtistIds(dbArtistIds, "spotify_recommended");
    }

    public void subscribe(@NonNull BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }
}
