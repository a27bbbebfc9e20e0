/*
 * Resolves the profile settings link to SettingsActivity and nothing else.
 */
package com.briterio.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.INavigationManager;
import com.briterio.profile.view.SettingsActivity;

public class NavigationManager implements INavigationManager
{
    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options)
    {
        // Both parts must match exactly, host "profile" and path "/settings"; any other URI gives
        // null, and options are ignored.
        if ("profile".equals(uri.getHost()) && "/settings".equals(uri.getPath()))
        {
            return new Intent(context, SettingsActivity.class);
        }

        return null;
    }
}
