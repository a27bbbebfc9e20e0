/*
 * Holds a playlist's tracks as an array; it is serializable, like MusicTrack.
 */
package com.briterio.base.model.model;

import java.io.Serializable;

public class Playlist implements Serializable
{
    public MusicTrack[] tracks;
}
