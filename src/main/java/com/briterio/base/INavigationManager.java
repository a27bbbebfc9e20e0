package com.briterio.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Opens the screens of one module for the uris it knows.
 */
public interface INavigationManager
{
    /**
     * Starts the screen for the uri.
     *
     * @return
     * False when this module does not handle the uri.
     */
    default boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options, View... sharedElements)
    {
        Intent i = getIntent(context, uri, options);
        if (i == null)
        {
            return false;
        }

        if (!(context instanceof android.app.Activity))
        {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i, options);
        return true;
    }

    /**
     * @return
     * The intent of the screen for the uri, or null when this module does not handle it.
     */
    @Nullable
    Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options);
}
