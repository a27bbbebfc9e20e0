/*
 * Shows a settings screen holding the feature toggle widget supplied by the music player module.
 */
package com.briterio.profile.view;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.Modules;
import com.briterio.base.R;
import com.briterio.base.WidgetFactory;
import com.briterio.base.view.DrawerActivity;

/**
 * The settings: the music module's feature toggle.
 */
public class SettingsActivity extends DrawerActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBurgers = false;
        setContentView(R.layout.settings_activity);

        // Runs after setContentView, since the container settings_items comes from that layout;
        // the widget is requested with no parameters.
        CoreApp.from(this).getWidget(this, Modules.MUSICPLAYER, WidgetFactory.FEATURETOGGLE, (ViewGroup) ButterKnife.findById(this, R.id.settings_items), null);
    }
}
