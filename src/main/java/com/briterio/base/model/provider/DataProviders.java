/*
 * Creates and caches one instance of each DataProvider subclass, keyed by class. It calls onCreate
 * on each instance with the application context before first returning it.
 */
package com.briterio.base.model.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briterio.base.CoreApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's data providers, each created once, on first use, with the application context.
 */
public class DataProviders
{
    private final Context mContext;
    private final Map<Class<?>, DataProvider> mProviders = new HashMap<>();

    public DataProviders(@NonNull Context context)
    {
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static DataProviders from(@NonNull Context context)
    {
        return CoreApp.from(context).getDataProviders();
    }

    @NonNull
    public synchronized <T extends DataProvider> T get(@NonNull Class<T> type)
    {
        DataProvider provider = mProviders.get(type);
        if (provider == null)
        {
            try
            {
                // Needs a public no-argument constructor; any failure becomes an
                // IllegalArgumentException and nothing is cached.
                provider = type.newInstance();
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Cannot create " + type.getName(), e);
            }
            // Cached before onCreate, so a provider whose onCreate asks for its own type gets this
            // instance instead of creating another.
            mProviders.put(type, provider);
            provider.onCreate(mContext);
        }

        return type.cast(provider);
    }
}
