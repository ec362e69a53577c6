/*
 * Feeds MidiFile a hand-assembled one-track Standard MIDI File and checks how its notes split into
 * per-channel tracks, with the program, percussion flag and ticks rescaled from 96 per quarter to
 * 4096.
 */
package com.quavaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.domain.FullScore;
import com.domain.NoteGroup;
import com.domain.NoteOrRest;
import com.domain.NoteTimeTick;
import com.domain.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MidiFileTest {
    /** Lists a track as start/length:pitches, ticks in Alvonix.PPQN (4096 a quarter). */
    private static String notes(Track track) {
        StringBuilder s = new StringBuilder();
        for (NoteTimeTick tick : track.noteTimeTicks) {
            List<NoteGroup> groups = new ArrayList<>(tick.noteGroups);
            // Groups at a tick are sorted by length so the output order is fixed; a group whose
            // staff isn't the track's, or that isn't filed in its voice under the tick, fails
            // here.
            groups.sort((a, b) -> a.realValue - b.realValue);
            for (NoteGroup g : groups) {
                assertTrue(track.staffs.containsValue(g.staff));
                assertEquals(g, g.voice.noteGroups.get(tick.getStartTick()));
                s.append(' ').append(tick.getStartTick()).append('/').append(g.realValue).append(':');
                for (NoteOrRest n : g.noteOrRests) s.append(n.getPitch()).append(',');
            }
        }
        return s.toString();
    }

    @Test
    public void readsNotesLengthsProgramAndPercussion() throws Exception {
        // format 0, division 96 (a quarter); a text meta event; running status for the second
        // note-on and for a note-on of velocity 0 that ends the first note; a two-byte delta (192)
        byte[] smf = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 36,
                0, (byte) 0xFF, 0x01, 2, 'h', 'i',
                0, (byte) 0xC0, 5,
                0, (byte) 0x90, 60, 100,
                0, 64, 100,
                96, 60, 0,
                (byte) 0x81, 0x40, (byte) 0x80, 64, 0,
                0, (byte) 0x99, 36, 100,
                48, (byte) 0x89, 36, 64,
                0, (byte) 0xFF, 0x2F, 0};
        // Division 96 scales each tick by 4096 / 96: note 60 ends at 96, giving length 4096; delta
        // bytes 0x81 0x40 give 128 + 64 = 192, so note 64 ends at 288 with length 12288, and the
        // drum (status 0x99, channel 10) starts at 288 and lasts 48, giving 12288/2048.
        FullScore score = new MidiFile(new ByteArrayInputStream(smf)).fullScore;

        assertEquals(2, score.tracks.size());
        Track piano = score.tracks.get(0), drums = score.tracks.get(1);
        // The program change comes before any note on channel 0, so it sets the patch.
        assertEquals(5, piano.patch);
        assertFalse(piano.percussion);
        assertEquals(" 0/4096:60, 0/12288:64,", notes(piano));
        assertTrue(drums.percussion);
        assertEquals(" 12288/2048:36,", notes(drums));
    }
}
