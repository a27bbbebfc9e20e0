/*
 * Defines the identifier strings of the app's feature modules and gathers them in one array. The
 * music player's widget factory passes these constants to CoreApp.hasModule to choose which music
 * service backs a widget.
 */
package com.briterio.base;

/**
 * This class contains the names of the available modules.
 */
public class Modules
{
    /**
     * Each constant is matched by its exact string value, so changing one changes which module it
     * refers to wherever it is checked.
     */
    public static final String BASICMAP = "com.briterio.basicmap";
    public static final String EXPLORE = "com.briterio.explore";
    public static final String FEED = "com.briterio.feed";
    public static final String FULLMAP = "com.briterio.fullmap";
    public static final String LIVESTREAM = "com.briterio.livestream";
    public static final String LINEUP = "com.briterio.lineup";
    public static final String FB_CONNECT = "com.briterio.facebookconnect";
    public static final String PERFORMERS = "com.briterio.performers";
    public static final String PRACTICAL = "com.briterio.practical";
    public static final String PROFILE = "com.briterio.profile";
    public static final String SCHEDULE = "com.briterio.schedule";
    public static final String MUSICPLAYER = "com.briterio.musicplayer";
    /**
     * SPOTIFY and DEEZER, and their radio counterparts, are checked in that order by the music
     * player's widget factory, so Spotify wins when both are present.
     */
    public static final String SPOTIFY = "com.briterio.spotify";
    public static final String SPOTIFYRADIO = "com.briterio.spotifyradio";
    public static final String DEEZER = "com.briterio.deezer";
    public static final String DEEZERRADIO = "com.briterio.deezerradio";
    public static final String CROWDCONNECTED = "com.briterio.crowdconnected";
    public static final String FRIENDFINDER = "com.briterio.friendfinder";
    public static final String COGNITO_CONNECT = "com.briterio.cognitoconnect";
    public static final String AR = "com.briterio.ar";
    public static final String TML_RADIO = "com.briterio.tmlradio";
    public static final String PRIVACY = "com.briterio.privacy";
    public static final String PERMISSIONS = "com.briterio.permissions";
    public static final String SELECT_FAVORITES = "com.briterio.selectfavorites";

    /**
     * Holds all 24 constants above, each once, in declaration order except that AR precedes
     * COGNITO_CONNECT; a new module has to be added both above and here.
     */
    public static final String[] MODULES = {
        BASICMAP,
        EXPLORE,
        FEED,
        FULLMAP,
        LIVESTREAM,
        LINEUP,
        FB_CONNECT,
        PERFORMERS,
        PRACTICAL,
        PROFILE,
        SCHEDULE,
        MUSICPLAYER,
        SPOTIFY,
        SPOTIFYRADIO,
        DEEZER,
        DEEZERRADIO,
        CROWDCONNECTED,
        FRIENDFINDER,
        AR,
        COGNITO_CONNECT,
        TML_RADIO,
        PRIVACY,
	    PERMISSIONS,
        SELECT_FAVORITES
    };
}
