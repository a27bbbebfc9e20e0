/*
 * Keeps one SQLiteOpenHelper per application context for the file briterio.db at version 1. On
 * first open, onCreate makes the tables and copies the festival data asset into them. It inserts
 * the edition object, then the edition_date, stage, artist and performance arrays, each row
 * through insert. The recommendation and card tables start empty.
 */
package com.briterio.base.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.briterio.base.model.api.Api;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * The app's database, filled on creation from the festival data file in the assets.
 */
public class Database extends SQLiteOpenHelper
{
    public static final String DATA_FILE = "festival.json";

    private static Database sDatabase;
    private final Context mContext;

    public static synchronized Database from(@NonNull Context context)
    {
        // One helper per application, so a new application (as in each test) gets its own.
        if (sDatabase == null || sDatabase.mContext != context.getApplicationContext())
        {
            sDatabase = new Database(context.getApplicationContext());
        }
        return sDatabase;
    }

    private Database(@NonNull Context context)
    {
        super(context, "briterio.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE edition (id INTEGER PRIMARY KEY, name TEXT, playlist_uri TEXT, playlist TEXT)");
        db.execSQL("CREATE TABLE edition_date (id INTEGER PRIMARY KEY, date TEXT)");
        db.execSQL("CREATE TABLE stage (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE artist (id INTEGER PRIMARY KEY, name TEXT, spotify_artist_id TEXT, favorite INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE performance (artist_id INTEGER, date_id INTEGER, stage_id INTEGER, start TEXT)");
        db.execSQL("CREATE TABLE recommendation (artist_id INTEGER, source TEXT)");
        db.execSQL("CREATE TABLE card (artist_id INTEGER)");

        // The asset is read as UTF-8 and closed by try-with-resources whether parsing succeeds or
        // fails.
        try (Reader reader = new InputStreamReader(mContext.getAssets().open(DATA_FILE), "UTF-8"))
        {
            JsonObject data = Api.getGson().fromJson(reader, JsonObject.class);
            JsonObject edition = data.getAsJsonObject("edition");
            // insert keeps only primitive values, so the nested playlist is replaced by its JSON
            // text to land in the playlist column, where EditionDataProvider parses it back.
            edition.add("playlist", new com.google.gson.JsonPrimitive(edition.get("playlist").toString()));
            insert(db, "edition", edition);
            for (String table : new String[]{"edition_date", "stage", "artist", "performance"})
            {
                // A table name missing from the file makes getAsJsonArray return null, and the
                // loop then throws.
                for (JsonElement row : data.getAsJsonArray(table))
                {
                    insert(db, table, row.getAsJsonObject());
                }
            }
        }
        catch (IOException e)
        {
            // A missing or unreadable asset stops the database from being created, surfacing as an
            // IllegalStateException on first open.
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
    }

    /**
     * Inserts the row's values that have a column; an artist's whole entry is kept as its data.
     */
    private void insert(SQLiteDatabase db, String table, JsonObject row)
    {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, JsonElement> entry : row.entrySet())
        {
            JsonElement value = entry.getValue();
            // Objects, arrays and JSON nulls are skipped, leaving their columns NULL. Every other
            // key must name a column of the table, or insertOrThrow throws.
            if (value.isJsonPrimitive())
            {
                // Booleans are stored as "1" or "0", so favorite: true becomes 1; numbers and
                // strings are stored in their string form.
                values.put(entry.getKey(), value.getAsJsonPrimitive().isBoolean() ? (value.getAsBoolean() ? "1" : "0") : value.getAsString());
            }
        }
        if ("artist".equals(table))
        {
            values.put("data", row.toString());
        }
        db.insertOrThrow(table, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
