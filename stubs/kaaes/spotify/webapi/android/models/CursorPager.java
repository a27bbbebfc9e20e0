package kaaes.spotify.webapi.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the in-memory replacement for the Spotify Web API client (not served by any registry).
 */
public class CursorPager<T>
{
    public List<T> items = new ArrayList<>();
}
