/*
 * Registers the app's modules at start-up and acts as the lookup between them. onCreate stores
 * each module name with its feature objects, in order, and the public methods search those lists
 * by name and type. Widget factories are initialised as they are added, and navigation walks the
 * modules in registration order. App uris are built from the url_scheme resource, and one
 * DataProviders is held, made on first request.
 */
package com.briterio.base;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.feed.view.FeedActivity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application. It creates the classes of each module it has and keeps them by module name;
 * other modules reach them through hasModule, getModuleFeature, getWidget and open.
 */
public class CoreApp extends Application
{
    /**
     * Insertion order is kept, so open asks the modules in the order onCreate adds them. A module
     * added without features maps to an empty list, so hasModule is true for it while
     * getModuleFeature returns null.
     */
    private final Map<String, List<Object>> mModules = new LinkedHashMap<>();
    private DataProviders mDataProviders;

    public static CoreApp from(@NonNull Context context)
    {
        return (CoreApp) context.getApplicationContext();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // This module and the next carry no features; they only make hasModule true for their
        // names.
        addModule("com.briterio.base");
        addModule(Modules.FEED);
        addModule(Modules.PROFILE, new com.briterio.profile.NavigationManager());
        addModule(Modules.LINEUP, new com.briterio.lineup.NavigationManager());
        addModule(Modules.MUSICPLAYER, new com.briterio.musicplayer.WidgetFactory(), new com.briterio.musicplayer.NavigationManager(),
            new com.briterio.musicplayer.MusicPlayerFactory(), new com.briterio.musicplayer.MusicPlayerModule());
        addModule(Modules.SPOTIFY, new com.briterio.spotify.WidgetFactory(), new com.briterio.spotify.MusicPlayerFactory(),
            new com.briterio.spotify.SpotifyModule());
        addModule(Modules.SPOTIFYRADIO, new com.briterio.spotifyradio.WidgetFactory());

        // The music notification posts to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // IMPORTANCE_LOW lets the notification show without sound; the channel class exists
            // only from API 26, hence the version check.
            NotificationChannel channel = new NotificationChannel("media", getString(R.string.notification_channel_media), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Each WidgetFactory among the features is given the application before the list is stored.
     * Adding the same name again replaces the earlier list but keeps its first place in the order.
     */
    private void addModule(@NonNull String module, Object... features)
    {
        for (Object feature : features)
        {
            if (feature instanceof WidgetFactory)
            {
                ((WidgetFactory) feature).init(this);
            }
        }
        mModules.put(module, Arrays.asList(features));
    }

    public boolean hasModule(@NonNull String module)
    {
        return mModules.containsKey(module);
    }

    /**
     * @return
     * The module's object of that type, or null when the module has none.
     */
    @Nullable
    public <T> T getModuleFeature(@NonNull String module, @NonNull Class<T> type)
    {
        List<Object> features = mModules.get(module);
        if (features != null)
        {
            for (Object feature : features)
            {
                // The first match in the order passed to addModule wins, so a module with two
                // objects of the type only ever returns the first.
                if (type.isInstance(feature))
                {
                    return type.cast(feature);
                }
            }
        }

        return null;
    }

    @Nullable
    public View getWidget(@NonNull Context context, @NonNull String module, @Nullable String name, @Nullable ViewGroup container, @Nullable Bundle parameters)
    {
        WidgetFactory factory = getModuleFeature(module, WidgetFactory.class);
        return factory == null ? null : factory.build(context, name, container, parameters);
    }

    /**
     * Asks each module's navigation manager in turn until one handles the uri.
     */
    public boolean open(@NonNull Context context, @NonNull Uri uri)
    {
        for (String module : mModules.keySet())
        {
            INavigationManager manager = getModuleFeature(module, INavigationManager.class);
            // A manager whose getIntent returns null makes handle return false, so the loop moves
            // on to the next module; with no match, false is returned and nothing opens.
            if (manager != null && manager.handle(context, uri, null))
            {
                return true;
            }
        }

        return false;
    }

    @NonNull
    public String getUrlScheme()
    {
        // The separator is appended here, so setPath takes the rest without it: "profile/settings"
        // builds to the scheme plus "://profile/settings", whose host is "profile".
        return getString(R.string.url_scheme) + "://";
    }

    @NonNull
    public UriBuilder getUriBuilder()
    {
        return new UriBuilder(getUrlScheme());
    }

    @NonNull
    public Class<?> getHomeActivityClass()
    {
        return FeedActivity.class;
    }

    @NonNull
    public synchronized DataProviders getDataProviders()
    {
        // Created lazily under the app's lock, so concurrent first calls still share one instance.
        if (mDataProviders == null)
        {
            mDataProviders = new DataProviders(this);
        }
        return mDataProviders;
    }

    /**
     * Builds app uris: the first segment of the path is the uri's host, such as "radio" in
     * "briterio://radio".
     */
    public static class UriBuilder
    {
        private final String mScheme;
        private String mPath = "";

        UriBuilder(@NonNull String scheme)
        {
            mScheme = scheme;
        }

        @NonNull
        public UriBuilder setPath(@NonNull String path)
        {
            mPath = path;
            return this;
        }

        @NonNull
        public Uri build()
        {
            return Uri.parse(mScheme + mPath);
        }
    }
}
