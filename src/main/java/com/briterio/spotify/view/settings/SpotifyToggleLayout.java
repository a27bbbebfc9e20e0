/*
 * A FrameLayout holding one switch. The switch passes the user's toggles to a
 * SpotifySettingsPresenter, and showLoginState lets the presenter set the switch without setting
 * off a new request. The presenter holds this view only while the view is attached to a window.
 */
package com.briterio.spotify.view.settings;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.briterio.spotify.R;
import com.briterio.spotify.presenter.settings.SpotifySettingsPresenter;

/**
 * The Spotify switch of the settings: on logs in, off logs out.
 */
public class SpotifyToggleLayout extends FrameLayout implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Each toggle layout creates and owns its own presenter.
     */
    private final SpotifySettingsPresenter mPresenter = new SpotifySettingsPresenter();
    private final SwitchCompat mSwitch;

    public SpotifyToggleLayout(@NonNull Context context)
    {
        super(context);
        mSwitch = new SwitchCompat(context);
        mSwitch.setText(R.string.settings_spotify_toggle);
        mSwitch.setOnCheckedChangeListener(this);
        addView(mSwitch);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Attaching happens here, not in the constructor, so the presenter reaches the view only
        // while it is in a window.
        mPresenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Null is passed before super detaches, so the presenter keeps no reference to a view that
        // has left the window.
        mPresenter.attachView(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            mPresenter.requestLogin();
        }
        else
        {
            mPresenter.requestLogout();
        }
    }

    public void showLoginState(boolean loggedIn)
    {
        // The listener is removed around setChecked, so reflecting the stored state does not call
        // requestLogin or requestLogout again.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(loggedIn);
        mSwitch.setOnCheckedChangeListener(this);
    }
}
