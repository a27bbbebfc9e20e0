/*
 * Builds a popup menu of Spotify actions for a track, artist or playlist, rebuilding its items
 * from the caller-set fields each time show() runs. Each added MenuItem is paired with a click
 * lambda in a map, and the single click listener set in init looks the item up there. Saving or
 * following a playlist runs a network call on an AsyncTask and reports the result in a dialog.
 * Other items log analytics and either start an activity or hand a Spotify uri to OpenAppUtil. The
 * caller sets the fields before show(); the lambdas read them again when an item is clicked.
 */
package com.briterio.spotify.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics.MusicplayerMoreAction
import com.briterio.base.analytics.BriterioAnalytics.MusicplayerMoreScreenName
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.OpenAppUtil
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.spotify.R
import com.briterio.spotify.model.SpotifyClient
import com.briterio.spotify.model.playlists.SpotifyApiManager

/**
 * The context is wrapped in the AppCompat light theme, so the popup uses that theme whatever the
 * host screen's theme is.
 */
class SpotifyPopupMenu(val context: Context, anchor: View)
    : PopupMenu(ContextThemeWrapper(context, R.style.Theme_AppCompat_Light), anchor)
{
    /**
     * These are the allowed values of createPlaylist: NONE leaves out the playlist item, SAVE (the
     * default) adds the follow item, and CREATE adds the save item that creates a new playlist.
     */
    val NONE = -1
    val SAVE = 0
    val CREATE = 1

    /**
     * These fields are read by show() to pick items, and read again inside the click lambdas, so
     * changing them between show() and a click changes what the click does.
     */
    var trackId: String? = null
    var trackName: String? = null
    var artistId: String? = null
    var artistName: String? = null
    var createPlaylist = SAVE
    /**
     * This is mapped to an analytics screen name; null or an unknown value falls back to NEWSFEED.
     */
    var trackingClass: String? = null

    // Click handlers for the menu items added in show()
    private val listeners = HashMap<MenuItem, () -> Unit>();

    init {
        // The listener returns true only for items it has a lambda for, so any other item counts
        // as not handled.
        setOnMenuItemClickListener { item ->
            val listener = listeners[item];
                listener?.invoke()
            return@setOnMenuItemClickListener listener != null;
        }
    }

    /**
     * For example, "bio" gives BIO, while null or "search" gives NEWSFEED.
     */
    private fun getAnalyticsScreenName(): MusicplayerMoreScreenName {
        return when(trackingClass) {
            "profile" -> MusicplayerMoreScreenName.PROFILE
            "playlist" -> MusicplayerMoreScreenName.PLAYLIST
            "bio" -> MusicplayerMoreScreenName.BIO
            "newsfeed" -> MusicplayerMoreScreenName.NEWSFEED
            else -> MusicplayerMoreScreenName.NEWSFEED
        }
    }

    override fun show() {
        // Both are cleared so that a second show() does not duplicate items or keep lambdas for
        // items that no longer exist. Items appear in the order they are added below.
        listeners.clear();
        menu.clear();

        if (createPlaylist != NONE) {
            val client = SpotifyClient.from(context)
            val authenticator = client.authenticator;
            // Authentication is checked when the menu is built. The actions check it again,
            // because it can change before the item is clicked.
            if (authenticator.isAuthenticated) {
                // CREATE shows the save label and SAVE shows the follow label; the lambda makes
                // the same choice again at click time.
                menu.add(if (createPlaylist == CREATE) R.string.action_spotifyplaylist_save_playlist else R.string.action_spotifyplaylist_follow_playlist).also { item ->
                    listeners[item] = {
                        if (createPlaylist == CREATE) {
                            createPlaylist();
                        } else {
                            followPlaylist(context);
                        }
                        dismiss();
                    }
                }
            }
        }

        // TextUtils.isEmpty is true for both null and "", so either value hides this item and the
        // two below.
        if (!TextUtils.isEmpty(trackId)) {
            val client = SpotifyClient.from(context)
            val authenticator = client.authenticator;
            if (authenticator.isAuthenticated) {
                // The track id is passed to SpotifyAddToPlaylistActivity as the "trackId" extra,
                // after the click is logged.
                menu.add(R.string.action_playlist_add_to_playlist).also { item ->
                    listeners[item] = {
                        val analytics = Analytics.getAnalytics();
                        analytics.trackMusicplayerMore(getAnalyticsScreenName(), artistName?: "", trackName?: "", MusicplayerMoreAction.ADDMYPLAYLIST);

                        val intent = Intent(context, SpotifyAddToPlaylistActivity::class.java)
                        intent.putExtra("trackId", trackId)
                        context.startActivity(intent);

                        dismiss();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(trackId)) {
            // Opening a track needs no authentication. The uri is built from the id, so id "abc"
            // gives "spotify:track:abc".
            menu.add(R.string.action_spotifyplaylist_open_track).also { item ->
                listeners[item] = {
                    val analytics = Analytics.getAnalytics();
                    analytics.trackMusicplayerMore(getAnalyticsScreenName(), artistName?: "", trackName?: "", MusicplayerMoreAction.TRACK);

                    openInSpotify("spotify:track:$trackId");
                    dismiss();
                }
            }
        }

        if (!TextUtils.isEmpty(artistId)) {
            // The uri is built the same way, so artist id "xyz" gives "spotify:artist:xyz".
            menu.add(R.string.action_spotifyplaylist_open_artist).also { item ->
                listeners[item] = {
                    val analytics = Analytics.getAnalytics();
                    analytics.trackMusicplayerMore(getAnalyticsScreenName(), artistName?: "", trackName?: "", MusicplayerMoreAction.ARTIST);
                    openInSpotify("spotify:artist:$artistId");
                    dismiss();
                }
            }
        }

        // The base class shows the menu only after every item and its lambda have been added.
        super.show()
    }

    private fun openInSpotify(uri: String) {
        // The Spotify app's package name is passed together with the uri.
        OpenAppUtil.openApp(context, "com.spotify.music", uri)
    }

    /**
     * The context parameter hides the property; show() passes the same property in.
     */
    private fun followPlaylist(context: Context) {
        val client = SpotifyClient.from(context)
        val authenticator = client.authenticator;
        if (!authenticator.isAuthenticated) {
            showLoginError(context);
            return;
        }

        // The FOLLOW event is logged once authentication passes, before the outcome of the network
        // call is known.
        val analytics = Analytics.getAnalytics();
        analytics.trackMusicplayerMore(getAnalyticsScreenName(), artistName?: "", trackName?: "", MusicplayerMoreAction.FOLLOW);

        // The network call runs in doInBackground, and the dialog is shown from onPostExecute on
        // the main thread. A missing edition or playlist uri, a missing manager or a failed follow
        // all end in the login error.
        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void): Boolean {
                val provider = DataProviders.from(context).get(EditionDataProvider::class.java)!!;
                val edition = provider.edition;
                // Without an edition or a playlist uri, the task returns false; the null check
                // here is what the !! on the next step relies on.
                if (edition?.playlist_uri != null) {
                    val manager = DataProviders.from(context).get(SpotifyApiManager::class.java);
                    if (manager?.followFestivalPlaylist(edition.playlist_uri!!) == true) {
                        return true;
                    }
                }
                return false;
            }

            override fun onPostExecute(success: Boolean) {
                if (success) {
                    showFollowSuccess(context);
                } else {
                    showLoginError(context);
                }
            }
        }.execute()
    }

    /**
     * Unlike following, creating a playlist does not need the edition's playlist uri.
     */
    private fun createPlaylist() {
        val client = SpotifyClient.from(context)
        val authenticator = client.authenticator;
        if (!authenticator.isAuthenticated) {
            showLoginError(context);
            return;
        }

        val analytics = Analytics.getAnalytics();
        analytics.trackMusicplayerMore(getAnalyticsScreenName(), artistName?: "", trackName?: "", MusicplayerMoreAction.SAVE);

        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void): Boolean {
                val manager = DataProviders.from(context).get(SpotifyApiManager::class.java);
                // A missing SpotifyApiManager gives null, which is not == true, so it ends in the
                // login error just like a failed create.
                if (manager?.createFestivalPlaylist() == true) {
                    return true;
                }
                return false;
            }

            override fun onPostExecute(success: Boolean) {
                if (success) {
                    showCreateSuccess();
                } else {
                    showLoginError(context);
                }
            }
        }.execute()
    }

    private fun showLoginError(context: Context) {
        // The OK button opens the app's "profile/settings" uri through CoreApp; Cancel has no
        // listener and only closes the dialog.
        AlertDialog.Builder(context, R.style.AppDialog)
            .setTitle(R.string.alert_spotifylogin_error_title)
            .setMessage(R.string.alert_spotifylogin_error_body)
            .setPositiveButton(R.string.alert_spotifylogin_error_btn_ok, DialogInterface.OnClickListener { dialog, which ->
                val app = CoreApp.from(context);
                app.open(context, CoreApp.from(context).getUriBuilder().setPath("profile/settings").build())
            })
            .setNegativeButton(R.string.alert_spotifylogin_error_btn_cancel, null)
            .show();
    }

    /**
     * The only button has no listener, so it just closes the dialog.
     */
    private fun showFollowSuccess(context: Context) {
        AlertDialog.Builder(context, R.style.AppDialog)
                .setTitle(R.string.alert_spotifyplaylist_followed_title)
                .setMessage(R.string.alert_spotifyplaylist_followed_body)
                .setPositiveButton(R.string.alert_spotifyplaylist_followed_btn_ok, null)
                .show();
    }

    /**
     * This uses the class's context property, since it takes no context parameter.
     */
    private fun showCreateSuccess() {
        AlertDialog.Builder(context, R.style.AppDialog)
                .setTitle(R.string.alert_spotifyplaylist_created_title)
                .setMessage(R.string.alert_spotifyplaylist_created_body)
                .setPositiveButton(R.string.alert_spotifyplaylist_created_btn_ok, null)
                .show();
    }
}
