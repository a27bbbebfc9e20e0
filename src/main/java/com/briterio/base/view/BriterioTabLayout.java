/*
 * A TabLayout subclass with the two constructors needed to create it from code or inflate it from
 * XML.
 */
package com.briterio.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The app's tab bar.
 */
public class BriterioTabLayout extends TabLayout
{
    public BriterioTabLayout(Context context)
    {
        super(context);
    }

    public BriterioTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
