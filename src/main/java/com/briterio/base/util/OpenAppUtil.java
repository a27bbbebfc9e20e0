package com.briterio.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;

public class OpenAppUtil
{
    /**
     * Opens the uri in the app of that package when it is installed, else that app's store page.
     */
    public static void openApp(@NonNull Context context, @NonNull String packageName, @NonNull String uri)
    {
        Intent intent;
        try
        {
            // Used only as an installed check; it throws NameNotFoundException when the package is
            // absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }

        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
