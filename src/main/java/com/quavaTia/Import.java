/*
 * Reads a MusicXML score, one part at a time, into a FullScore made of a Track with its staffs,
 * voices, bars and note groups; it also offers a MIDI loader. decodeXML walks the pull-parser
 * events once. Note, attributes and direction elements become flat XMLData and XMLMeta records,
 * each stamped with a running tick, while backup and forward move that tick and the voice counter.
 * At each measure end the records are sorted by tick and folded into a Bar of NoteTimeTicks, which
 * opens and closes time-signature, tonality, clef and octave-shift ranges and links beams, tuplets
 * and ties. When the document ends, the last open ranges are closed against the final bar.
 */
package com.quavaTia;

import android.content.Context;

import com.domain.Accidental;
import com.domain.Bar;
import com.domain.Beam;
import com.domain.Clef;
import com.domain.ClefRange;
import com.domain.FullScore;
import com.domain.MajorTonality;
import com.domain.NTole;
import com.domain.Note;
import com.domain.NoteGroup;
import com.domain.NoteName;
import com.domain.NoteTimeTick;
import com.domain.NoteType;
import com.domain.Octavation;
import com.domain.OctaveRange;
import com.domain.OctaveShift;
import com.domain.ProgressQualifier;
import com.domain.Rest;
import com.domain.Staff;
import com.domain.Stem;
import com.domain.TimeSignature;
import com.domain.TimeSignatureRange;
import com.domain.TonalityRange;
import com.domain.Track;
import com.domain.Voice;
import com.alvonix.Alvonix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static entry points, and no parsing state survives between calls.
 */
public class Import {
    /**
     * Opens fileName from app-private storage when inLocalStorage is true, otherwise from the
     * bundled assets. It keeps only the part whose id is "P" followed by partNumber, so partNumber
     * 1 selects P1. Durations are scaled to Alvonix.PPQN ticks per quarter using the latest
     * divisions value. Parser, I/O and number-format errors propagate to the caller.
     */
    public static FullScore decodeXML(String fileName, boolean inLocalStorage, byte partNumber, Context context) throws XmlPullParserException, IOException {
        final FullScore fullScore = new FullScore();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser myParser = factory.newPullParser();
        InputStream in = inLocalStorage ? context.openFileInput(fileName) : context.getAssets().open(fileName);
        myParser.setInput(in, null);

        //Initialize variables
        long[] tick = new long[]{0, 0};
        // measure[0] keeps the last plain measure number. measure[1] is an offset raised by
        // measures numbered with a leading X and lowered by short measures. In tick, index 0 is
        // the running insertion tick and index 1 the tick saved at a measure start.
        int[] measure = new int[]{0, 0};
        int event;
        int value;
        // Must be set by an attributes element before any duration, backup or forward is read,
        // since each of those divides by it.
        int divisions = 0;
        // Number of the voice being filled. It is 0 at the start of each measure and goes up by
        // one per backup element.
        int voice = 0;
        XMLData data;
        XMLMeta meta;

        // datas holds the notes and rests of the current measure and is cleared after each
        // measure. metas holds attribute and direction changes and is drained only as ticks that
        // match them are consumed.
        List<XMLData> datas = new ArrayList<>();
        List<XMLMeta> metas = new ArrayList<>();
        // Notes that start a tie and still wait for the note that ends it; see linkNotes.
        ArrayList<Note> ties = new ArrayList<>();
        Bar bar;
        Track track = new Track(fullScore);
        NoteGroup group;
        // Every note defaults to staff 1 until its own staff element names another, so staff 1 is
        // made before parsing.
        new Staff(track, 1);
        // Staff id where the current level-1 beam began, compared with later beam members to spot
        // a beam that crosses staves.
        int previousStaff = 0;
        boolean crossStaffBeam = false;
        // Tick length of the last accepted note; a chord note steps the tick back by it so it
        // starts with the note before it.
        int previousRealValue = 0;
        // Tuplet state shared across notes: inNTole marks notes between a tuplet start and stop,
        // NToleNotes is the whole tuplet's span in ticks, numberOfNotesInNTole counts its
        // non-chord notes so far and NToleBackValue holds the ticks already handed out.
        boolean inNTole = false;
        int NToleBackValue = 0;
        int NToleNotes = 0;
        byte numberOfNotesInNTole = 0;

        //Begin to parse
        event = myParser.getEventType();
        // Single pass over the events. Handlers that consume their own children stop on their end
        // tag, and the next() at the bottom steps past it.
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                switch (myParser.getName()) {
                    case "part":
                        String partId = myParser.getAttributeValue(null, "id");
                        // A part with another id is skipped by advancing to its closing tag, so
                        // none of its measures, notes or attributes reach the lists.
                        if (!partId.equals("P" + partNumber))
                            while (!(myParser.getEventType() == XmlPullParser.END_TAG && myParser.getName().equals("part"))) {
                                myParser.next();
                            }
                        break;
                    case "staff-layout":
                        // Adds any of staffs 1 to number that the map lacks; with number 2 this
                        // makes sure staffs 1 and 2 exist.
                        int staffNumber = Integer.parseInt(myParser.getAttributeValue(null, "number"));
                        for (int i2 = 0; i2 < staffNumber; i2++) {
                            if (!track.staffs.containsKey(i2 + 1))
                                track.staffs.put(i2 + 1, new Staff(track, i2 + 1));
                        }
                        break;
                    case "measure":
                        String measureNumber = myParser.getAttributeValue(null, "number");
                        // For a plain number, a measure that begins less than PPQN * 4 ticks after
                        // the saved start lowers measure[1] and keeps the old saved tick, while a
                        // longer gap saves the current tick. Example: saved T, now T + PPQN * 2,
                        // so measure[1] drops by one. The first save, while tick[1] is 0, is
                        // unconditional.
                        if (!(measureNumber.charAt(0) == 'X')){
                            if (tick[1] > 0) {
                                if (tick[0] - tick[1] < Alvonix.PPQN * 4) measure[1]--;
                                else tick[1] = tick[0];
                            } else tick[1] = tick[0];
                            measure[0] = Integer.parseInt(measureNumber);
                        }
                        else measure[1]++;
                        break;
                    case "attributes":
                        // Gathers the divisions, time, key and clef children into one XMLMeta
                        // stamped with the current tick. A clef sign must be the name of a Clef
                        // constant, and the fifths count is mapped by MajorTonality.int2tonality.
                        meta = new XMLMeta();
                        myParser.next();
                        while (!(myParser.getEventType() == XmlPullParser.END_TAG && myParser.getName().equals("attributes"))) {
                            // divisions updates the shared scale factor at once instead of going
                            // into the meta.
                            if(myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("divisions")) divisions = Integer.parseInt(myParser.nextText());
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("time")) {
                                // Starts as 0/0 and is filled by beats and beat-type, so a time
                                // element that lacks either keeps 0 in that slot.
                                meta.timeSignature = new TimeSignature(0, 0);
                                while (!(myParser.getEventType() == XmlPullParser.END_TAG && myParser.getName().equals("time"))) {
                                    if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("beats")) {
                                        meta.timeSignature.counter = Integer.parseInt(myParser.nextText());
                                    }

                                    if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("beat-type")) {
                                        meta.timeSignature.denominator = Integer.parseInt(myParser.nextText());
                                    }
                                    myParser.next();
                                }
                            }

                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("key")) {
                                while (!(myParser.getEventType() == XmlPullParser.END_TAG && myParser.getName().equals("key"))) {
                                    if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("fifths")) {
                                        meta.tonality = MajorTonality.int2tonality(Integer.parseInt(myParser.nextText()));
                                    }
                                    myParser.next();
                                }
                            }
                            //TODO Handle the case of 'clef' letter written individually
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("clef")) {
                                // A clef with no attributes applies to staff 1; with any attribute
                                // present, the number attribute is read.
                                int clefStaffNumber = 1;
                                if (myParser.getAttributeCount() > 0)
                                    clefStaffNumber = Integer.parseInt(myParser.getAttributeValue(null, "number"));
                                while (!(myParser.getEventType() == XmlPullParser.END_TAG && myParser.getName().equals("clef"))) {
                                    if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("sign")) {
                                        meta.clefs.put(clefStaffNumber, Clef.valueOf(myParser.nextText()));
                                    }
                                    myParser.next();
                                }
                            }
                            // Moves on to the next child of attributes after a child has been
                            // handled or skipped.
                            myParser.next();
                        }
                        meta.tick = tick[0];
                        metas.add(meta);
                        break;
                    case "note":
                        // Each note starts at pitch 12, whole type and staff 1. The step adds its
                        // semitone offset from C, which is why C has no case, and the octave adds
                        // twelve per octave, so E in octave 4 gives 12 + 4 + 48 = 64. alter then
                        // adds its signed semitone shift.
                        data = new XMLData();
                        data.pitch = 12;
                        data.noteType = NoteType.WHOLE;
                        data.staff = track.staffs.get(1);
                        myParser.next();
                        boolean grace = false;
                        int realValue = 0;
                        while (!(myParser.getEventType() == XmlPullParser.END_TAG && myParser.getName().equals("note"))) {
                            // A grace note leaves this loop at once and is dropped by the grace
                            // check after it. The rest of its children are then met by the outer
                            // loop.
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("grace")) {
                                grace = true;
                                break;
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && (myParser.getName().equals("step") || myParser.getName().equals("display-step"))) {
                                String s = myParser.nextText();
                                data.noteName = NoteName.valueOf(s);
                                switch (s) {
                                    case "D":
                                        data.pitch += 2;
                                        break;
                                    case "E":
                                        data.pitch += 4;
                                        break;
                                    case "F":
                                        data.pitch += 5;
                                        break;
                                    case "G":
                                        data.pitch += 7;
                                        break;
                                    case "A":
                                        data.pitch += 9;
                                        break;
                                    case "B":
                                        data.pitch += 11;
                                        break;
                                }
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && (myParser.getName().equals("octave") || myParser.getName().equals("display-octave"))) {
                                value = Integer.parseInt(myParser.nextText()) * 12;
                                data.pitch += value;
                                // octaveRange depends on the octave number alone, not on step or
                                // alter.
                                data.octaveRange = OctaveRange.int2OctaveRange(value / 12);
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("alter")) {
                                data.pitch += Integer.parseInt(myParser.nextText());
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("dot")) {
                                data.dots++;
                            }
                            //TODO Do something for more levels of beaming
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("beam")) {
                                // Only beam level 1 is read; other levels are ignored.
                                if (myParser.getAttributeValue(null, "number").equals("1")) {
                                    switch (myParser.nextText()) {
                                        case "begin":
                                            data.beamQualifier = ProgressQualifier.START;
                                            // A beam's start records its staff, and a continue or
                                            // end on a different staff marks the beam as crossing
                                            // staves. A staff element must come before beam for
                                            // this check to see it.
                                            previousStaff = data.staff.id;
                                            break;
                                        case "continue":
                                            data.beamQualifier = ProgressQualifier.CONTINUE;
                                            if (data.staff.id != previousStaff) crossStaffBeam = true;
                                            break;
                                        case "end":
                                            data.beamQualifier = ProgressQualifier.END;
                                            if (data.staff.id != previousStaff) crossStaffBeam = true;
                                            if (crossStaffBeam) {
                                                // A beam spanning several staves is dropped entirely
                                                data.beamQualifier = null;
                                                // The end note's qualifier is already cleared. Now
                                                // datas is walked backwards from its newest entry,
                                                // clearing each beam qualifier, until the entry
                                                // marked START, which is cleared too and ends the
                                                // walk.
                                                int index = datas.size() - 1;
                                                XMLData beamed;
                                                for (beamed = datas.get(index); beamed.beamQualifier != ProgressQualifier.START; beamed = datas.get(index)) {
                                                    beamed.beamQualifier = null;
                                                    index--;
                                                }
                                                beamed.beamQualifier = null;
                                                // Reset so the next beam is judged on its own.
                                                crossStaffBeam = false;
                                            }
                                            break;
                                    }
                                }
                            }
                            //TODO Identify the order of duration tag (inside or outside the time-modification tag) and make it possible to have 2 consecutive N-Toles belonging to the same voice
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("time-modification")) {
                                // actual-notes counts this note into the tuplet unless it is a
                                // chord member, and normal-notes then derives the note's ticks.
                                // Whichever of duration or this element is read last sets
                                // realValue.
                                myParser.next();
                                int actualNotes = 0;
                                while (!(myParser.getEventType() == XmlPullParser.END_TAG && myParser.getName().equals("time-modification"))) {
                                    if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("actual-notes")) {
                                        actualNotes = Integer.parseInt(myParser.nextText());
                                        data.actualNotes = actualNotes;
                                        if(!data.chord) numberOfNotesInNTole++;
                                    }
                                    if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("normal-notes")) {
                                        data.normalNotes = Integer.parseInt(myParser.nextText());
                                        //noinspection ConstantConditions
                                        if((!data.chord)&&(numberOfNotesInNTole == 1)) NToleNotes = data.normalNotes * (Alvonix.PPQN * 4 / data.noteType.value());
                                        // A chord note first gives back the previous note's share,
                                        // so it gets the same share again instead of advancing the
                                        // count.
                                        if(data.chord) NToleBackValue -= previousRealValue;
                                        // Cumulative rounding: each note gets the integer share up
                                        // to and including itself minus what was already given.
                                        // Example: a span of 200 and 3 actual notes give 66, then
                                        // 133 - 66 = 67, then 200 - 133 = 67, which sums to
                                        // exactly 200.
                                        realValue = NToleNotes * numberOfNotesInNTole / actualNotes - NToleBackValue;
                                        NToleBackValue += realValue;
                                    }
                                    myParser.next();
                                }
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("tuplet")) {
                                // A stop resets the counters so the next tuplet starts fresh.
                                // After the loop, non-chord notes between start and stop that
                                // carry no tuplet tag get CONTINUE.
                                if (myParser.getAttributeValue(null, "type").equals("start")) {
                                    data.tupletQualifier = ProgressQualifier.START;
                                    inNTole = true;
                                }
                                if (myParser.getAttributeValue(null, "type").equals("stop")) {
                                    data.tupletQualifier = ProgressQualifier.END;
                                    inNTole = false;
                                    NToleBackValue = 0;
                                    numberOfNotesInNTole = 0;
                                }
                                //TODO Suppose that start tuplet tags are not placed at the end of a note
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("tie")) {
                                // A note may both end one tie and start another, so both flags can
                                // be set.
                                if (myParser.getAttributeValue(null, "type").equals("start")) data.tieStart = true;
                                if (myParser.getAttributeValue(null, "type").equals("stop")) data.tieEnd = true;
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("accidental")) {
                                // Accidental texts other than these five leave accidental unset.
                                String s = myParser.nextText();
                                if(s.equals("sharp")) data.accidental = Accidental.SHARP;
                                if(s.equals("flat")) data.accidental = Accidental.FLAT;
                                if(s.equals("natural")) data.accidental = Accidental.NATURAL;
                                if(s.equals("double-sharp")) data.accidental = Accidental.DOUBLESHARP;
                                if(s.equals("flat-flat")) data.accidental = Accidental.DOUBLEFLAT;
                            }
                            if(myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("stem")) {
                                String s = myParser.nextText();
                                if(s.equals("up")) data.stem = Stem.UP;
                                if(s.equals("down")) data.stem = Stem.DOWN;
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("chord")) data.chord = true;
                            // The staff number is used as a key in track.staffs, so it must name a
                            // staff created earlier.
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("staff")) data.staff = track.staffs.get(Integer.parseInt(myParser.nextText()));
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("rest")) data.rest = true;
                            // Converts file units to ticks: duration 3 with divisions 2 gives 3 *
                            // PPQN / 2. The multiplication comes first so integer division loses
                            // less.
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("duration")) realValue = Integer.parseInt(myParser.nextText()) * Alvonix.PPQN / divisions;
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("type")) {
                                // Any type text not listed, such as 256th or breve, falls to
                                // NL256.
                                switch (myParser.nextText()) {
                                    case "whole":
                                        data.noteType = NoteType.WHOLE;
                                        break;
                                    case "half":
                                        data.noteType = NoteType.HALF;
                                        break;
                                    case "quarter":
                                        data.noteType = NoteType.QUARTER;
                                        break;
                                    case "eighth":
                                        data.noteType = NoteType.EIGHTH;
                                        break;
                                    case "16th":
                                        data.noteType = NoteType.NL16;
                                        break;
                                    case "32nd":
                                        data.noteType = NoteType.NL32;
                                        break;
                                    case "64th":
                                        data.noteType = NoteType.NL64;
                                        break;
                                    case "128th":
                                        data.noteType = NoteType.NL128;
                                        break;
                                    default:
                                        data.noteType = NoteType.NL256;
                                        break;
                                }
                            }
                            //TODO handle the verse tag
                            //TODO Handle tremolo notations

                            myParser.next();
                        }
                        // Grace notes take no tick and are never stored.
                        if (grace) break;
                        if (inNTole && (!data.chord) && (data.tupletQualifier == null)) data.tupletQualifier = ProgressQualifier.CONTINUE;
                        data.realValue = realValue;
                        // A chord member rewinds to the previous note's start so that all chord
                        // notes share one tick. The tick then advances by this note's own length.
                        if (data.chord) {
                            tick[0] -= previousRealValue;
                        }
                        data.tick = tick[0];
                        tick[0] += realValue;
                        // The voice number from the backup count selects the Voice, and a new one
                        // is created for a number not yet in track.voices.
                        if (!track.voices.containsKey(voice)) new Voice(track, voice);
                        data.voice = track.voices.get(voice);
                        datas.add(data);
                        previousRealValue = realValue;
                        break;
                    case "direction":
                        // Only octave-shift directions are kept. up opens an 8va, down opens an
                        // 8vb, and stop ends the shift on the given staff, which is staff 1 by
                        // default. Other directions produce no meta.
                        myParser.next();
                        meta = new XMLMeta();
                        ProgressQualifier shiftQualifier = null;
                        int shiftStaffNumber = 1;
                        Octavation shifting = null;
                        while (!(myParser.getEventType() == XmlPullParser.END_TAG && myParser.getName().equals("direction"))) {
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("octave-shift")) {
                                if (myParser.getAttributeValue(null, "type").equals("up")) {
                                    shiftQualifier = ProgressQualifier.START;
                                    shifting = Octavation.O8va;
                                } else if (myParser.getAttributeValue(null, "type").equals("down")) {
                                    shiftQualifier = ProgressQualifier.START;
                                    shifting = Octavation.O8vb;
                                } else if (myParser.getAttributeValue(null, "type").equals("stop")) {
                                    shiftQualifier = ProgressQualifier.END;
                                }
                            }
                            if (myParser.getEventType() == XmlPullParser.START_TAG && myParser.getName().equals("staff")) {
                                shiftStaffNumber = Integer.parseInt(myParser.nextText());
                            }
                            myParser.next();
                        }
                        if (shiftQualifier != null) {
                            meta.shifts.put(track.staffs.get(shiftStaffNumber), shiftQualifier);
                            meta.shiftOct.put(track.staffs.get(shiftStaffNumber), shifting);
                            meta.tick = tick[0];
                            metas.add(meta);
                        }
                        break;
                    // Steps to the next start tag, the duration child, and moves the tick back by
                    // that many ticks. Each backup also starts a new voice number for the notes
                    // that follow.
                    case "backup":
                        event = myParser.next();
                        while (event != XmlPullParser.START_TAG) {
                            event = myParser.next();
                        }
                        tick[0] -= Integer.parseInt(myParser.nextText()) * Alvonix.PPQN / divisions;
                        voice++;
                        break;
                    // Reads the duration the same way as backup, but moves the tick ahead and
                    // keeps the voice.
                    case "forward":
                        event = myParser.next();
                        while (event != XmlPullParser.START_TAG) {
                            event = myParser.next();
                        }
                        tick[0] += Integer.parseInt(myParser.nextText()) * Alvonix.PPQN / divisions;
                        break;
                }
            }

            // At each measure end the records are sorted by tick. Collections.sort is stable, so
            // notes at one tick, including chord members, keep their document order.
            if (event == XmlPullParser.END_TAG && "measure".equals(myParser.getName())){
                Collections.sort(datas, (data1, data2) -> (int) (data1.tick - data2.tick));
                Collections.sort(metas, (meta1, meta2) -> (int) (meta1.tick - meta2.tick));

                bar = new Bar(null);
                // Each pass handles one distinct tick: it creates that tick's NoteTimeTick,
                // applies the metas at that tick, and then the do-while consumes every data with
                // the same tick.
                for (int i = 0; i < datas.size(); ) {
                    long currentTick = datas.get(i).tick;
                    NoteTimeTick noteTimeTick = new NoteTimeTick(track, currentTick);
                    bar.noteTimeTicks.add(noteTimeTick);
                    if (bar.first == null) bar.first = noteTimeTick;
                    HashMap<Voice, NoteGroup> groups = new HashMap<>();

                    //Create new Ranges
                    while ((metas.size() > 0) && (metas.get(0).tick == currentTick)) {
                        meta = metas.get(0);
                        if (meta.timeSignature != null) {
                            TimeSignatureRange timeSigRange = new TimeSignatureRange(meta.timeSignature);
                            timeSigRange.first = bar;
                            // Opening a new time signature closes the previous one at the last bar
                            // already in the track, which is not the bar being built.
                            if (!track.timeSignatures.isEmpty()) track.timeSignatures.last().last = track.bars.last();
                            track.timeSignatures.add(timeSigRange);
                        }

                        if (meta.tonality != null) {
                            TonalityRange tonalityRange = new TonalityRange(meta.tonality);
                            tonalityRange.first = noteTimeTick;
                            // A new tonality, and likewise a new clef, closes the previous range
                            // at the NoteTimeTick just before the newest one in
                            // track.noteTimeTicks.
                            if (!track.tonalities.isEmpty()) track.tonalities.last().last = track.noteTimeTicks.get(track.noteTimeTicks.size() - 2);
                            track.tonalities.add(tonalityRange);
                        }

                        for (Map.Entry<Integer, Clef> entry : meta.clefs.entrySet()) {
                            ClefRange clefRange = new ClefRange(track.staffs.get(entry.getKey()), entry.getValue());
                            clefRange.first = noteTimeTick;
                            if (!track.staffs.get(entry.getKey()).clefRanges.isEmpty()) track.staffs.get(entry.getKey()).clefRanges.last().last = track.noteTimeTicks.get(track.noteTimeTicks.size() - 2);
                            track.staffs.get(entry.getKey()).clefRanges.add(clefRange);
                        }

                        for (Map.Entry<Staff, ProgressQualifier> entry : meta.shifts.entrySet()) {
                            if (entry.getValue() == ProgressQualifier.START) {
                                // A START opens a shift on that staff from this NoteTimeTick and
                                // records it on the tick itself.
                                OctaveShift octaveShift = new OctaveShift(meta.shiftOct.get(entry.getKey()), entry.getKey());
                                octaveShift.first = noteTimeTick;
                                entry.getKey().octaveShifts.add(octaveShift);
                                noteTimeTick.octaveShifts.put(entry.getKey(), octaveShift);
                            }
                            if (entry.getValue() == ProgressQualifier.END) {
                                // An END closes the staff's latest shift at the NoteTimeTick just
                                // before the newest one.
                                entry.getKey().octaveShifts.last().last = track.noteTimeTicks.get(track.noteTimeTicks.size() - 2);
                            }
                        }

                        metas.remove(0);
                    }
                    // Every NoteTimeTick takes the latest ranges. A staff's octave shift is
                    // attached only while its last field is still null, meaning the shift is not
                    // yet closed.
                    bar.timeSignatureRange = track.timeSignatures.last();
                    noteTimeTick.tonalityRange = track.tonalities.last();

                    for (Map.Entry<Integer, Staff> entry : track.staffs.entrySet()) {
                        Staff staff1 = entry.getValue();
                        noteTimeTick.clefRanges.put(staff1, staff1.clefRanges.last());
                        if (!staff1.octaveShifts.isEmpty() && staff1.octaveShifts.last().last == null) noteTimeTick.octaveShifts.put(staff1, staff1.octaveShifts.last());
                    }

                    do {
                        // One NoteGroup per voice per tick. The first data of a voice at this tick
                        // creates the group with that data's staff, length, type, dots and stem,
                        // and later chord data join it.
                        if (!groups.containsKey(datas.get(i).voice)) {
                            groups.put(datas.get(i).voice, new NoteGroup(datas.get(i).voice, noteTimeTick, datas.get(i).staff, datas.get(i).realValue, datas.get(i).noteType, datas.get(i).dots));
                            group = groups.get(datas.get(i).voice);

                            group.stem = datas.get(i).stem;

                            noteTimeTick.clefRanges.put(group.staff, group.staff.clefRanges.last());
                            datas.get(i).voice.noteGroups.put(currentTick, group);
                        }
                        group = groups.get(datas.get(i).voice);

                        // Tuplet links are made only when both ratios were read. START opens a new
                        // NTole in the voice; CONTINUE and END attach to the voice's latest NTole,
                        // and END also sets its last group.
                        if ((datas.get(i).actualNotes != 0) && (datas.get(i).normalNotes != 0)) {
                            if (datas.get(i).tupletQualifier == ProgressQualifier.START) {
                                NTole nTole = new NTole();
                                nTole.actualNotes = datas.get(i).actualNotes;
                                nTole.normalNotes = datas.get(i).normalNotes;
                                nTole.first = group;
                                group.nTole = nTole;
                                datas.get(i).voice.nToles.add(nTole);
                            }
                            if (datas.get(i).tupletQualifier == ProgressQualifier.CONTINUE) {
                                group.nTole = datas.get(i).voice.nToles.last();
                            }
                            if (datas.get(i).tupletQualifier == ProgressQualifier.END) {
                                group.nTole = datas.get(i).voice.nToles.last();
                                group.nTole.last = group;
                            }
                        }

                        // Only notes, not rests, take part in ties and beams.
                        if (!datas.get(i).rest) {
                            Note note = new Note(group, datas.get(i).pitch, datas.get(i).noteName, datas.get(i).octaveRange, datas.get(i).accidental);
                            group.noteOrRests.add(note);

                            // tieEnd is handled before tieStart, so a note that does both first
                            // links back and only then waits for its own next tie.
                            if (datas.get(i).tieEnd) linkNotes(ties, note);
                            if (datas.get(i).tieStart) ties.add(note);

                            // START opens a new Beam in the voice. CONTINUE and END attach to the
                            // voice's latest Beam, and END also sets its last group.
                            if (datas.get(i).beamQualifier == ProgressQualifier.START) {
                                Beam beam = new Beam();
                                beam.first = group;
                                group.beam = beam;
                                datas.get(i).voice.beams.add(beam);
                            }

                            if (datas.get(i).beamQualifier == ProgressQualifier.CONTINUE) {
                                //noinspection ConstantConditions
                                group.beam = datas.get(i).voice.beams.last();
                            }

                            if (datas.get(i).beamQualifier == ProgressQualifier.END) {
                                group.beam = datas.get(i).voice.beams.last();
                                datas.get(i).voice.beams.last().last = group;
                            }
                        }

                        else group.noteOrRests.add(new Rest(group));
                        i++;
                    } while (!(i >= datas.size()) && (datas.get(i).tick == currentTick));
                    // bar.last ends up as the measure's final NoteTimeTick.
                    noteTimeTick.bar = bar;
                    bar.last = noteTimeTick;
                }
                datas.clear();
                track.bars.add(bar);
                // Voice numbering restarts each measure, so notes before any backup go to voice 0.
                voice = 0;
            }

            event = myParser.next();
        }
        in.close();
        // Closes the ranges left open: the time signature at the last bar, and the tonality and
        // each staff's clef at that bar's last NoteTimeTick. This needs at least one measure, a
        // time signature, a tonality and a clef on every staff.
        track.timeSignatures.last().last = track.bars.last();
        track.tonalities.last().last = track.bars.last().last;
        for (Map.Entry<Integer, Staff> entry : track.staffs.entrySet()) {
            entry.getValue().clefRanges.last().last = track.bars.last().last;
        }
        return fullScore;
    }

    /**
     * Links the note to the first pending tie start with the same pitch and removes that start
     * from the list. If no pitch matches, the note stays unlinked and the list is unchanged.
     */
    private static void linkNotes(ArrayList<Note> ties, Note note) {
        for (int i = 0; i < ties.size(); i++) {
            if (note.pitch == ties.get(i).pitch) {
                note.previousTied = ties.get(i);
                ties.get(i).nextTied = note;
                ties.remove(i);
                break;
            }
        }
    }

    /**
     * Opens path with ".mid" appended from the assets and returns the FullScore built by MidiFile.
     * On an IOException it prints the stack trace and returns null.
     */
    public static FullScore decodeMIDI(String path, Context context){
        try {
            return new MidiFile(context.getAssets().open(path + ".mid")).fullScore;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
