/*
 * The home screen shows the music player module's feed widget, then one inflated card per
 * CardDataProvider card, each with the player's artist recommendation widget. It subscribes to the
 * card provider in onCreate and unsubscribes in onDestroy. The cards are redrawn on every change
 * broadcast.
 */
package com.briterio.feed.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.Modules;
import com.briterio.base.R;
import com.briterio.base.WidgetFactory;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DrawerActivity;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;

/**
 * The home screen: the feed's music widget and its cards.
 */
public class FeedActivity extends DrawerActivity
{
    private CardDataProvider mCards;
    private ViewGroup mCardsView;

    /**
     * Kept in a field so that the same receiver that subscribes can be unsubscribed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            showCards();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_activity);

        CoreApp.from(this).getWidget(this, Modules.MUSICPLAYER, WidgetFactory.FEED_WIDGET, (ViewGroup) ButterKnife.findById(this, R.id.feed_widget), null);

        mCardsView = ButterKnife.findById(this, R.id.feed_cards);
        mCards = DataProviders.from(this).get(CardDataProvider.class);
        // Subscribed before the first draw, so a rebuild that happens afterwards is not missed.
        mCards.subscribe(mReceiver);
        showCards();
    }

    @Override
    protected void onDestroy()
    {
        mCards.unsubscribe(mReceiver);
        super.onDestroy();
    }

    private void showCards()
    {
        // Old cards are removed first, so each broadcast redraws the list instead of adding to it.
        mCardsView.removeAllViews();
        for (Card card : mCards.getCards())
        {
            // Inflated with attachToRoot false so the layout params of mCardsView apply, then
            // added by hand once filled.
            ViewGroup cardView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.feed_card, mCardsView, false);
            TextView title = ButterKnife.findById(cardView, R.id.card_title);
            title.setText(card.artist_name);

            Bundle parameters = new Bundle();
            // The artist name is the only parameter the recommendation widget gets.
            parameters.putString("artistName", card.artist_name);
            cardView.addView(CoreApp.from(this).getWidget(this, Modules.MUSICPLAYER, WidgetFactory.ARTIST_RECOMMENDATION_WIDGET, cardView, parameters));
            mCardsView.addView(cardView);
        }
    }
}
