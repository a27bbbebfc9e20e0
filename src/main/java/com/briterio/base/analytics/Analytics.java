/*
 * Holds one BriterioAnalytics for the whole process, created when the class loads.
 */
package com.briterio.base.analytics;

import androidx.annotation.NonNull;

public class Analytics
{
    private static final BriterioAnalytics sAnalytics = new BriterioAnalytics();

    @NonNull
    public static BriterioAnalytics getAnalytics()
    {
        return sAnalytics;
    }
}
