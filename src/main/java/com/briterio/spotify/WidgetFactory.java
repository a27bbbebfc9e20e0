/*
 * Builds the Spotify module's widgets by name. The feed widget, the music widgets, the feature
 * toggle and the artist recommendation are returned as views for the caller to place. The track
 * menu and the music popup are shown at once and yield null, as does any unknown or null name.
 */
package com.briterio.spotify;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.briterio.base.CoreApp;
import com.briterio.musicplayer.player.presenters.ArtistMusicPlayerServicePresenter;
import com.briterio.musicplayer.player.presenters.FavoritesMusicPlayerServicePresenter;
import com.briterio.musicplayer.view.MusicWidgetView;
import com.briterio.spotify.view.SpotifyPopupMenu;
import com.briterio.spotify.view.SpotifyRecommendationDetailView;
import com.briterio.spotify.view.settings.SpotifyToggleLayout;

/**
 * The Spotify module's widgets, for each name that the music player module forwards.
 */
public class WidgetFactory implements com.briterio.base.WidgetFactory
{
    /**
     * The module needs no setup here, so init does nothing.
     */
    @Override
    public void init(@NonNull Context context)
    {
    }

    @Nullable
    @Override
    public View build(@NonNull final Context context, @Nullable String name, @Nullable ViewGroup parent, @Nullable Bundle parameters)
    {
        if (FEED_WIDGET.equals(name))
        {
            // Inflated with attachToRoot false, so the caller adds the view to its parent.
            return LayoutInflater.from(context).inflate(R.layout.feed_widget, parent, false);
        }
        else if (ARTIST_MUSIC_WIDGET.equals(name) || FAVORITES_MUSIC_WIDGET.equals(name))
        {
            MusicWidgetView widget = (MusicWidgetView) LayoutInflater.from(context).inflate(R.layout.music_widget, parent, false);
            // Only an artist widget with parameters gets the artist presenter. An artist widget
            // without parameters falls back to favourites, and a missing "artistId" reads as 0.
            widget.setPresenter(ARTIST_MUSIC_WIDGET.equals(name) && parameters != null ? new ArtistMusicPlayerServicePresenter(parameters.getInt("artistId"))
                : new FavoritesMusicPlayerServicePresenter());
            return widget;
        }
        else if (MUSIC_MORE_DIALOG.equals(name) && parent != null && parameters != null)
        {
            // Reached only when both parent and parameters exist; otherwise nothing is shown and
            // null is returned. Missing string keys read as null, and a missing "createPlaylist"
            // reads as 0.
            SpotifyPopupMenu menu = new SpotifyPopupMenu(context, parent);
            menu.setTrackId(parameters.getString("trackId"));
            menu.setTrackName(parameters.getString("trackName"));
            menu.setArtistId(parameters.getString("artistId"));
            menu.setArtistName(parameters.getString("artistName"));
            menu.setTrackingClass(parameters.getString("trackingClass"));
            menu.setCreatePlaylist(parameters.getInt("createPlaylist"));
            menu.show();
        }
        else if (MUSIC_POPUP.equals(name))
        {
            // Shown at once. Its positive button opens the "profile/settings" path through
            // CoreApp, and cancel only closes the dialog.
            new AlertDialog.Builder(context, R.style.AppDialog)
                .setTitle(R.string.alert_musicpopup_title)
                .setMessage(R.string.alert_musicpopup_body)
                .setPositiveButton(R.string.alert_musicpopup_btn_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CoreApp.from(context).open(context, CoreApp.from(context).getUriBuilder().setPath("profile/settings").build());
                    }
                })
                .setNegativeButton(R.string.alert_musicpopup_btn_cancel, null)
                .show();
        }
        else if (FEATURETOGGLE.equals(name))
        {
            return new SpotifyToggleLayout(context);
        }
        else if (ARTIST_RECOMMENDATION_WIDGET.equals(name))
        {
            SpotifyRecommendationDetailView view = new SpotifyRecommendationDetailView(context);
            // Without parameters the recommendation view gets a null artist name.
            view.setSuggestionArtistName(parameters != null ? parameters.getString("artistName") : null);
            return view;
        }

        return null;
    }
}
