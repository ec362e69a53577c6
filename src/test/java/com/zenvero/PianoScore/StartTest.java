/*
 * A single Robolectric test opens MainActivity on an 800x480 dp screen. It checks the toolbar
 * title, the page count and a view from each page. Then it draws the decor view into a bitmap and
 * writes it as a PNG. Native graphics mode is what makes the drawn bitmap hold real pixels.
 */
package com.zenvero.PianoScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start as a user opens the app: the launcher shows page 0's title and holds both pages; target/start.png shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp")
public class StartTest {
    @Test
    public void launcherOpensWithBothPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted work so the pager's pages are attached before their views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tab_0),
                ((TextView) activity.findViewById(R.id.toolbar).findViewById(R.id.title)).getText().toString());
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.knob));
        assertNotNull(activity.findViewById(R.id.listView));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window size; creating it needs a width and height above
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative target directory must already exist in the working directory, or opening
        // the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
