/*
 * Two tests build the Editor activity and act on its track list through the RecyclerView's touch
 * listener, reading EditorData for positions and results. One taps below the tracks and then
 * pinches. The other picks an instrument in the track settings popup, opens the piano roll, and
 * records the keyboard's sound to a WAV file through the pianoscore.audio system property, which
 * stopRecording clears after each test.
 */
package com.zenvero.PianoScore.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.albeZa.cn.sherlock.com.sun.media.sound.SoftSynthesizer;
import com.zenvero.PianoScore.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The editor opened by an intent: an instrument chosen for a track is what its piano roll's keyboard sounds. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @After
    public void stopRecording() {
        // The property is cleared even when a test fails, so later tests do not keep writing
        // audio.
        System.clearProperty("pianoscore.audio");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same down and event time and metaState 0. It is sent through dispatchTouchEvent
        // so the view's own handling runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The loudest sample (16-bit stereo WAV at 44.1 kHz) from ms to the end or to until ms. */
    private static int loudest(byte[] wav, int ms, int until) {
        // Both channels are scanned alike. Each 16-bit little-endian sample is read as the masked
        // low byte plus the signed high byte.
        int m = 0;
        // The 44 skips the WAV header. 44100 frames × 2 channels × 2 bytes is 176.4 bytes per ms,
        // taken as 176, and & ~1 keeps the index on a sample boundary (+ binds before &). For
        // example, ms 300 starts at byte 52844, and an until past the data is capped at the file
        // length.
        for (int i = 44 + ms * 176 & ~1; i + 1 < Math.min(wav.length, 44 + until * 176); i += 2)
            m = Math.max(m, Math.abs((short) ((wav[i] & 0xff) | (wav[i + 1] << 8))));
        return m;
    }

    /** Two fingers at x, one at y1 and one at y2. */
    private static MotionEvent fingers(int action, float x, float y1, float y2) {
        // Pointer ids 0 and 1 share the same x, so the pinch is purely vertical.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = at[1].x = x;
        at[0].y = y1;
        at[1].y = y2;
        long now = SystemClock.uptimeMillis();
        // Two pointers, with no meta or button state, precision 1 and device 0, coming from the
        // touchscreen.
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void tapBelowTheTracksAndPinchNearTheirLeftEdge() {
        Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditorData data = new ViewModelProvider(editor).get(EditorData.class);
        RecyclerView tracks = editor.findViewById(R.id.recyclerView);
        View.OnTouchListener onTracks = shadowOf(tracks).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // Half a track width left of dispX and 2.5 track heights down, which is below both tracks.
        float x = data.dispX - data.trackWidth / 2f, y = data.trackHeight * 2.5f;
        onTracks.onTouch(tracks, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        onTracks.onTouch(tracks, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A tap there opens nothing, so the mode stays OVERVIEW.
        assertEquals(Mode.OVERVIEW, data.mode);

        // Fingers a quarter into the track area spread apart: the cell under them stays there.
        x = data.dispX - data.trackWidth * 0.75f;
        // The cell a quarter of the way into the visible range, which should stay under the
        // fingers.
        float cells = data.visibleCells, cell = data.startCell + cells / 4;
        onTracks.onTouch(tracks, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 150, 0));
        // The second finger goes down at index 1. The fingers start 100 px apart and spread to 300
        // and then 450.
        onTracks.onTouch(tracks, fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, 150, 250));
        onTracks.onTouch(tracks, fingers(MotionEvent.ACTION_MOVE, x, 50, 350));
        onTracks.onTouch(tracks, fingers(MotionEvent.ACTION_MOVE, x, 0, 450));
        assertTrue(data.visibleCells < cells);
        // The view has zoomed in, and the cell at the quarter mark is kept within 0.01 of a cell.
        assertEquals(cell, data.startCell + data.visibleCells / 4, 0.01f);
    }

    @Test
    public void chosenInstrumentSoundsOnTheKeyboard() throws Exception {
        Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditorData data = new ViewModelProvider(editor).get(EditorData.class);
        RecyclerView tracks = editor.findViewById(R.id.recyclerView);
        // Two tracks, which the earlier tap position relies on.
        assertEquals(2, tracks.getAdapter().getItemCount());

        tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tracksettings).performClick();
        View popup = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.ccc)).performItemClick(null, 3, 3);
        // Item 3 of the category list fills this instrument list, and item 2 there is the guitar
        // from the ins3 array.
        ListView instruments = popup.findViewById(R.id.sccc);
        instruments.performItemClick(null, 2, 2);
        String guitar = editor.getResources().getStringArray(R.array.ins3)[2];
        assertEquals(guitar, data.trackList.get(0).getInstrument());
        assertEquals(guitar, instruments.getItemAtPosition(2));
        // The player's synth field is private. Its channel 0 program must now be 26.
        Field synth = data.player.getClass().getDeclaredField("synth");
        synth.setAccessible(true);
        assertEquals(26, ((SoftSynthesizer) synth.get(data.player)).getChannels()[0].getProgram());

        View.OnTouchListener onTracks = shadowOf(tracks).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // Half a track height down, inside the first track, so this tap opens that track's piano
        // roll.
        float x = data.dispX - data.trackWidth / 2f, y = data.trackHeight / 2f;
        onTracks.onTouch(tracks, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        onTracks.onTouch(tracks, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Mode.PIANOROLL, data.mode);
        assertEquals(data.trackList.get(0), data.track);

        File wav = File.createTempFile("keyboard", ".wav");
        // From here the editor's audio goes into this file until the property is cleared.
        System.setProperty("pianoscore.audio", wav.getPath());
        Keyboard keyboard = editor.findViewById(R.id.keyboard);
        // If recording starts when the property is set, the key is down from about 100 ms to about
        // 900 ms. Then 1800 ms of release pass before the property is cleared.
        Thread.sleep(100);
        touch(keyboard, MotionEvent.ACTION_DOWN, 10, keyboard.getHeight() / 2f);
        Thread.sleep(800);
        touch(keyboard, MotionEvent.ACTION_UP, 10, keyboard.getHeight() / 2f);
        Thread.sleep(1800);
        // The 50 ms wait gives the writer a moment after the property is cleared, before the file
        // is read.
        System.clearProperty("pianoscore.audio");
        Thread.sleep(50);
        byte[] sound = Files.readAllBytes(wav.toPath());
        // The span from 300 to 900 ms lies inside the held key, and its peak must pass 1000.
        int held = loudest(sound, 300, 900);
        assertTrue(held > 1000);
        // From 2300 ms to the end, the sound must stay under a fiftieth of that peak; for example,
        // below 400 if the held peak is 20000.
        assertTrue(loudest(sound, 2300, sound.length) < held / 50);
    }
}
