/*
 * Hosts a player view and ties a presenter's lifecycle to the window. Once inflated it finds the
 * player child, hands that child to the presenter on attach, and stops the presenter on detach.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;

/**
 * A music widget like FeedWidgetView, on the tracks of the presenter it is given.
 */
public class MusicWidgetView extends FrameLayout
{
    private BaseMusicPlayerServicePresenter mPresenter;

    private BasePlayerView mView;

    public MusicWidgetView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Must be called before the view is attached, because onAttachedToWindow uses the presenter
     * without a null check.
     */
    public void setPresenter(@NonNull BaseMusicPlayerServicePresenter presenter)
    {
        mPresenter = presenter;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mView = ButterKnife.findById(this, R.id.player);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The view is taken before notifyDataChanged so that the data can be shown on it; each
        // re-attach repeats all three calls.
        mPresenter.onCreate(getContext());
        mPresenter.onTakeView(mView);
        mPresenter.notifyDataChanged();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        mPresenter.onStop();
        super.onDetachedFromWindow();
    }
}
