package com.briterio.edition.model.database.entity;

import com.briterio.base.model.model.Playlist;

import java.util.List;

public class Edition
{
    /**
     * The Spotify uri of the edition's playlist, such as "spotify:user:owner:playlist:id".
     */
    public String playlist_uri;
    public Playlist playlist;
    public List<EditionDate> dates;
}
