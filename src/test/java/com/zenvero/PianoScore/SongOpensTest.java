/*
 * Tests start ScoreActivity with the extras the song info screen passes, then inspect ScoreData,
 * the Alvonix surface and its render engine. Each surface is given a size so it lays out; then it
 * is destroyed and its engine thread joined, so fields such as index, song and timeExceedings are
 * read while nothing else changes them. The performance test drives playback by hand: it sets
 * index and tick, calls onUpdate, and plays each demanded pitch through Global.global's receiver.
 */
package com.zenvero.PianoScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;

import com.alvonix.Alvonix;
import com.alvonix.graphics.BarEnd;
import com.alvonix.graphics.NoteTimeTick;
import com.alvonix.graphics.TimeExceeding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/** Every bundled song opens in the score screen as the song info screen starts it and lays out; an unreadable one closes it again; a performance run scores the chosen hand. */
@RunWith(RobolectricTestRunner.class)
public class SongOpensTest {
    @Test
    public void bundledSongsOpenInScoreScreen() throws Exception {
        int songs = 0;
        for (String file : RuntimeEnvironment.getApplication().getAssets().list("")) {
            if (!file.endsWith(".musicxml")) continue;
            // Strips everything from the first dot on, so "Jingle Bells.musicxml" becomes "Jingle
            // Bells".
            String name = file.replaceAll("\\..*", "");
            Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra("filename", name)
                    .putExtra("custom", false).putExtra("progress", (byte) 0).putExtra("bpm", 100)
                    .putExtra("premium", false).putExtra("listen", false);
            ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, i).setup().get();
            ScoreData data = new ViewModelProvider(activity).get(ScoreData.class);
            // The song name is the assert message, so a failure names the song.
            assertFalse(name, data.fullScore.tracks.get(0).noteTimeTicks.isEmpty());
            // only Twinkle has a backing track: strings and drums after the piano
            boolean backing = name.equals("Twinkle Twinkle Little Star");
            assertEquals(name, backing, data.midFile);
            // The song with backing reports three tracks; the others report one.
            assertEquals(name, backing ? 3 : 1, data.albeza.trackInfo.size());

            Alvonix sw = (Alvonix) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            shadowOf(sw).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
            sw.surfaceDestroyed(sw.getHolder());
            // Waiting for the engine to end keeps one song's thread from running into the next
            // song.
            sw.engine.join();
            songs++;
        }
        // Stops an empty asset list from passing without checking anything.
        assertTrue(songs >= 3);
    }

    @Test
    public void unreadableSongClosesScoreScreenWithMessage() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Broken.musicxml");
        // The mismatched tags make the XML unreadable. custom true marks it as a stored song
        // rather than a bundled asset.
        Files.write(broken.toPath(), "<score-partwise></part>".getBytes());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra("filename", "Broken")
                .putExtra("custom", true).putExtra("progress", (byte) 0).putExtra("bpm", 100)
                .putExtra("premium", false).putExtra("listen", false);
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, i).setup().get();
        // The activity finishes itself during setup and explains why with a toast.
        assertTrue(activity.isFinishing());
        assertEquals("The song could not be read", ShadowToast.getTextOfLatestToast());
    }

    /** Plays the left hand of a song in performance mode as playback passes each tick, missing one chord before a tick the left hand has nothing to play. */
    @Test
    public void performanceHeatCountsOnlyTicksOfTheChosenHand() throws Exception {
        Alvonix sw = laidOut(1080);
        ScoreActivity activity = (ScoreActivity) sw.getContext();
        // The options menu is a private PopupWindow, so it is reached by reflection.
        Field menuField = ScoreActivity.class.getDeclaredField("menu");
        menuField.setAccessible(true);
        View menu = ((PopupWindow) menuField.get(activity)).getContentView();
        Spinner hands = menu.findViewById(R.id.hands);
        // Position 2 of the hands spinner is chosen directly through its listener. Hand 2 is what
        // getEventDemand is asked for below.
        hands.getOnItemSelectedListener().onItemSelected(hands, null, 2, 2);
        menu.findViewById(R.id.show).performClick();

        ArrayList<NoteTimeTick> song = sw.getSong();
        // the left hand plays at tick 3, then only the right hand at ticks 4 and 5
        int missed = 3;
        // Confirms the premise of the comment above: the left hand has nothing to play at event 4.
        assertTrue(activity.getEventDemand(4, (byte) 2).isEmpty());
        // Stops one short of the last event. Each step places playback at event t's start tick
        // before calling onUpdate, as the engine would.
        for (int t = 0; t < song.size() - 1; t++) {
            sw.index = t;
            sw.engine.tick = song.get(t).data.getStartTick();
            activity.onUpdate(sw.engine.tick, t);
            // At t = 3 the chord is left unplayed.
            if (t == missed) continue;
            // Sends a note-on for every demanded pitch and then a note-off for each, as a player
            // pressing and releasing the chord.
            for (byte pitch : activity.getEventDemand(t, (byte) 2)) Global.global.getReceiver().send(new byte[]{(byte) 0x90, pitch, 100}, 0, 3);
            for (byte pitch : activity.getEventDemand(t, (byte) 2)) Global.global.getReceiver().send(new byte[]{(byte) 0x80, pitch, 0}, 0, 3);
        }
        // Playback is stopped before the heat bar is read.
        new ViewModelProvider(activity).get(ScoreData.class).albeza.stop();
        // With one chord missed, the heat bar ends at 1.
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.heat)).getProgress());
    }

    /** Jingle Bells laid out on a surface of the given width, its render thread stopped. */
    private static Alvonix laidOut(int width) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra("filename", "Jingle Bells")
                .putExtra("custom", false).putExtra("progress", (byte) 0).putExtra("bpm", 100)
                .putExtra("premium", false).putExtra("listen", false);
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, i).setup().get();
        Alvonix sw = (Alvonix) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The width decides how much of the song gets laid out.
        shadowOf(sw).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, width, 1920);
        sw.surfaceDestroyed(sw.getHolder());
        sw.engine.join();
        return sw;
    }

    private static int barLines(Alvonix sw) {
        int n = 0;
        // Only BarEnd entries among timeExceedings count as bar lines.
        for (TimeExceeding te : sw.timeExceedings) if (te instanceof BarEnd) n++;
        return n;
    }

    @Test
    public void widerSurfaceGetsBarLinesForEventsComingIntoViewAndNarrowerNoMore() throws Exception {
        Alvonix sw = laidOut(1080);
        shadowOf(sw).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 2160, 1920);
        // At the new width, events from index up to index + maxIndex are in view, capped at the
        // last event.
        int last = Math.min(sw.index + sw.maxIndex, sw.song.size() - 1), expected = 0;
        for (int i = 0; i <= last; i++)
            if (i == sw.song.size() - 1 || sw.song.get(i).data.bar != sw.song.get(i + 1).data.bar) expected++;
        assertEquals(expected, barLines(sw));
        shadowOf(sw).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        // After narrowing back to 1080 the count is unchanged.
        assertEquals(expected, barLines(sw));
    }

    @Test
    public void eventRebuiltAfterADataChangeHoldsItsNotesOnce() throws Exception {
        Alvonix sw = laidOut(1080);
        int notes = sw.song.get(0).noteList.size(), groups = sw.song.get(0).noteGroups.size();
        // Event 0 is rebuilt, and its note and group counts must equal the earlier ones rather
        // than doubling.
        sw.onDataChange(new ArrayList<>(Collections.singletonList(0)));
        assertEquals(notes, sw.song.get(0).noteList.size());
        assertEquals(groups, sw.song.get(0).noteGroups.size());
    }
}
