/*
 * Tracks the attached view and calls the hooks in order: the old view's onViewDetached runs while
 * getView still returns it, then onViewAttached runs for the new one. Attaching the same view
 * again runs both.
 */
package com.briterio.base.presenter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds one view at a time; attachView(null) detaches the current one.
 */
public abstract class Presenter<V>
{
    @Nullable
    private V mView;

    public void attachView(@Nullable V view)
    {
        if (mView != null)
        {
            onViewDetached();
        }

        mView = view;

        if (view != null)
        {
            onViewAttached(view);
        }
    }

    @Nullable
    public V getView()
    {
        return mView;
    }

    protected void onViewAttached(@NonNull V view)
    {
    }

    protected void onViewDetached()
    {
    }
}
