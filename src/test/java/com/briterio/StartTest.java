/*
 * Resolves the launcher activity from the manifest's launch intent and requires it to be
 * FeedActivity with CoreApp as the application. It starts that activity and checks that the feed
 * widget shows its first track. Native graphics mode makes draw produce real pixels for the saved
 * image.
 */
package com.briterio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.briterio.base.CoreApp;
import com.briterio.feed.view.FeedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the manifest's launcher screen with the app. Run alone, it prints the texts on
 * screen and writes the screen to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase
{
    @Test
    public void launcherShowsFeedWidgetOnFirstPlaylistTrack() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // RuntimeEnvironment builds the application class named in the manifest, so this checks
        // that the manifest declares CoreApp or a subclass.
        assertTrue(context instanceof CoreApp);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(FeedActivity.class, launcher);
        // setup drives the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Work posted during startup runs before any text is read.
        idle();

        View screen = activity.getWindow().getDecorView();
        List<String> texts = texts(screen);
        System.out.println("Texts on screen: " + texts);
        // containsAll ignores order and other texts, and the failure message lists everything
        // found. "00:30" is the 30-second preview length.
        assertTrue(texts.toString(), texts.containsAll(List.of("Aurora Road", "Northern Lights", "00:00", "00:30", "Play")));

        // Uses the laid-out size of the decor view. A zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and opening the file fails if
        // target does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
