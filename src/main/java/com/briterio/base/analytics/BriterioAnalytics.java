/*
 * Turns each analytics event into one log line. Every public track method passes a fixed event
 * name and its arguments to track, which formats them and hands the text to the LoggingService
 * found through ServiceProvider. The enums limit which screens and actions each event may name.
 */
package com.briterio.base.analytics;

import androidx.annotation.NonNull;

import co.novemberfive.android.serviceprovider.core.ServiceProvider;
import co.novemberfive.android.serviceprovider.core.logging.LoggingService;

/**
 * The app's analytics events. Each event is recorded with its values through the logging
 * service, as "analytics <event>: <value>, <value>...".
 */
public class BriterioAnalytics
{
    /**
     * Each enum constant is logged in lower case, so NEWSFEED appears as "newsfeed".
     */
    public enum MusicplayerTrackStartScreenName
    {
        NEWSFEED
    }

    public enum MusicplayerTrackStopScreenName
    {
        NEWSFEED, BIO, PROFILE, PLAYLIST
    }

    public enum MusicplayerPlayScreenName
    {
        NEWSFEED, BIO, PROFILE, PLAYLIST
    }

    public enum MusicplayerNextScreenName
    {
        NEWSFEED, BIO, PROFILE, PLAYLIST
    }

    public enum MusicplayerPreviousScreenName
    {
        NEWSFEED, BIO, PROFILE, PLAYLIST
    }

    public enum MusicplayerMoreScreenName
    {
        NEWSFEED, BIO, PROFILE, PLAYLIST
    }

    public enum MusicplayerMoreAction
    {
        FOLLOW, SAVE, ADDMYPLAYLIST, TRACK, ARTIST
    }

    public void trackMusicplayerTrackStart(@NonNull MusicplayerTrackStartScreenName screenName, String artistName, String trackName)
    {
        track("musicplayer_track_start", screenName, artistName, trackName);
    }

    public void trackMusicplayerTrackStop(@NonNull MusicplayerTrackStopScreenName screenName, String artistName, String trackName, int durationInSeconds)
    {
        track("musicplayer_track_stop", screenName, artistName, trackName, durationInSeconds);
    }

    public void trackMusicplayerPlay(@NonNull MusicplayerPlayScreenName screenName, String artistName, String trackName)
    {
        track("musicplayer_play", screenName, artistName, trackName);
    }

    public void trackMusicplayerNext(@NonNull MusicplayerNextScreenName screenName, String artistName, String trackName)
    {
        track("musicplayer_next", screenName, artistName, trackName);
    }

    public void trackMusicplayerPrevious(@NonNull MusicplayerPreviousScreenName screenName, String artistName, String trackName)
    {
        track("musicplayer_previous", screenName, artistName, trackName);
    }

    /**
     * The action is logged last, after the track name, and is also lower-cased.
     */
    public void trackMusicplayerMore(@NonNull MusicplayerMoreScreenName screenName, @NonNull String artistName, @NonNull String trackName, @NonNull MusicplayerMoreAction action)
    {
        track("musicplayer_more", screenName, artistName, trackName, action);
    }

    public void trackLineupSelectStage(String stageName)
    {
        track("lineup_select_stage", stageName);
    }

    private void track(@NonNull String event, Object... values)
    {
        // Values follow a colon, the first after a space and the rest after commas:
        // trackMusicplayerTrackStop(BIO, "A", "T", 30) gives "analytics musicplayer_track_stop:
        // bio, A, T, 30".
        StringBuilder message = new StringBuilder("analytics ").append(event).append(":");
        for (int i = 0; i < values.length; i++)
        {
            // Enums are lower-cased through toString, while other values go through
            // StringBuilder.append(Object). A null artist or track name is therefore written as
            // "null", and an event with no values ends at the colon.
            message.append(i == 0 ? " " : ", ").append(values[i] instanceof Enum ? values[i].toString().toLowerCase() : values[i]);
        }
        ServiceProvider.get(LoggingService.class).log(null, message.toString());
    }
}
