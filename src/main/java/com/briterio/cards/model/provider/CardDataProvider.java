/*
 * Rebuilds and reads the feed's cards in the card table, one per artist named in the
 * recommendation table, and tells subscribers after each rebuild.
 */
package com.briterio.cards.model.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.briterio.base.model.provider.DataProvider;
import com.briterio.cards.model.database.entity.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's cards, made from the recommendations; subscribers hear when they are made again.
 */
public class CardDataProvider extends DataProvider
{
    /**
     * Makes the cards again: one card for each recommended artist.
     */
    public void rebuildCardslist()
    {
        SQLiteDatabase db = getDatabase();
        // The delete and the refill commit together; if the insert fails, the old cards stay.
        db.beginTransaction();
        try
        {
            db.delete("card", null, null);
            // DISTINCT gives only one card to an artist recommended by several sources.
            db.execSQL("INSERT INTO card (artist_id) SELECT DISTINCT artist_id FROM recommendation");
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }

        // Sent after endTransaction, so receivers that call getCards see the new rows.
        notifyChanged();
    }

    @NonNull
    public List<Card> getCards()
    {
        List<Card> cards = new ArrayList<>();
        // The join drops cards whose artist row is missing. Rows are sorted by artist name, and
        // the list is empty when there are none.
        try (Cursor c = getDatabase().rawQuery("SELECT artist.name FROM card JOIN artist ON artist.id = card.artist_id ORDER BY artist.name", null))
        {
            while (c.moveToNext())
            {
                Card card = new Card();
                card.artist_name = c.getString(0);
                cards.add(card);
            }
        }
        return cards;
    }
}
