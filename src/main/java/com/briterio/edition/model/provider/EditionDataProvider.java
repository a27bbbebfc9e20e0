/*
 * Loads the festival edition once, when DataProviders creates this provider, and keeps it in
 * memory. It holds the first edition row's playlist uri and parsed playlist, plus every edition
 * date.
 */
package com.briterio.edition.model.provider;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.model.Playlist;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.database.entity.EditionDate;

import java.util.ArrayList;

/**
 * The festival's edition; subscribers hear when it is loaded.
 */
public class EditionDataProvider extends DataProvider
{
    private Edition mEdition;

    @Override
    public void onCreate(@NonNull Context context)
    {
        super.onCreate(context);
        load();
    }

    @Nullable
    public Edition getEdition()
    {
        return mEdition;
    }

    private void load()
    {
        try (Cursor c = getDatabase().rawQuery("SELECT playlist_uri, playlist FROM edition LIMIT 1", null))
        {
            // With no edition row the method stops here: getEdition keeps returning null and no
            // change is sent.
            if (!c.moveToFirst())
            {
                return;
            }
            Edition edition = new Edition();
            edition.playlist_uri = c.getString(0);
            // The playlist column holds the JSON text that Database stored, parsed back with the
            // shared Gson.
            edition.playlist = Api.getGson().fromJson(c.getString(1), Playlist.class);
            edition.dates = new ArrayList<>();
            mEdition = edition;
        }

        // Dates stored as yyyy-MM-dd sort as text in calendar order, so dates.get(0) is the first
        // day.
        try (Cursor c = getDatabase().rawQuery("SELECT id, date FROM edition_date ORDER BY date", null))
        {
            while (c.moveToNext())
            {
                EditionDate date = new EditionDate();
                date.id = c.getInt(0);
                date.date = c.getString(1);
                mEdition.dates.add(date);
            }
        }

        notifyChanged();
    }
}
