/*
 * Tests ImageViewActivity. An image loaded from a URL is shown zoomable and closes on a tap on the
 * image or on the background. An empty URL or a failed load also closes it. A real PNG is written
 * to the cache and passed as a file URL.
 */
package com.briterio.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.briterio.AppTestCase;
import com.briterio.base.view.ImageViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import uk.co.senab.photoview.PhotoViewAttacher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageViewTest extends AppTestCase
{
    private static ImageViewActivity open(String url)
    {
        // The URL travels in the "URL" extra, and setup brings the activity to resumed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("URL", url);
        return Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
    }

    private static String image() throws Exception
    {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
        // A 64 by 48 bitmap filled with a single color, rewritten on each call.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff1db954);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    @Test
    public void imageShowsZoomableAndATapClosesIt() throws Exception
    {
        final ImageViewActivity activity = open(image());
        final ImageView imageView = activity.findViewById(R.id.imageview);
        // Loading finishes away from the main thread, so the test waits for a drawable and the
        // MATRIX scale type before it touches zoom.
        await(() -> imageView.getDrawable() != null && imageView.getScaleType() == ImageView.ScaleType.MATRIX);
        assertFalse(activity.isFinishing());

        // The attacher is read from the private mAttacher field through the harness's reflection
        // helper.
        PhotoViewAttacher attacher = (PhotoViewAttacher) com.briterio.MusicServiceHarness.field(activity, "mAttacher");
        assertTrue(attacher.canZoom());
        attacher.setScale(2f);
        // The scale is a float, so it is compared with a margin instead of for equality.
        assertTrue(attacher.getScale() > 1.9f);

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap.
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // One second covers the gesture detector's double-tap wait before it confirms a single
        // tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundTapEmptyUrlAndFailedLoadClose() throws Exception
    {
        ImageViewActivity activity = open(image());
        // A click on the root outside the image closes the activity at once, with no looper time
        // needed.
        activity.findViewById(R.id.imageview_root).performClick();
        assertTrue(activity.isFinishing());

        // An empty URL finishes the activity during setup.
        assertTrue(open("").isFinishing());

        // A missing file fails only after the load is tried, so the test waits for finishing.
        final ImageViewActivity missing = open("file:///no/such/image.png");
        await(missing::isFinishing);
    }
}
