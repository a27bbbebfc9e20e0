/*
 * A FrameLayout wrapper that finds its child player view and connects it to a feed music player
 * presenter shared by every instance through a static field. The presenter is created on first
 * use. Each time the widget attaches or becomes visible, the presenter is given this context
 * through onCreate, handed the child view and told to refresh. Detaching or becoming hidden calls
 * onStop.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.presenters.FeedMusicPlayerServicePresenter;

public class FeedWidgetView extends FrameLayout
{
    /**
     * Static, so one presenter outlives each widget and is shared by all of them; any widget that
     * starts it hands it that widget's own view.
     */
    private static FeedMusicPlayerServicePresenter mFeedPlayerPresenter = null;

    private BasePlayerView mView;

    public FeedWidgetView(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }

    public FeedWidgetView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The child with id player must be a BasePlayerView; it stays null until inflation
        // finishes.
        mView = ButterKnife.findById(this, R.id.player);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startUpPresenter();
    }

    private void startUpPresenter()
    {
        if (mFeedPlayerPresenter == null)
        {
            mFeedPlayerPresenter = new FeedMusicPlayerServicePresenter();
        }

        // Runs on every start, not only after creation, and attach and visibility changes can
        // trigger it more than once in a row.
        mFeedPlayerPresenter.onCreate(getContext());
        mFeedPlayerPresenter.onTakeView(mView);
        mFeedPlayerPresenter.notifyDataChanged();
    }

    private void shutdownPresenter()
    {
        if (mFeedPlayerPresenter != null)
        {
            mFeedPlayerPresenter.onStop();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stopped before the superclass detaches the view.
        shutdownPresenter();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Also fires when an ancestor's visibility changes; INVISIBLE and GONE both stop the
        // presenter.
        if (visibility == View.VISIBLE)
        {
            startUpPresenter();
        } else
        {
            shutdownPresenter();
        }
    }

}
