/*
 * Sends links whose host is radio or audioradio to the music radio screen and turns down every
 * other host. handle builds its intent through getIntent and returns true only when it started it.
 */
package com.briterio.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.INavigationManager;
import com.briterio.musicplayer.view.radio.MusicRadioActivity;

public class NavigationManager implements INavigationManager
{
    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options, View... sharedElements)
    {
        if ("radio".equals(uri.getHost()) || "audioradio".equals(uri.getHost()))
        {
            Intent i = getIntent(context, uri, options);

            // Options are passed on only from Jelly Bean, where startActivity accepts a Bundle; on
            // older versions they are dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && options != null)
            {
                context.startActivity(i, options);
            }
            else
            {
                context.startActivity(i);
            }

            return true;
        }

        return false;
    }

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options)
    {
        if ("radio".equals(uri.getHost()) || "audioradio".equals(uri.getHost()))
        {
            final Intent i = new Intent(context, MusicRadioActivity.class);

            if (!(context instanceof Activity))
            {
                // Starting an activity from a non-activity context requires a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The two flags are distinct bits, so adding them equals OR-ing them; a radio screen
            // already in the task is brought forward instead of being stacked again.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TOP);

            return i;
        }

        return null;
    }
}
