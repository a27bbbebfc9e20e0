/*
 * Claims uris whose host is "lineup", whatever their scheme or path, and opens LineupActivity. For
 * any other uri it returns null, so CoreApp.open tries the next module.
 */
package com.briterio.lineup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.INavigationManager;
import com.briterio.lineup.presentation.LineupActivity;

public class NavigationManager implements INavigationManager
{
    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options)
    {
        return "lineup".equals(uri.getHost()) ? new Intent(context, LineupActivity.class) : null;
    }
}
