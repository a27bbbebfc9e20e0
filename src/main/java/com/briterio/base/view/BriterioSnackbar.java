package com.briterio.base.view;

import android.view.View;

import androidx.annotation.NonNull;

import com.briterio.base.R;
import com.google.android.material.snackbar.Snackbar;

public class BriterioSnackbar
{
    /**
     * Tells the user that this needs an internet connection.
     */
    public static void showInternetSnackBar(@NonNull View view)
    {
        Snackbar.make(view, R.string.snackbar_no_internet, Snackbar.LENGTH_LONG).show();
    }
}
