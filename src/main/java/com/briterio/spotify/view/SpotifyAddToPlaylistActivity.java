/*
 * Adds one track, passed as the "trackId" extra, to one of the user's own Spotify playlists.
 * onCreate builds a SpotifyApi from the stored access token and fetches the current user. It then
 * fetches the user's playlists and keeps only those the user owns; if none remain, a public
 * playlist is created and shown as the single row. Tapping a row goes through a PublishSubject to
 * an addTracksToPlaylist request carrying the track URI. Each failed request shows an error dialog
 * that closes the activity, and a success shows a dialog whose button closes it.
 */
package com.briterio.spotify.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.briterio.base.view.CoreActivity;
import com.briterio.spotify.R;
import com.briterio.spotify.model.SpotifyClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistBase;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.UserPrivate;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscriber;
import rx.subjects.PublishSubject;

public class SpotifyAddToPlaylistActivity extends CoreActivity {

  /**
   * Holds the id from the intent; the first tap adds the "spotify:track:" prefix unless the id
   * already starts with "spotify".
   */
  private String mTrackId;

  private RecyclerView mRecyclerView;
  /**
   * Holds only the user's own playlists; getPlaylists replaces it wholesale with the filtered
   * page.
   */
  private List<PlaylistSimple> mData = new ArrayList<>();

  private SpotifyApi mSpotifyApi;
  /**
   * Set by getMe before getPlaylists runs; its id is used for owner filtering, for playlist
   * creation and for adding tracks.
   */
  private UserPrivate mUser;
  /**
   * Set only when the user owns no playlist; when set, the adapter shows it as one extra row after
   * mData.
   */
  private Playlist mCreatedPlaylist;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.spotify_add_to_playlist);

    mTrackId = getIntent().getStringExtra("trackId");
    // A missing or empty id shows the error dialog but setup below still runs; dismissing the
    // dialog finishes the activity.
    if (TextUtils.isEmpty(mTrackId)) {
      showErrorDialog();
    }

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    mRecyclerView = ButterKnife.findById(this, R.id.add_to_playlist_list);
    ButterKnife.findById(this, R.id.btn_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    mSpotifyApi = new SpotifyApi();
    String token = SpotifyClient.from(this).getAuthenticator().getAccessToken();
    mSpotifyApi.setAccessToken(token);
    // Playlists can only be filtered by owner once the user is known, so getPlaylists is chained
    // from this callback instead of being called directly.
    mSpotifyApi.getService().getMe(new retrofit.Callback<UserPrivate>() {
      @Override
      public void success(UserPrivate userPrivate, Response response) {
        mUser = userPrivate;

        getPlaylists();
      }

      @Override
      public void failure(RetrofitError error) {
        showErrorDialog();
      }
    });

    // Row clicks are published here so the add-track request is built in a single subscriber
    // rather than in every bound row.
    final PublishSubject<PlaylistBase> onClickSubject = PublishSubject.create();

    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.setAdapter(new RecyclerView.Adapter<PlaylistViewHolder>() {
      @Override
      public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.spotify_add_to_playlist_cell, parent, false)
        );
      }

      @Override
      public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        PlaylistBase item;

        // Positions below mData.size() are owned playlists; the one position past them exists only
        // when mCreatedPlaylist is set, as getItemCount shows.
        if (position < mData.size()) {
          PlaylistSimple playlist = mData.get(position);
          // The last entry of the image list is loaded; with no images the placeholder drawable is
          // loaded directly.
          if (playlist.images.size() > 0) {
            Picasso.with(holder.itemView.getContext()).load(playlist.images.get(playlist.images.size() - 1).url).placeholder(R.drawable.img_thumbs_artist_small).into(holder.imageView);
          } else {
            Picasso.with(holder.itemView.getContext()).load(R.drawable.img_thumbs_artist_small).into(holder.imageView);
          }
          holder.titleTextView.setText(playlist.name);
          // Renders the total followed by the action_playlist_tracks string, e.g. a total of 12
          // becomes "12 " plus that string.
          holder.countTextView.setText(String.format(Locale.getDefault(), "%d %s", playlist.tracks.total, getString(R.string.action_playlist_tracks)));
          item = playlist;
        } else {
          if (mCreatedPlaylist.images.size() > 0) {
            Picasso.with(holder.itemView.getContext()).load(mCreatedPlaylist.images.get(mCreatedPlaylist.images.size() - 1).url).placeholder(R.drawable.img_thumbs_artist_small).into(holder.imageView);
          } else {
            Picasso.with(holder.itemView.getContext()).load(R.drawable.img_thumbs_artist_small).into(holder.imageView);
          }
          holder.titleTextView.setText(mCreatedPlaylist.name);
          holder.countTextView.setText(String.format(Locale.getDefault(), "%d %s", mCreatedPlaylist.tracks.total, getString(R.string.action_playlist_tracks)));
          item = mCreatedPlaylist;
        }

        final PlaylistBase finalItem = item;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onClickSubject.onNext(finalItem);
          }
        });
      }

      @Override
      public int getItemCount() {
        // For example, 3 owned playlists give 3 rows, no owned playlist plus a created one gives 1
        // row, and before any response there are 0 rows.
        return mData.size() + (mCreatedPlaylist != null ? 1 : 0);
      }
    });

    onClickSubject.asObservable().subscribe(new Subscriber<PlaylistBase>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onNext(PlaylistBase playlistBase) {
        Map<String, Object> body = new HashMap<>();
        Set<String> tracks = new HashSet<>();

        // A bare id becomes a URI, e.g. "abc" becomes "spotify:track:abc"; the field itself is
        // rewritten, so later taps reuse the prefixed value.
        if (!mTrackId.startsWith("spotify")) {
          mTrackId = "spotify:track:" + mTrackId;
        }
        tracks.add(mTrackId);

        // The request body is a map whose "uris" entry is a set holding the single track URI.
        body.put("uris", tracks);
        mSpotifyApi.getService().addTracksToPlaylist(mUser.id, playlistBase.id, null, body, new retrofit.Callback<Pager<PlaylistTrack>>() {
          @Override
          public void success(Pager<PlaylistTrack> playlistTrackPager, Response response) {
            showSuccessfulDialog();
          }

          @Override
          public void failure(RetrofitError error) {
            showErrorDialog();
          }
        });
      }
    });
  }

  private void getPlaylists() {
    mSpotifyApi.getService().getMyPlaylists(new retrofit.Callback<Pager<PlaylistSimple>>() {
      @Override
      public void success(Pager<PlaylistSimple> playlistSimplePager, Response response) {
        mData = playlistSimplePager.items;

        // Walks backwards so removing index i never shifts entries still to be checked; with [own,
        // other, own], index 2 is kept, index 1 is removed, and index 0 is still checked
        // correctly.
        for (int i = mData.size() - 1; i >= 0; i--) {
          if (!mData.get(i).owner.id.equals(mUser.id)) {
            mData.remove(i);
          }
        }

        // With no owned playlist the list stays empty; it refreshes only after createPlaylist
        // succeeds.
        if (mData.isEmpty()) {
          createPlaylist();
        } else {
          mRecyclerView.getAdapter().notifyDataSetChanged();
        }
      }

      @Override
      public void failure(RetrofitError error) {
        showErrorDialog();
      }
    });
  }

  private void createPlaylist() {
    Map<String, Object> body = new HashMap<>();
    // The "%@" placeholder in the title resource is replaced with the application name.
    body.put("name", getString(R.string.playlist_title).replace("%@", getString(R.string.applicationName)));
    body.put("public", true);
    mSpotifyApi.getService().createPlaylist(mUser.id, body, new retrofit.Callback<Playlist>() {
      @Override
      public void success(Playlist playlist, Response response) {
        mCreatedPlaylist = playlist;

        mRecyclerView.getAdapter().notifyDataSetChanged();
      }

      @Override
      public void failure(RetrofitError error) {
        showErrorDialog();
      }
    });
  }

  private void showErrorDialog() {
    // Does nothing once the activity is finishing, so a late callback opens no dialog on a closing
    // screen.
    if (isFinishing()) return;
    new AlertDialog.Builder(this, R.style.AppDialog)
            .setTitle(R.string.add_to_playlist_dialog_error_title)
            .setMessage(R.string.add_to_playlist_dialog_error_body)
            .setPositiveButton(R.string.add_to_playlist_dialog_error_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                finish();
              }
            })
            .show();
  }

  private void showSuccessfulDialog() {
    if (isFinishing()) return;
    // Unlike the error dialog, cancelling this one leaves the activity open; only the button
    // finishes it.
    new AlertDialog.Builder(this, R.style.AppDialog)
            .setTitle(R.string.add_to_playlist_dialog_success_title)
            .setMessage(R.string.add_to_playlist_dialog_success_body)
            .setPositiveButton(R.string.add_to_playlist_dialog_success_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            })
            .show();
  }

  /**
   * Holds the image, title and count views of one row, looked up once when the row is inflated.
   */
  private class PlaylistViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    TextView titleTextView;
    TextView countTextView;


    public PlaylistViewHolder(View itemView) {
      super(itemView);

      imageView = ButterKnife.findById(itemView, R.id.playlist_image);
      titleTextView = ButterKnife.findById(itemView, R.id.playlist_title);
      countTextView = ButterKnife.findById(itemView, R.id.playlist_count);
    }
  }
}
