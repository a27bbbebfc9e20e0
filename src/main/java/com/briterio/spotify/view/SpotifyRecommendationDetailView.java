/*
 * Text view for the detail line of an artist recommendation card. setSuggestionArtistName puts the
 * given name into the "{artistName}" placeholder of the suggestion string. For a null or empty
 * name, it shows the followed-on-Spotify string instead.
 */
package com.briterio.spotify.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import co.novemberfive.android.ui.widget.NoveTextView;

import com.briterio.spotify.R;

public class SpotifyRecommendationDetailView extends NoveTextView {
  public SpotifyRecommendationDetailView(Context context) {
    super(context);
  }

  public SpotifyRecommendationDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public SpotifyRecommendationDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSuggestionArtistName(String artistName) {
    if (!TextUtils.isEmpty(artistName)) {
      setText(getContext().getString(R.string.card_artistrecommend_detail_suggestion).replace("{artistName}", artistName));
    } else {
      setText(getContext().getString(R.string.card_artistrecommend_detail_followed_spotify));
    }
  }
}
