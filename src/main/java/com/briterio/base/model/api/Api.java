/*
 * Holds app-wide API helpers: one shared Gson, used to parse stored JSON, and the festival id read
 * from string resources.
 */
package com.briterio.base.model.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briterio.base.R;
import com.google.gson.Gson;

public class Api
{
    private static final Gson sGson = new Gson();

    /**
     * The id of this app's festival.
     */
    @NonNull
    public static String festival(@NonNull Context context)
    {
        return context.getString(R.string.festival_id);
    }

    @NonNull
    public static Gson getGson()
    {
        return sGson;
    }
}
