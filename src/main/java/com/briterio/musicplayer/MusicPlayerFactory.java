/*
 * Forwards each music player request to the MusicPlayerFactoryInterface feature of the module
 * named by WidgetFactory.getImplementedModule. The module is looked up again on every call, so
 * nothing is cached. Each method returns null when the lookup yields no factory.
 */
package com.briterio.musicplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.musicplayer.player.core.MusicPlayer;

/**
 * Forwards to the factory of the streaming module chosen by WidgetFactory.getImplementedModule.
 */
public class MusicPlayerFactory implements MusicPlayerFactoryInterface
{
    @Nullable
    private MusicPlayerFactoryInterface getImplementedFactory(@NonNull Context context)
    {
        // Called once by each public method, so a change in the implemented module takes effect at
        // the next call.
        return CoreApp.from(context).getModuleFeature(WidgetFactory.getImplementedModule(context), MusicPlayerFactoryInterface.class);
    }

    @Nullable
    @Override
    public MusicPlayer getMusicPlayer(@NonNull Context context)
    {
        MusicPlayerFactoryInterface factory = getImplementedFactory(context);
        return factory == null ? null : factory.getMusicPlayer(context);
    }

    @Override
    public String getTitle(@NonNull Context context)
    {
        MusicPlayerFactoryInterface factory = getImplementedFactory(context);
        return factory == null ? null : factory.getTitle(context);
    }

    @Override
    public String getAnalyticsPrefix(@NonNull Context context)
    {
        MusicPlayerFactoryInterface factory = getImplementedFactory(context);
        return factory == null ? null : factory.getAnalyticsPrefix(context);
    }
}
