package com.briterio.musicplayer.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A presenter that lives from onCreate to onStop and shows on the view it takes.
 */
public abstract class Presenter<V>
{
    @Nullable
    private V mView;

    public void onCreate(@NonNull Context context)
    {
    }

    public void onTakeView(@Nullable V view)
    {
        mView = view;
    }

    @Nullable
    public V getView()
    {
        return mView;
    }

    public void onStop()
    {
    }
}
