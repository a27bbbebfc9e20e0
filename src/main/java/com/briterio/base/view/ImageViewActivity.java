/*
 * Shows one image, given as the URL extra, full screen with pinch zoom, and closes with the exit
 * transition when the image is tapped, the root is clicked or loading fails. Picasso loads the
 * image asynchronously. A PhotoViewAttacher is wrapped around the ImageView only after a
 * successful load, and both finish paths clean that attacher up when it exists.
 */
package com.briterio.base.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.briterio.base.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends Activity
{
    private PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Window features must be requested before setContentView, so this call has to stay
            // above it.
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        setContentView(R.layout.imageview_activity);

        String url = getIntent().getExtras().getString("URL");
        // A missing or empty URL leaves nothing to show, so the activity closes at once and skips
        // all view setup.
        if (TextUtils.isEmpty(url))
        {
            ActivityCompat.finishAfterTransition(this);
            return;
        }

        final ImageView imageView = ButterKnife.findById(this, R.id.imageview);
        // Shared-element transitions pair views by name, so this string must equal the name given
        // to the launching view.
        ViewCompat.setTransitionName(imageView, "imageview");
        final View root = ButterKnife.findById(this, R.id.imageview_root);
        Picasso.with(this).load(url).into(imageView, new Callback()
        {
            @Override
            public void onSuccess()
            {
                Runnable r = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mAttacher = new PhotoViewAttacher(imageView);

                        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
                        {
                            @Override
                            public void onViewTap(View view, float x, float y)
                            {
                                ActivityCompat.finishAfterTransition(ImageViewActivity.this);
                            }
                        });

                        mAttacher.update();
                    }
                };

                // From Lollipop on, the setup is posted to the view's queue so it runs after the
                // pending layout pass; earlier versions run it directly inside the callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    imageView.post(r);
                }
                else
                {
                    r.run();
                }
            }

            @Override
            public void onError()
            {
                ActivityCompat.finishAfterTransition(ImageViewActivity.this);
            }
        });

        // Clicking the root view closes the screen the same way as tapping the loaded image.
        root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityCompat.finishAfterTransition(ImageViewActivity.this);
            }
        });
    }

    @Override
    public void finishAfterTransition()
    {
        // The attacher only exists once the image has been loaded
        if (mAttacher != null)
        {
            mAttacher.cleanup();
        }

        super.finishAfterTransition();
    }

    @Override
    public void finish()
    {
        // ActivityCompat.finishAfterTransition falls back to finish before Lollipop, so on those
        // versions this is the path that releases the attacher.
        if (mAttacher != null)
        {
            mAttacher.cleanup();
        }

        super.finish();
    }
}
