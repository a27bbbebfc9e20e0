package com.briterio.user.model.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.briterio.base.model.provider.DataProvider;

import java.util.List;

/**
 * The artists recommended to the user, kept by the source that recommends them.
 */
public class RecommendationsProvider extends DataProvider
{
    /**
     * The ids replace those that the source recommended before.
     */
    public void addArtistIds(@NonNull List<Integer> artistIds, @NonNull String source)
    {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try
        {
            db.delete("recommendation", "source = ?", new String[]{source});
            for (Integer artistId : artistIds)
            {
                ContentValues values = new ContentValues();
                values.put("artist_id", artistId);
                values.put("source", source);
                db.insert("recommendation", null, values);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
