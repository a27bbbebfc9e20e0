/*
 * Runs the Spotify login as soon as the activity is created and checks the returned token by
 * fetching the user's profile before storing it. Only a TOKEN response leads to the profile
 * request. Each outcome, whether a rejected login, a profile failure or a success, notifies the
 * SpotifyClient and finishes the activity.
 */
package com.briterio.spotify.view.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.briterio.base.view.CoreActivity;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.model.api.SpotifyAuthenticator;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.models.UserPrivate;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Logs the user in with Spotify, keeps the token and whether the account is premium, and closes.
 * A refused sign-in leaves the user logged out.
 */
public class SpotifyLoginActivity extends CoreActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final SpotifyClient client = SpotifyClient.from(this);
        final SpotifyAuthenticator authenticator = client.getAuthenticator();
        // The login result is read directly from this call, using the client id and the redirect
        // URI that the authenticator holds.
        AuthenticationResponse response = AuthenticationClient.login(client.getClientId(), authenticator.getRedirectUri());
        // Any type other than TOKEN ends here and stores nothing, so a token saved earlier is left
        // as it was.
        if (response.getType() != AuthenticationResponse.Type.TOKEN)
        {
            // Observers are notified even though nothing changed, so they can redraw from the
            // stored state.
            client.notifyLoginStateChanged();
            finish();
            return;
        }

        final String token = response.getAccessToken();
        SpotifyApi api = new SpotifyApi();
        api.setAccessToken(token);
        // The request runs asynchronously and the token is saved only in success. A token that
        // cannot load the profile is never kept.
        api.getService().getMe(new retrofit.Callback<UserPrivate>()
        {
            @Override
            public void success(UserPrivate user, Response response)
            {
                // The account counts as premium only when product is exactly "premium". Any other
                // value, or null, gives false because the constant is on the left.
                authenticator.setAccessToken(token, "premium".equals(user.product));
                client.notifyLoginStateChanged();
                finish();
            }

            @Override
            public void failure(RetrofitError error)
            {
                // A failed profile request leaves the stored state untouched and closes the
                // screen, just as a refused login does.
                client.notifyLoginStateChanged();
                finish();
            }
        });
    }
}
