/*
 * Writes a hand-built MusicXML string into app storage, decodes it with Import.decodeXML and
 * checks the first resulting track note by note: start ticks, lengths, pitches, voices and staffs,
 * then the beam, tuplet, tie, time signature, key and clef ranges derived from them. The score has
 * 6 divisions per quarter, so a duration d maps to d * 4096 / 6 ticks. Two further tests check
 * that a track's CoIndexList of ticks keeps list order and keys in step through add, set and
 * putAll, and that Voice.addNoteGroups files groups by start tick.
 */
package com.quavaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.domain.Clef;
import com.domain.FullScore;
import com.domain.MajorTonality;
import com.domain.Note;
import com.domain.NoteGroup;
import com.domain.NoteOrRest;
import com.domain.NoteTimeTick;
import com.domain.NoteType;
import com.domain.Rest;
import com.domain.Staff;
import com.domain.Track;
import com.domain.Voice;
import com.utils.CoIndexList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A two-staff score (one quarter = 4096 ticks) read from app storage as a custom song is. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Slots in order: pitch or rest, duration in divisions, type and extras, staff number, then
     * trailing beam or notations.
     */
    private static final String N = "<note>%s<duration>%s</duration>%s<staff>%s</staff>%s</note>";
    /**
     * Part P2 comes first and holds only a bare C; in P1, measure 1 fills staff 1 with a chord, a
     * triplet and a tied B flat, then backs up 18 divisions (three quarters) to put a dotted half
     * on staff 2.
     */
    private static final String XML = "<score-partwise><defaults><staff-layout number=\"2\"/></defaults>"
            + "<part id=\"P2\"><measure number=\"1\"><note><pitch><step>C</step><octave>1</octave></pitch></note></measure></part>"
            + "<part id=\"P1\"><measure number=\"1\"><attributes><divisions>6</divisions><key><fifths>-1</fifths></key>"
            + "<time><beats>3</beats><beat-type>4</beat-type></time><clef number=\"1\"><sign>G</sign></clef><clef number=\"2\"><sign>F</sign></clef></attributes>"
            + note("<pitch><step>E</step><octave>4</octave></pitch>", 6, "<type>quarter</type>", 1, "")
            + note("<chord/><pitch><step>G</step><octave>4</octave></pitch>", 6, "<type>quarter</type>", 1, "")
            + triplet("A", "start", "begin") + triplet("B", "", "continue") + triplet("C", "stop", "end").replace("4</oct", "5</oct")
            + note("<pitch><step>B</step><alter>-1</alter><octave>4</octave></pitch>", 6, "<tie type=\"start\"/><type>quarter</type>", 1, "")
            + "<backup><duration>18</duration></backup>"
            + note("<pitch><step>C</step><octave>3</octave></pitch>", 18, "<type>half</type><dot/><stem>down</stem>", 2, "")
            + "</measure><measure number=\"2\"><attributes><key><fifths>2</fifths></key><clef number=\"2\"><sign>G</sign></clef></attributes>"
            + note("<pitch><step>B</step><alter>-1</alter><octave>4</octave></pitch>", 12, "<tie type=\"stop\"/><type>half</type>", 1, "")
            + note("<rest/>", 6, "<type>quarter</type>", 1, "")
            + "<backup><duration>18</duration></backup>"
            + note("<pitch><step>C</step><octave>4</octave></pitch>", 18, "<type>half</type><dot/>", 2, "")
            + "</measure></part></score-partwise>";

    private static String note(String pitch, int duration, String type, int staff, String tail) {
        return String.format(N, pitch, duration, type, staff, tail);
    }

    /**
     * An eighth of duration 2 under a 3:2 time modification, so three fill 6 divisions, one
     * quarter; tuplet is empty for the middle note so only the first and last carry start and
     * stop.
     */
    private static String triplet(String step, String tuplet, String beam) {
        return note("<pitch><step>" + step + "</step><octave>4</octave></pitch>", 2, "<type>eighth</type>"
                        + "<time-modification><actual-notes>3</actual-notes><normal-notes>2</normal-notes></time-modification>", 1,
                "<beam number=\"1\">" + beam + "</beam>" + (tuplet.isEmpty() ? "" : "<notations><tuplet type=\"" + tuplet + "\"/></notations>"));
    }

    /**
     * Rests are listed as -1, so a group prints as a list such as [67, 64] or [-1].
     */
    private static List<Integer> pitches(NoteGroup g) {
        List<Integer> p = new ArrayList<>();
        for (NoteOrRest n : g.noteOrRests) p.add(n instanceof Rest ? -1 : n.getPitch());
        return p;
    }

    @Test
    public void decodesNotesAndRanges() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written with MODE_PRIVATE into app files, since decodeXML is given only the file name.
        try (FileOutputStream out = context.openFileOutput("t.musicxml", Context.MODE_PRIVATE)) {
            out.write(XML.getBytes("UTF-8"));
        }
        Track track = Import.decodeXML("t.musicxml", true, (byte) 1, context).tracks.get(0);

        // part P2 is skipped; one group per voice and tick: start tick, length, pitches (descending)
        Voice right = track.voices.get(0), left = track.voices.get(1);
        // Triplet eighths are 2 * 4096 / 6 = 1365.33 ticks: starts 4096, 5461 and 6826, the last
        // lasting 1366 so the three sum to 4096 and the B flat starts at 8192; bar 2 starts at 3 *
        // 4096 = 12288, holding the tied half of 8192 and then the rest at 20480.
        Object[][] expected = {{0L, 4096, "[67, 64]"}, {4096L, 1365, "[69]"}, {5461L, 1365, "[71]"}, {6826L, 1366, "[72]"},
                {8192L, 4096, "[70]"}, {12288L, 8192, "[70]"}, {20480L, 4096, "[-1]"}};
        assertEquals(expected.length, right.noteGroups.size());
        int i = 0;
        // The check walks noteGroups in iteration order and expects ascending start ticks.
        for (NoteGroup g : right.noteGroups.values()) {
            assertEquals(expected[i][0], g.getStartTick());
            assertEquals(expected[i][1], g.realValue);
            assertEquals(expected[i++][2], pitches(g).toString());
        }
        assertEquals("[0, 12288]", left.noteGroups.keySet().toString());
        // C3 on staff 2 is pitch 48 (C4 being 60); 18 divisions give 12288 ticks and one dot.
        NoteGroup bass = left.noteGroups.get(0L);
        assertEquals("[48]", pitches(bass).toString());
        assertEquals(12288, bass.realValue);
        assertEquals(1, bass.dots);
        assertSame(track.staffs.get(2), bass.staff);
        // Seven distinct ticks: 0, 4096, 5461, 6826, 8192, 12288 and 20480; the bass groups at 0
        // and 12288 share ticks with staff 1.
        assertEquals(7, track.noteTimeTicks.size());

        // the triplet is one beam and one 3:2 tuplet over the three eighths
        List<NoteGroup> groups = new ArrayList<>(right.noteGroups.values());
        // Beam begin, continue and end over groups 1 to 3 form one beam, and the tied B flat at
        // index 4 is outside it.
        assertEquals(1, right.beams.size());
        assertSame(groups.get(1), right.beams.first().first);
        assertSame(right.beams.first(), groups.get(2).beam);
        assertSame(groups.get(3), right.beams.first().last);
        assertEquals(1, right.nToles.size());
        assertEquals(3, right.nToles.first().actualNotes);
        assertEquals(2, right.nToles.first().normalNotes);
        assertSame(groups.get(1), right.nToles.first().first);
        assertSame(groups.get(2).nTole, right.nToles.first());
        assertSame(groups.get(3), right.nToles.first().last);
        assertNull(groups.get(4).beam);

        // the tie over the bar line links the two B flats
        Note tieStart = (Note) groups.get(4).noteOrRests.first(), tieEnd = (Note) groups.get(5).noteOrRests.first();
        // The tie start in bar 1 and the tie stop in bar 2 are linked each way.
        assertSame(tieEnd, tieStart.nextTied);
        assertSame(tieStart, tieEnd.previousTied);

        // one 3/4 range over both bars; F major then D major; bass clef F then G, treble G throughout
        assertEquals(1, track.timeSignatures.size());
        // Bar 2 repeats no time element, so the single 3/4 range runs from the first bar to the
        // last.
        assertEquals(3, track.timeSignatures.first().timeSignature.counter);
        assertEquals(4, track.timeSignatures.first().timeSignature.denominator);
        assertSame(track.bars.first(), track.timeSignatures.first().first);
        assertSame(track.bars.last(), track.timeSignatures.first().last);
        assertEquals(2, track.tonalities.size());
        // Fifths -1 gives F major and fifths 2 in bar 2 gives D major; the F major range ends at
        // 8192, the last tick of bar 1.
        assertEquals(MajorTonality.Fmajor, track.tonalities.first().tonality);
        assertEquals(8192L, (long) track.tonalities.first().last.getStartTick());
        assertEquals(MajorTonality.Dmajor, track.tonalities.last().tonality);
        assertEquals(12288L, (long) track.tonalities.last().first.getStartTick());
        assertEquals(20480L, (long) track.tonalities.last().last.getStartTick());
        Staff bassStaff = track.staffs.get(2);
        assertEquals(2, bassStaff.clefRanges.size());
        // The clef element in bar 2 changes staff 2 only; staff 1 keeps its one G range.
        assertEquals(Clef.F, bassStaff.clefRanges.first().clef);
        assertEquals(8192L, (long) bassStaff.clefRanges.first().last.getStartTick());
        assertEquals(Clef.G, bassStaff.clefRanges.last().clef);
        assertEquals(1, track.staffs.get(1).clefRanges.size());
        // Tick index 6 is 20480, the last tick, and must point at the bass staff's G range.
        assertSame(bassStaff.clefRanges.last(), track.noteTimeTicks.get(6).clefRanges.get(bassStaff));
    }

    @Test
    public void tickListEditsKeepKeysInStep() {
        // A fresh track starts with an empty tick list.
        Track track = new Track(new FullScore());
        CoIndexList<NoteTimeTick> ticks = track.noteTimeTicks;
        // A tick built with the list is placed by add at index 0.
        ticks.add(0, new NoteTimeTick(ticks, 0L, "C"));
        assertEquals(1, ticks.size());
        // A tick built with the track joins the list by itself, so 4096 is present before the next
        // adds.
        new NoteTimeTick(track, 4096L);
        // inserts in key order: between two ticks, at the end
        ticks.add(1, new NoteTimeTick(ticks, 2048L, "D"));
        ticks.add(3, new NoteTimeTick(ticks, 8192L, "E"));
        assertEquals("(CoIndexList)[(0),(2048),(4096),(8192)]", ticks.toString());
        // a replaced tick's key goes with it; ticks put by key join the list in key order
        ticks.set(1, new NoteTimeTick(ticks, 3072L, "F"));
        assertNull(ticks.getByKey(2048L));
        // putAll places 1024 between 0 and 3072 by key, not at the end.
        ticks.putAll(Collections.singletonMap(1024L, new NoteTimeTick(ticks, 1024L, "G")));
        assertEquals("(CoIndexList)[(0),(1024),(3072),(4096),(8192)]", ticks.toString());
        assertEquals("[0, 1024, 3072, 4096, 8192]", ticks.keySet().toString());
    }

    @Test
    public void voiceTakesNoteGroups() {
        Track track = new Track(new FullScore());
        // The group is made in voice 0 at tick 4096 with a length of 4096 ticks.
        NoteGroup group = new NoteGroup(new Voice(track, 0), new NoteTimeTick(track, 4096L), null, 4096, NoteType.QUARTER, 0);
        Voice copy = new Voice(track, 1);
        // addNoteGroups files the same object in voice 1 under its start tick.
        copy.addNoteGroups(Collections.singletonList(group));
        assertSame(group, copy.noteGroups.get(4096L));
    }
}
