/*
 * Forwards getData to the IModule of the module named by WidgetFactory.getImplementedModule,
 * looked up on every call, and returns null when that module has none.
 */
package com.briterio.musicplayer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;

/**
 * Answers "musicloginstatus" and "musicpremiumstatus" from the implemented streaming module.
 */
public class MusicPlayerModule implements IModule
{
    @Nullable
    @Override
    public Object getData(@NonNull Context context, @NonNull String key)
    {
        IModule module = CoreApp.from(context).getModuleFeature(WidgetFactory.getImplementedModule(context), IModule.class);
        return module == null ? null : module.getData(context, key);
    }
}
