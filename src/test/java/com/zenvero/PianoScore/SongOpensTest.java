package com.zenvero.PianoScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.alvonix.Alvonix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every bundled song opens in the score screen as the song info screen starts it and lays out. */
@RunWith(RobolectricTestRunner.class)
public class SongOpensTest {
    @Test
    public void bundledSongsOpenInScoreScreen() throws Exception {
        int songs = 0;
        for (String file : RuntimeEnvironment.getApplication().getAssets().list("")) {
            if (!file.endsWith(".musicxml")) continue;
            String name = file.replaceAll("\\..*", "");
            Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra("filename", name)
                    .putExtra("custom", false).putExtra("progress", (byte) 0).putExtra("bpm", 100)
                    .putExtra("premium", false).putExtra("listen", false);
            ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, i).setup().get();
            ScoreData data = new ViewModelProvider(activity).get(ScoreData.class);
            assertFalse(name, data.fullScore.tracks.get(0).noteTimeTicks.isEmpty());
            // only Twinkle has a backing track: strings and drums after the piano
            boolean backing = name.equals("Twinkle Twinkle Little Star");
            assertEquals(name, backing, data.midFile);
            assertEquals(name, backing ? 3 : 1, data.albeza.trackInfo.size());

            Alvonix sw = (Alvonix) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            shadowOf(sw).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
            sw.surfaceDestroyed(sw.getHolder());
            sw.engine.join();
            songs++;
        }
        assertTrue(songs >= 3);
    }
}
