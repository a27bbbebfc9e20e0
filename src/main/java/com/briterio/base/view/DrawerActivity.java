/*
 * Base screen whose toolbar offers either lineup and settings entries or an up arrow, chosen by
 * mBurgers. Selected entries are turned into app uris and passed to CoreApp.open.
 */
package com.briterio.base.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.briterio.base.CoreApp;
import com.briterio.base.R;

/**
 * A screen of the app's menu. With mBurgers (the default) its toolbar menu reaches the lineup
 * and the settings; without, the toolbar shows an up arrow that closes the screen.
 */
public class DrawerActivity extends CoreActivity
{
    /**
     * Subclasses must change it in onCreate, since onPostCreate and the options menu read it
     * afterwards.
     */
    protected boolean mBurgers = true;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !mBurgers)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setToolbarTitle(@Nullable String title)
    {
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (mBurgers)
        {
            menu.add(Menu.NONE, R.id.menu_lineup, Menu.NONE, R.string.menu_lineup);
            menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.menu_settings);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The up arrow only closes this screen, returning to whatever lies below it in the
            // task.
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.menu_lineup || item.getItemId() == R.id.menu_settings)
        {
            // The lineup item builds the scheme plus "://lineup", which the lineup module's
            // navigation manager matches by host; settings builds the scheme plus
            // "://profile/settings". The result of open is ignored, so an unmatched uri does
            // nothing.
            String path = item.getItemId() == R.id.menu_lineup ? "lineup" : "profile/settings";
            CoreApp.from(this).open(this, CoreApp.from(this).getUriBuilder().setPath(path).build());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
