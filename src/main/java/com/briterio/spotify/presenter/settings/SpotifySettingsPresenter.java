/*
 * Keeps a SpotifyToggleLayout's login indicator in step with the SpotifyClient's authenticator and
 * turns toggle actions into login or logout. On attach, the client is built once from the view's
 * context, mReceiver is subscribed, and the current state is pushed. Any broadcast then pushes the
 * state again until detach unsubscribes it. Login opens SpotifyLoginActivity only when a network
 * connection exists.
 */
package com.briterio.spotify.presenter.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.novemberfive.android.utils.network.ConnectivityUtils;

import com.briterio.base.presenter.Presenter;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;
import com.briterio.spotify.view.settings.SpotifyToggleLayout;

public class SpotifySettingsPresenter extends Presenter<SpotifyToggleLayout> {

    private SpotifyClient mSpotifyClient;

    @Override
    protected void onViewAttached(@NonNull SpotifyToggleLayout view) {
        super.onViewAttached(view);
        // Created only on the first attach and reused on later attaches.
        if(mSpotifyClient == null)
            mSpotifyClient = SpotifyClient.from(view.getContext());

        mSpotifyClient.subscribe(mReceiver);
        notifyLoginState();
    }

    @Override
    protected void onViewDetached() {
        mSpotifyClient.unsubscribe(mReceiver);
        super.onViewDetached();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyLoginState();
        }
    };

    private void notifyLoginState() {
        if(getView() == null) return;
        getView().showLoginState(mSpotifyClient.getAuthenticator().isAuthenticated());
    }

    public void requestLogin() {
        if(getView() == null) return;

        if(ConnectivityUtils.hasNetworkConnection(getView().getContext())) {
            Intent intent = new Intent(getView().getContext(), SpotifyLoginActivity.class);
            getView().getContext().startActivity(intent);
        }
        else {
            // Without a connection nothing is launched, and the view is shown the current
            // authenticated state again.
            notifyLoginState();
        }
    }

    public void requestLogout() {
        // The view is not updated here; the state shown changes only when mReceiver gets a
        // broadcast and calls notifyLoginState.
        mSpotifyClient.getAuthenticator().logout();
    }

    @Override
    protected void finalize() throws Throwable {
        mSpotifyClient.unsubscribe(mReceiver);
        super.finalize();
    }
}
