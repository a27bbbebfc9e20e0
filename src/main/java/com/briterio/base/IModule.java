package com.briterio.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A module's answers to questions that other modules ask by key.
 */
public interface IModule
{
    /**
     * @return
     * The value for the key, or null when this module does not know it.
     */
    @Nullable
    Object getData(@NonNull Context context, @NonNull String key);
}
