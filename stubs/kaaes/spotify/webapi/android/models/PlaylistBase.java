package kaaes.spotify.webapi.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the in-memory replacement for the Spotify Web API client (not served by any registry).
 */
public class PlaylistBase
{
    public String id;
    public String name;
    public UserPublic owner;
    public List<Image> images = new ArrayList<>();
}
