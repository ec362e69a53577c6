/*
 * Tests build SightReadingActivity from an intent like the one the settings page sends, then stop
 * its render thread so notes can be created and judged while the game stands still. Notes are made
 * directly from a beat, staff position, clef and accidental. They are checked through noteOn and
 * through the private image field, which is compared with the surface's sign bitmaps. MIDI bytes
 * go in through Global.global's receiver.
 */
package com.zenvero.PianoScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Sight reading: the clef the settings page hands on, the pitch a note expects and the sign it draws in a key, and a MIDI note-on judged in the window. */
@RunWith(RobolectricTestRunner.class)
public class SightReadingTest {
    private SightReadingActivity activity;
    private SightReadingActivity.Surface surface;

    /** Opens the game as FragNote does, lets the surface come up (graphics) and go (engine stops), so the test holds beat 0 and the notes. */
    private void start(int accIndex) throws Exception {
        // Clef 0 is treble; the bass test below expects 1. The intent also carries bpm 60,
        // difficulty 1 and the key under test.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SightReadingActivity.class)
                .putExtra("clef", (byte) 0).putExtra("difficulty", (byte) 1).putExtra("bpm", 60).putExtra("accIndex", (byte) accIndex);
        activity = Robolectric.buildActivity(SightReadingActivity.class, i).setup().get();
        surface = (SightReadingActivity.Surface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A 1080x1920 surface change lets the surface load its sign bitmaps, which sign() compares
        // by identity.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        surface.surfaceDestroyed(surface.getHolder());
        // The engine thread is private, so reflection is used to reach it. Joining it makes sure
        // it has stopped before objects and currentBeat are changed.
        Field engine = SightReadingActivity.Surface.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((Thread) engine.get(surface)).join();
        // Notes the game made are dropped, leaving only the notes a test adds.
        surface.objects.clear();
        activity.mData.currentBeat = 0;
    }

    private String sign(SightReadingNote n) throws Exception {
        Field f = SightReadingNote.class.getDeclaredField("image");
        f.setAccessible(true);
        Object i = f.get(n);
        // The image is compared by identity with the surface's bitmaps: null means no sign, and an
        // unknown bitmap gives "?".
        return i == null ? "none" : i == surface.s_sharp ? "sharp" : i == surface.sd_sharp ? "double sharp"
                : i == surface.s_flat ? "flat" : i == surface.sd_flat ? "double flat" : i == surface.s_resolve ? "natural" : "?";
    }

    @Test
    public void notesExpectThePitchAndDrawTheSignOfTheKey() throws Exception {
        // key, clef (true = treble), staff position (treble 0 = G3, bass 0 = F4), own accidental, expected pitch, sign
        Object[][] cases = {
                {1, true, 6, 0, 66, "none"}, {1, true, 6, 1, 67, "double sharp"}, {1, true, 8, 1, 70, "sharp"},
                {1, true, 6, -1, 65, "natural"},
                {-2, true, 9, -1, 69, "double flat"}, {-2, true, 5, 1, 64, "natural"}, {-2, false, 4, 0, 58, "none"},
                {6, true, 0, 0, 56, "none"}, {6, true, 5, 0, 65, "none"}, {6, true, 5, -1, 64, "natural"},
                {6, true, 2, 1, 60, "sharp"}, {6, false, 0, 1, 67, "double sharp"}};
        for (Object[] c : cases) {
            // A new activity is made only for the first case or a new key, so cases in the same
            // key share one activity.
            if (activity == null || surface.AccIndex != (int) c[0]) start((int) c[0]);
            // Worked case: in key 1, treble position 6 is F4 (65). The key's sharp makes it 66
            // with no sign, and an own sharp on top gives 67, drawn as a double sharp.
            SightReadingNote n = new SightReadingNote(0, (byte) (int) c[2], (boolean) c[1], (byte) (int) c[3], surface, activity);
            String what = "key " + c[0] + (((boolean) c[1]) ? " treble " : " bass ") + c[2] + " acc " + c[3];
            // noteOn returns true when the given pitch is the one the note expects.
            assertTrue(what + " expects " + c[4], n.noteOn((byte) (int) c[4]));
            assertEquals(what, c[5], sign(n));
        }
    }

    @Test
    public void midiNoteOnOfTheShownPitchInTheWindowIsCaught() throws Exception {
        // In key 6, treble position 0 is G3 (55), which the key raises to 56.
        start(6);
        SightReadingNote now = new SightReadingNote(0, (byte) 0, true, (byte) 0, surface, activity);
        SightReadingNote later = new SightReadingNote(1, (byte) 0, true, (byte) 0, surface, activity);
        surface.objects.add(now);
        surface.objects.add(later);
        // 55 is G natural, not the expected pitch, so nothing is caught.
        Global.global.getReceiver().send(new byte[]{(byte) 0x90, 55, 100}, 0, 3);
        assertEquals(0, activity.mData.caught);
        // 56 matches the note at beat 0. Total stays at 1 because the beat-1 note is not counted
        // yet, so the rate shows 100.
        Global.global.getReceiver().send(new byte[]{(byte) 0x90, 56, 100}, 0, 3);
        assertEquals(1, activity.mData.caught);
        assertEquals(1, activity.mData.total);
        assertEquals(String.format(activity.getString(R.string.rate), 100), ((TextView) activity.findViewById(R.id.perc)).getText().toString());
    }

    @Test
    public void bassButtonStartsGameWithBassNotesOnly() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup clefs = main.findViewById(R.id.radioGroup);
        // Picks the radio button whose label is Bass, finding it by its text.
        for (int b = 0; b < clefs.getChildCount(); b++)
            if (((TextView) clefs.getChildAt(b)).getText().toString().equals("Bass")) clefs.getChildAt(b).performClick();
        main.findViewById(R.id.buttonPlay).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        // The Bass choice is passed on as clef 1.
        assertEquals(1, play.getByteExtra("clef", (byte) 99));
        activity = Robolectric.buildActivity(SightReadingActivity.class, play).setup().get();
        surface = (SightReadingActivity.Surface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Field gClef = SightReadingNote.class.getDeclaredField("gClef");
        gClef.setAccessible(true);
        // Twenty notes are made with the activity's own generator, and every one must be on the
        // bass staff.
        for (int n = 0; n < 20; n++) activity.createNote(n);
        for (SightReadingNote note : surface.objects) assertFalse((boolean) gClef.get(note));
    }
}
